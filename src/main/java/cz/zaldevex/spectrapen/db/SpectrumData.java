/*
 * Holds one spectral measurement: a wavelength axis, several index-aligned lists of values, and
 * metadata such as name, date, position, temperature and integration time. The corrected values
 * drive every computation. UnitsConversion rebuilds valuesInUnits from them. The irradiance,
 * photon flux and illuminance methods scale them by 1/100, weight them with grids from
 * LightMeterCorrections and integrate by trapezoids, all sharing one static buffer. getCIE reduces
 * them to x and y chromaticity, which can be passed to getCCT(ArrayList) to compute and store a
 * colour temperature. Fields are package-private so SpectrumData$$Parcelable can read and write
 * them directly.
 */
package cz.zaldevex.spectrapen.db;

import cz.zaldevex.spectrapen.Calibrations;
import cz.zaldevex.spectrapen.ble.SpectraPenInfo;
import cz.zaldevex.spectrapen.other.LightMeterCorrections;
import cz.zaldevex.spectrapen.other.MyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.parceler.Parcel;

/** Class representing a single measurement data
 */
@Parcel
public class SpectrumData {
    /**
     * Wavelength for each index of the value lists; getCIE integrates against it, so it needs at
     * least getSize entries.
     */
    ArrayList<Float> waveLengths;

    ArrayList<Float> scopeValues;

    ArrayList<Float> correctedValues;

    double latitude;

    double longitude;

    /**
     * Empty until UnitsConversion or a setter fills it; while it is empty, getMaxValue and
     * getMinValue fall back to correctedValues.
     */
    ArrayList<Float> valuesInUnits=new ArrayList<>();

    Date measurementDate;

    float cct;

    String name;

    float temperature=0f;

    /**
     * Holds x, then y chromaticity; the default constructor seeds it with two zeros, and
     * getCIE(xyz) refills this same list object.
     */
    ArrayList<Float> xy_cie=new ArrayList<>();

    long id;

    ArrayList<Float> originalValues;

    /**
     * Stored in thousandths of a millisecond: setIntegrationTime_ms(100f) stores 100000, which
     * getIntegrationTime_ms reads back as 100 and getIntegrationTime_s as 0.1.
     */
    int integrationTime;

    /**
     * Each of the three value lists gets its own copy of values, so setCorrectedValue changes
     * correctedValues only, while scopeValues and originalValues keep the numbers as passed in.
     */
    public SpectrumData(final Float[] values)  {
        this();
        scopeValues=new ArrayList<>();
        scopeValues.addAll(Arrays.asList(values));
        correctedValues=new ArrayList<>();
        correctedValues.addAll(Arrays.asList(values));
        originalValues=new ArrayList<>();
        originalValues.addAll(Arrays.asList(values));
        waveLengths= Calibrations.CalculateWaveLengths(null);
    }

    /**
     * Replaces the wavelength axis that the one-array constructor obtained from Calibrations with
     * a copy of wl.
     */
    public SpectrumData(final Float[] values,final Float[] wl){
        this(values);
        waveLengths=new ArrayList<>();
        waveLengths.addAll(Arrays.asList(wl));
    }

    public SpectrumData(final String name, final Float[] values, final Float[] wl){
        this(values,wl);
        this.name=name;
    }

    /**
     * Scratch list shared by every instance: getIrradiance, getPhotonFlux and getIlluminance each
     * clear it and fill it with the samples they integrate, so it only holds the last call's
     * samples.
     */
    private static final ArrayList<Double> values_buff =new ArrayList<>();

    /**
     * Converts both lists to arrays and goes through the array constructors, so this object owns
     * copies rather than the caller's lists.
     */
    public SpectrumData(ArrayList<Float> values,ArrayList<Float> wl) {
        this(values.toArray(new Float[0]),wl.toArray(new Float[0]));
    }

    public SpectrumData() {
        temperature=0f;
        cct=0f;
        latitude=0d;
        longitude=0d;
        xy_cie=new ArrayList<>();
        // The default name and the current time label a fresh measurement until setters replace
        // them.
        name="Current measurement";
        measurementDate=new Date(System.currentTimeMillis());
        setIntegrationTime_ms(100f);
        xy_cie.add(0f);
        xy_cie.add(0f);
    }

    /**
     * The lists and the date are cloned, xy_cie too, so getCIE(xyz) on one leaves the other's as
     * it was. id is not copied and stays 0.
     */
    public SpectrumData(SpectrumData sp) {
        temperature=0f;
        latitude=0d;
        longitude =0d;
        cct=0f;
        xy_cie=new ArrayList<>();
        this.name = sp.name;
        this.correctedValues = (ArrayList<Float>) sp.getCorrectedValues().clone();
        this.originalValues = (ArrayList<Float>) sp.getOriginalValues().clone();
        this.scopeValues= (ArrayList<Float>) sp.getScopeValues().clone();
        this.waveLengths= (ArrayList<Float>) sp.getWaveLengths().clone();
        this.valuesInUnits= (ArrayList<Float>) sp.getValuesInUnits().clone();
        this.measurementDate= (Date) sp.getMeasurementDate().clone();
        integrationTime=sp.getIntegrationTime();
        this.temperature=sp.getTemperature();
        this.latitude = sp.getLatitude();
        this.longitude = sp.getLongitude();
        this.cct=sp.getCCT();
        this.xy_cie=(ArrayList<Float>) sp.getCIE().clone();
    }

    /**
     * Rebuilds valuesInUnits from correctedValues. IRR divides each value by 100 (250 becomes
     * 2.5), and IRR_u copies the values unchanged. PFD divides by 100 and multiplies by
     * lmc.pfd_correction at the same index, so that list needs at least getSize entries and lmc
     * must not be null. A unit without a case leaves valuesInUnits as it was.
     */
    public void UnitsConversion(MyUtils.ChartUnits newUnits,LightMeterCorrections lmc){

        switch (newUnits) {
            case IRR:
                valuesInUnits.clear();

                for (int i = 0; i < getCorrectedValues().size(); i++) {
                    valuesInUnits.add((float) get_val_w(i));
                }
                break;
            case IRR_u:
                valuesInUnits.clear();
                // The old list is emptied and then swapped for a clone, so a reference taken
                // earlier from getValuesInUnits ends up empty; callers must fetch the list again
                // after converting.
                valuesInUnits=(ArrayList<Float>) getCorrectedValues().clone();
                break;
            case PFD:
            valuesInUnits.clear();

            for (int i = 0; i < getCorrectedValues().size(); i++) {
                valuesInUnits.add((float) (get_val_w(i)*lmc.pfd_correction.get(i)));
            }

            break;
        }
    }


    private double get_val_uw(final int ind){
        return correctedValues.get(ind); //in uW
    }

    /**
     * Scales a corrected value by 1/100; every light-meter sum and the IRR and PFD conversions go
     * through this divisor.
     */
    private double get_val_w(final int ind){
        return correctedValues.get(ind)/100.0; //in W
    }

    private ArrayList<Float> get_spectrum_w(){
        ArrayList<Float> spectrumData=new ArrayList<>();
        for (Float vals:correctedValues) {
            spectrumData.add(vals/100);
        }
        return spectrumData;
    }

    /**
     * Trapezoidal rule over matching indices: data [2, 4] on wavelengths [400, 410] gives 10 × (2
     * + 4) / 2 = 30. Math.abs makes a descending wavelength order give the same positive widths.
     * data must be non-empty, and wavelength at least as long as data.
     */
    private double integrate(ArrayList<Double> data,ArrayList<Double> wavelength){ //Trapezoids
        final int data_size=data.size();
        double value_prev=data.get(0);
        double sum=0d;

        for (int i=1;i<data_size;i++){
            sum+=Math.abs(wavelength.get(i-1)-wavelength.get(i))*(value_prev+data.get(i))/2;
            value_prev=data.get(i);
        }
        return sum;
    }

    /**
     * Float counterpart of integrate, used by getCIE; the sum accumulates in float precision.
     */
    private double integrate_flt(ArrayList<Float> data,ArrayList<Float> wavelength){ //Trapezoids
        final int data_size=data.size();
        float value_prev=data.get(0);
        float sum=0f;

        for (int i=1;i<data_size;i++){
            sum+=Math.abs(wavelength.get(i-1)-wavelength.get(i))*(value_prev+data.get(i))/2;
            value_prev=data.get(i);
        }
        return sum;
    }

    /**
     * Takes as many points as wavelengths_irr_range has, starting at wavelengths_range_start_idx,
     * adds an edge sample on each side, and integrates against wavelengths_irr_range_min_max,
     * which therefore needs two more entries than the range. With start 3 and a two-point range,
     * the samples are (v2+v3)/2, v3, v4, (v4+v5)/2, where v is a corrected value divided by 100.
     * Null corrections or a negative start give 0.
     */
    public float getIrradiance(final LightMeterCorrections lightmeter_corrections){
        if(lightmeter_corrections==null){return 0f;}
        int start_ind=lightmeter_corrections.wavelengths_range_start_idx;

        SpectrumData.values_buff.clear();
        if(start_ind<0) return 0f;
        //lower edge point: average of the first value in range and its neighbour below
        SpectrumData.values_buff.add((((start_ind>0?get_val_w(start_ind-1):get_val_w(start_ind))+get_val_w(start_ind))/2));
        for(double val: lightmeter_corrections.wavelengths_irr_range){ //between
            SpectrumData.values_buff.add(get_val_w(start_ind));
            start_ind++;
        }
        //upper edge point: average of the last value in range and its neighbour above
        SpectrumData.values_buff.add((get_val_w(start_ind-1)+(start_ind<getSize()?get_val_w(start_ind):get_val_w(start_ind-1)))/2);
        return (float) integrate(SpectrumData.values_buff, lightmeter_corrections.wavelengths_irr_range_min_max);
    }

    /**
     * Uses the same sample layout and integration grid as getIrradiance. Each inner sample is
     * multiplied by the matching entry of wavelengths_pfd_correction, and the two edges by the
     * first and last entries of wavelengths_pfd_correction_min_max. The number of inner samples
     * follows the PFD list, not wavelengths_irr_range.
     */
    public float getPhotonFlux(final LightMeterCorrections lightmeter_corrections){
        if(lightmeter_corrections==null){return 0f;}
        int start_ind=lightmeter_corrections.wavelengths_range_start_idx;

        SpectrumData.values_buff.clear();
        if(start_ind<0) return 0f;
        //lower edge point: average of the first value in range and its neighbour below
        SpectrumData.values_buff.add((((start_ind>0?get_val_w(start_ind-1):get_val_w(start_ind))+get_val_w(start_ind))/2)*lightmeter_corrections.wavelengths_pfd_correction_min_max.get(0));
        for(double val: lightmeter_corrections.wavelengths_pfd_correction){ //between
            SpectrumData.values_buff.add(get_val_w(start_ind)*val);
            start_ind++;
        }
        //upper edge point: average of the last value in range and its neighbour above
        SpectrumData.values_buff.add(((get_val_w(start_ind-1)+(start_ind<getSize()?get_val_w(start_ind):get_val_w(start_ind-1)))/2)*lightmeter_corrections.wavelengths_pfd_correction_min_max.get(lightmeter_corrections.wavelengths_pfd_correction_min_max.size()-1));
        return (float) integrate(SpectrumData.values_buff, lightmeter_corrections.wavelengths_irr_range_min_max);

    }

    /**
     * Weights corrected values from index 0 upward, one per lux_exp_correction entry, and
     * integrates them against waveLengths_lux_range without edge samples; correctedValues needs at
     * least as many entries as there are weights.
     */
    public float getIlluminance(final LightMeterCorrections lightmeter_corrections){
        if(lightmeter_corrections==null){return 0f;}
        SpectrumData.values_buff.clear();
        int i=0;
        for(double val:lightmeter_corrections.lux_exp_correction){
            SpectrumData.values_buff.add(get_val_w(i++)*val);
        }
        return (float) integrate(SpectrumData.values_buff, lightmeter_corrections.waveLengths_lux_range);
    }

    /**
     * Returns the stored value, which stays 0 until getCCT(xy) computes one or the copy
     * constructor copies it.
     */
    public float getCCT(){
        return cct;}

    /**
     * Reads the parameter, not the field of the same name: n = (x − 0.3320) / (y − 0.186) goes
     * into a cubic whose result is stored in cct and also returned. For example, x = 0.3320 gives
     * n = 0 and a result of 5520.33.
     */
    public float getCCT(ArrayList<Float> xy_cie){
        float n=(float) ((xy_cie.get(0)-0.3320d)/(xy_cie.get(1)-0.186d));
        return cct=   (float) (Math.pow(n, 3) * -449 + Math.pow(n, 2) * 3525 - n * 6823.0f + 5520.33f);
    }

    /**
     * Returns the live list, not a copy, so a later getCIE(xyz) changes what callers already hold.
     */
    public ArrayList<Float> getCIE(){
        return xy_cie;
    }

    /**
     * xyz holds three weighting lists, each indexed like the values and at least getSize long. The
     * spectrum is divided by its maximum, weighted by each list and integrated over waveLengths.
     * The three integrals become x/(x+y+z) and y/(x+y+z), so integrals 2, 1, 1 give [0.5, 0.25];
     * the normalization cancels in these ratios.
     */
    public ArrayList<Float> getCIE(ArrayList<Float>[] xyz){
        float x,y,z;

        ArrayList<Float> x_arr=new ArrayList<>();
        ArrayList<Float> y_arr=new ArrayList<>();
        ArrayList<Float> z_arr=new ArrayList<>();

        // Clearing first leaves xy_cie with exactly two entries after the two adds below.
        xy_cie.clear();

        ArrayList<Float> spectrum_values_w=get_spectrum_w();
        // Collections.max throws NoSuchElementException when correctedValues is empty.
        float frac= Collections.max(spectrum_values_w);


        for(int i=0;i<getSize();i++){
            float val=spectrum_values_w.get(i)/frac; //normalize

            x_arr.add(val*xyz[0].get(i));
            y_arr.add(val*xyz[1].get(i));
            z_arr.add(val*xyz[2].get(i));
        }

        x=(float) integrate_flt(x_arr, waveLengths);
        y=(float) integrate_flt(y_arr, waveLengths);
        z=(float) integrate_flt(z_arr, waveLengths);

        x_arr.clear();
        y_arr.clear();
        z_arr.clear();

        xy_cie.add(x/(x+y+z));
        xy_cie.add(y/(x+y+z));

        return xy_cie;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Float> getCorrectedValues() {
        return correctedValues;
    }


    public float getCorrectedValue(int idx) {
        return correctedValues.get(idx);
    }


    /**
     * Length of correctedValues; getCIE uses it as its loop bound and the light-meter sums use it
     * for the upper-edge check.
     */
    public int getSize() {
        return correctedValues.size();
    }


    public void setCorrectedValues(ArrayList<Float> correctedValues) {
        this.correctedValues = correctedValues;
    }

    public void setCorrectedValue(int idx,Float val) {
        this.correctedValues.set(idx,val);
    }

    public void setScopeValues(ArrayList<Float> scopeValues) {
        this.scopeValues = scopeValues;
    }

    public ArrayList<Float> getScopeValues() {
        return scopeValues;
    }

    public ArrayList<Float> getWaveLengths() {
        return waveLengths;
    }


    /**
     * Shares the device info's list object, so later changes to that list show up here.
     */
    public void setWaveLengths(SpectraPenInfo mySpectrapen) {
        this.waveLengths = mySpectrapen.waveLengths;
    }




    public void setValuesInUnits(ArrayList<Float> valuesInUnits) {
        this.valuesInUnits = valuesInUnits;
    }

    public ArrayList<Float> getValuesInUnits() {
        return valuesInUnits;
    }

    /**
     * Unit-converted values take priority whenever any exist; Collections.max throws on an empty
     * list.
     */
    public Float getMaxValue() {
        if(valuesInUnits.size()>0){
            return Collections.max(valuesInUnits);
        }
        return Collections.max(correctedValues);
    }

    /**
     * The maximum from start_idx up to, not including, end_idx, as in subList.
     */
    public Float getMaxValue(Integer start_idx,Integer end_idx) {
        if(valuesInUnits.size()>0){
            return Collections.max(valuesInUnits.subList(start_idx, end_idx));
        }
        return Collections.max(correctedValues.subList(start_idx, end_idx));
    }

    public Float getMinValue() {
        if(valuesInUnits.size()>0){
            return Collections.min(valuesInUnits);
        }
        return Collections.min(correctedValues);
    }



    public void setWaveLengths(ArrayList<Float> waveLengths) {
        this.waveLengths = waveLengths;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public Date getMeasurementDate() {
        return measurementDate;
    }

    public void setMeasurementDate(Date measurementDate) {
        this.measurementDate = measurementDate;
    }

    public int getIntegrationTime() {
        return integrationTime;
    }
    public void setIntegrationTime(int integrationTime) {
        this.integrationTime = integrationTime;
    }

    public float getIntegrationTime_ms() {
        if(integrationTime==0) return 0f;
        return (float) integrationTime/1000.0f;
    }

    public double getIntegrationTime_s() {
        if(integrationTime==0) return 0;
        return (double) integrationTime/1000000.0d;
    }

    /**
     * The int cast truncates: 0.0015f ms gives about 1.5, which is stored as 1.
     */
    public void setIntegrationTime_ms(float integrationTime_ms) {
        this.integrationTime = (int)(integrationTime_ms*1000);
    }
    /**
     * Goes through the millisecond setter: 2 s becomes 2000 ms and is stored as 2000000.
     */
    public void setIntegrationTime_s(int integrationTime_s) {
        setIntegrationTime_ms(integrationTime_s*1000f);
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public ArrayList<Float> getOriginalValues() {
        return originalValues;
    }

    public void setOriginalValues(ArrayList<Float> original_values) {
        this.originalValues = original_values;
    }

    /**
     * True as soon as any corrected value exceeds 65534; a value of exactly 65534 does not count.
     */
    public boolean isDataSaturated(){
        for(int i=0,sz=correctedValues.size();i<sz;i++){
            if (correctedValues.get(i)>65534.f)
                return true;
        }
        return false;
    }
}
