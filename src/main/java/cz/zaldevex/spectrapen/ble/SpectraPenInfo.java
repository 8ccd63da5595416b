package cz.zaldevex.spectrapen.ble;

import android.bluetooth.BluetoothDevice;

import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.IirFilter2ndOrder;
import cz.zaldevex.spectrapen.other.MyUtils;

import jamlab.Polyfit;

import java.util.ArrayList;

/**
 * SpectraPenInfo:
 * device_address: BluetoothDevice address
 * user_device_name: an user friendly name for device
 * waveLengths: array of wavelenghts
 * integration time: integration time of spectrum
 * temperature: temperature of sensor
 * darkCalibrationPolyfits: polyfits for calibration
 * darkSpectrum: spectrum after dark calibration
 * intensityCoeffs: intensity coefficient needed for normalization
 * linearityConstants: constants to calibration the linearity
 * sensor_model: sensor model
 * darkCalibrationTemperature: temperature during dark calibration
 *
 */
public class SpectraPenInfo {

    //From settings activity
    private static String device_address = ""; // device MAC
    /**
     * Static, so the device identity and the user measurement settings are shared by every
     * instance, and a change made through one is seen by all.
     */
    private static String user_device_name = "";
    // --------------------------------------------------------
    // Measurement properties
    // --------------------------------------------------------
    public static Float user_meas_corr = 1.0f; // user set correction for amplitude
    public static Float user_meas_filter_coeff = 1.0f; // filter coeff
    public static boolean user_meas_filter_status = false; // filter status
    /**
     * In microseconds; the default is 100 ms.
     */
    public static Integer user_meas_inttime_value_us = 100000; // Integration time
    public static boolean user_meas_inttime_status = false; // Integration time status


    public SpectrumData measurement;
    public ArrayList<Float>[] xyz_CIE;
    public IirFilter2ndOrder dataFilterBuff = new IirFilter2ndOrder();
    public ArrayList<Double> cal0_consts = new ArrayList<>();
    public ArrayList<Double> cal1_consts = new ArrayList<>();
    public ArrayList<Double> cal2_consts = new ArrayList<>();
    public float cal_par = 1.0f;
    public int cal_model = 1;
    public MyUtils.ChartUnits chart_units = MyUtils.ChartUnits.IRR_u;
    public ArrayList<Float> waveLengths = new ArrayList<>();
    public int integration_time = 0;
    public float temperature = 0;
    public ArrayList<Polyfit> darkCalibrationPolyfits = new ArrayList<>(); // polyfits for calibration
    public SpectrumData dark_spectrum = null; // spectrum after dark calibration
    public ArrayList<Float> intensityCoeffs = new ArrayList<>();
    public ArrayList<Double> linearityConstants = new ArrayList<>(); // constants to calibration the linearity
    public ArrayList<Double> sensor_model = new ArrayList<>();
    public float darkCalibrationTemperature = 0; // temperature during dark calibration
    /**
     * SpectraPenDevinfo is package-private. This public inner subclass exposes its fields outside
     * the package, and creating one needs an enclosing instance.
     */
    public Devinfo devinfo = new Devinfo();

    // Special class to wrap spectrapen device info
    public class Devinfo extends  SpectraPenDevinfo { }

    public Float getUserMeasurementCorrection() {
        return user_meas_corr;
    }
    public MyUtils.ChartUnits getChartUnits() {
        return chart_units;
    }
    public void setChart_units(MyUtils.ChartUnits chart_units){
        this.chart_units = chart_units;
    }
    public String getUserDeviceName() {
        return user_device_name;
    }
    public void initializeDevice(BluetoothDevice device) {
        // getName can return null, which is then stored as the name.
        SpectraPenInfo.user_device_name = device.getName();
        SpectraPenInfo.device_address = device.getAddress();
    }

    /* Change device properties */
    public void changeDeviceName(String name) {
        SpectraPenInfo.user_device_name = name;
    }
    public void changeCorrection(Float corr) {
        SpectraPenInfo.user_meas_corr = corr;
    }
    /**
     * The coefficient is passed to the filter even when status is false.
     */
    public void changeFilter(Float alpha, boolean status) {
        SpectraPenInfo.user_meas_filter_coeff = alpha;
        SpectraPenInfo.user_meas_filter_status = status;
        dataFilterBuff.set_filt_coeff(alpha);
    }

    public void changeInttime(Float value, boolean status) { //value in ms
        // Converts milliseconds to microseconds, truncating: 2.5 gives 2500 and 0.0004 gives 0.
        // Values above about 2147483 ms clamp to Integer.MAX_VALUE, and a null value throws
        // NullPointerException.
        SpectraPenInfo.user_meas_inttime_value_us = (int)(value*1000);
        SpectraPenInfo.user_meas_inttime_status = status;
    }

    public boolean getInttimeStatus(){
        return user_meas_inttime_status;
    }

    public int getInttimeValue(){
        return user_meas_inttime_value_us;
    }

    public boolean getFilterStatus(){
        // Read through this, but the field is static, so the value is the same for every instance.
        return this.user_meas_filter_status;
    }

}
