/*
 * Keeps a list of stored measurements plus one current measurement, and converts all of their
 * spectra to new chart units in one call.
 */
package cz.zaldevex.spectrapen.ble;

import cz.zaldevex.spectrapen.other.LightMeterCorrections;
import cz.zaldevex.spectrapen.other.MyUtils;

import java.util.ArrayList;

// Holds the stored measurements together with the current one.
public class StoredMeasurements {
    public ArrayList<StoredMeasurement> storedMeasurements;
    public StoredMeasurement currentMeasurement;

    /**
     * Starts with an empty list and a current measurement whose spectrum is null, so UpdateUnits
     * throws a NullPointerException until that spectrum is set.
     */
    public StoredMeasurements() {
        this.storedMeasurements = null;
        this.currentMeasurement = null;
        this.storedMeasurements = new ArrayList<>();
        this.currentMeasurement = new StoredMeasurement();
    }

    /**
     * Converts the current spectrum first, then each stored one, with the same units and
     * corrections. Any entry whose measurement is null throws.
     */
    public void UpdateUnits(MyUtils.ChartUnits units, LightMeterCorrections lightMeterCorrections)
    {
        currentMeasurement.measurement.UnitsConversion(units, lightMeterCorrections);
        for (int i = 0; i < storedMeasurements.size(); i++) {
            storedMeasurements.get(i).measurement.UnitsConversion(units, lightMeterCorrections);
        }

    }

    /**
     * Keeps the given list and current measurement by reference.
     */
    public StoredMeasurements(ArrayList<StoredMeasurement> storedMeasurements, StoredMeasurement currentMeasurement) {
        this.storedMeasurements = storedMeasurements;
        this.currentMeasurement = currentMeasurement;
    }
}
