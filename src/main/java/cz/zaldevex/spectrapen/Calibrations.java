/*
 * Static helpers that turn a pen's calibration constants into per-pixel curves and apply
 * corrections in place to its measurement. CalculateWaveLengths maps the 288 pixel indices through
 * the cal0 polynomial and stores the result in the pen's waveLengths, which CalculateModelCoeffs
 * and CalculateIntensityCoefs later read for their list sizes, so it needs to run first. The
 * correction methods overwrite the measurement's corrected values; SensorModelCorrection and
 * LinearityCorrection then copy those values into the scope values.
 */
package cz.zaldevex.spectrapen;

import android.content.Context;
import android.util.Log;

import cz.zaldevex.spectrapen.ble.SpectraPenInfo;
import cz.zaldevex.spectrapen.db.DatabaseAccess;
import cz.zaldevex.spectrapen.db.SpectrumData;

import jamlab.Polyval;

import java.util.ArrayList;

public class Calibrations {

    private static final String LOG_TAG = Calibrations.class.getName();

    public static ArrayList<Float> CalculateWaveLengths(SpectraPenInfo mySpectraPen) {

        ArrayList<Float> x = new ArrayList<>();
        // The axis starts as pixel indices 1 to 288.
        for (int j = 1; j <= 288; j++) x.add((float) j);
        // With no cal0 constants the raw indices are returned and waveLengths is left unchanged.
        if (mySpectraPen != null && !mySpectraPen.cal0_consts.isEmpty()) {
            // For example cal0 = [400, 1.5] maps pixel 1 to 401.5 and pixel 288 to 832.
            x = MyPolyval(x, mySpectraPen.cal0_consts);
            mySpectraPen.waveLengths = x;
        }
        return x;
    }

    public static SpectrumData CalculateDarkSpectrum(SpectraPenInfo mySpectraPen, int integrationTime) {

        // A null return signals that no dark calibration is available.
        if (mySpectraPen.darkCalibrationPolyfits == null || mySpectraPen.darkCalibrationPolyfits.isEmpty()) {
            Log.e(LOG_TAG, "Dark calibration missing");
            return null;
        } else {
            ArrayList<Float> darkSpectrum = new ArrayList<>();
            ArrayList<Float> myWaveLengths = CalculateWaveLengths(mySpectraPen);

            // Each pixel has its own polyfit, evaluated at the integration time, so the polyfit
            // list needs at least one entry per wavelength.
            for (int j = 0; j < myWaveLengths.size(); j++) {
                // y=polyfits[j](x) - each polynome has its own coefficients
                Polyval poly = new Polyval(new double[]{integrationTime}, mySpectraPen.darkCalibrationPolyfits.get(j));
                double[] p = poly.getYout();
                darkSpectrum.add((float) p[0]);
            }

            return new SpectrumData(darkSpectrum, myWaveLengths);

        }

    }

    public static SpectrumData EstimateDarkSpectrum(SpectraPenInfo mySpectraPen, int integrationTime) {

        ArrayList<Float> darkSpectrum = new ArrayList<>();
        ArrayList<Float> myWaveLengths = CalculateWaveLengths(mySpectraPen);
        // Lacking calibration, the estimate is a flat spectrum at the measurement's minimum value.
        Float myLevel = mySpectraPen.measurement.getMinValue();

        for (int j = 0; j < myWaveLengths.size(); j++) {
            darkSpectrum.add(j, myLevel);
        }

        return new SpectrumData(darkSpectrum, myWaveLengths);
    }


    /**
     * Evaluates sum of cal[i]·x^i with coefficients in ascending power order; for cal = [2, 3] and
     * x = 4 the result is 2 + 12 = 14. An empty cal gives zeros.
     */
    private static ArrayList<Float> MyPolyval(ArrayList<Float> x, ArrayList<Double> cal) {

        ArrayList<Float> y = new ArrayList<>();

        for (Float xi : x) {
            double yy = 0;
            for (int i = 0; i < cal.size(); i++) {
                yy += Math.pow(xi, i) * cal.get(i);
            }
            y.add((float) yy);
        }
        return y;
    }

    public static ArrayList<Double> CalculateModelCoeffs(Context myContext, SpectraPenInfo mySpectraPen, int model_id) {
        ArrayList<Double> model_pars = new ArrayList<>();
        if (mySpectraPen != null) {
            DatabaseAccess databaseAccess = new DatabaseAccess(myContext);
            try {
                databaseAccess.open();
                Log.d(LOG_TAG, "Reading model with ID: " + model_id);
                // If getModel throws, model_pars stays the empty list, so the fallback below
                // yields only ones.
                model_pars = databaseAccess.getModel(model_id);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot read model database");
                // if model cannot be read, return ones
                for (int j = 1; j < (mySpectraPen.waveLengths.size() + 1); j++) {
                    model_pars.add(1.0);
                }
            } finally {
                databaseAccess.close();
            }
        } else {
            // if spectrapen is null, return ones, one per default pixel index
            for (int j = 1; j < (CalculateWaveLengths(null).size() + 1); j++) {
                model_pars.add(1.0);
            }
        }

        return model_pars;
    }

    public static void UnitCorrection(SpectrumData x) {
    }

    public static ArrayList<Float> CalculateIntensityCoefs(SpectraPenInfo mySpectraPen) {
        ArrayList<Float> y = new ArrayList<>();
        ArrayList<Float> x = new ArrayList<>();
        // The polynomial input is pixel indices 1 to N, not wavelengths.
        if (mySpectraPen != null) for (int j = 1; j < (mySpectraPen.waveLengths.size() + 1); j++) x.add((float) j);
        // A null pen or empty cal2 returns an empty list.
        if (mySpectraPen == null || mySpectraPen.cal2_consts.isEmpty()) {

        } else {
            // A zero leading cal2 constant means uncalibrated, so every pixel gets a factor of 1.
            if (mySpectraPen.cal2_consts.get(0) != 0.0) {
                y = MyPolyval(x, mySpectraPen.cal2_consts);
            } else {
                for (int j = 0; j < mySpectraPen.waveLengths.size(); j++) y.add(1.0f);
            }
        }
        return y;
    }

    public static void SensorModelCorrection(SpectraPenInfo mySpectraPen) {

        if (mySpectraPen != null) {
            // sensor_model must have an entry for every measured pixel; each value is scaled by
            // it, the shared user_meas_corr and the pen's cal_par.
            for (int i = 0; i < mySpectraPen.measurement.getSize(); i++) {
                mySpectraPen.measurement.setCorrectedValue(i,
                        (float) (mySpectraPen.measurement.getCorrectedValue(i) *
                                mySpectraPen.sensor_model.get(i)) *
                                SpectraPenInfo.user_meas_corr *
                                mySpectraPen.cal_par);
            }

            // The scope values get a separate copy, so later corrections don't change them.
            mySpectraPen.measurement.setScopeValues(new ArrayList<>(mySpectraPen.measurement.getCorrectedValues()));
        } else {
            Log.e(LOG_TAG, "Error while calculating Intensity correction.");
        }
    }

    public static void IntensityCorrection(SpectraPenInfo mySpectraPen) {

        // Intensity correction is to be done only if the coefficients were loaded properly

        if (mySpectraPen != null && mySpectraPen.intensityCoeffs != null && !mySpectraPen.intensityCoeffs.isEmpty()) {
            // Dividing by integration time in seconds gives a rate: 200 × 1.5 / 0.5 s = 600.
            // Unlike the other corrections, scope values are not updated here.
            for (int i = 0; i < mySpectraPen.measurement.getSize(); i++) {
                mySpectraPen.measurement.setCorrectedValue(i,
                        (float) (mySpectraPen.measurement.getCorrectedValue(i) *
                                mySpectraPen.intensityCoeffs.get(i) /
                                mySpectraPen.measurement.getIntegrationTime_s())
                );
            }
        } else {
            Log.e(LOG_TAG, "Error while calculating Intensity correction.");
        }
    }


    public static void LinearityCorrection(SpectraPenInfo mySpectraPen) {
        if (mySpectraPen.cal1_consts.get(0) != 0) {
            // The polynomial is evaluated at each corrected value, all before any are divided.
            ArrayList<Float> y = MyPolyval(mySpectraPen.measurement.getCorrectedValues(), mySpectraPen.cal1_consts);
            for (int i = 0; i < y.size(); i++) {
                // With cal1 = [1, 0.001], a value of 500 gives y = 1.5 and becomes 333.33.
                mySpectraPen.measurement.setCorrectedValue(i, mySpectraPen.measurement.getCorrectedValue(i) / y.get(i));
            }
        }
        // Scope values are refreshed even when the zero leading constant skipped the correction.
        mySpectraPen.measurement.setScopeValues(new ArrayList<>(mySpectraPen.measurement.getCorrectedValues()));
    }
}
