/*
 * Holds a measurement type's index, display text and unit; toString returns the text. The fields
 * are package-private and a no-argument constructor exists, so MeasurementType$$Parcelable can
 * fill them directly.
 */
package cz.zaldevex.spectrapen.ble;

import org.parceler.Parcel;

@Parcel
public class MeasurementType {

    int index;
    String text;
    String unit;

    public MeasurementType() {
    }

    public MeasurementType(int index, String text, String unit) {
        this.index = index;
        this.text = text;
        this.unit = unit;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public String getUnit() { return unit; }

    @Override
    public String toString() {
        return getText();
    }

}
