/*
 * Holds one displayed measurement as text, with a description and a from/to range that is also
 * text. Float values are formatted at construction and range bounds on each setRange call, both
 * with Locale.US and with format strings fixed at construction; rangeChanged is only a flag that
 * callers set and read.
 */
package cz.zaldevex.spectrapen.other;

import java.util.Locale;

public class MeasuredValues {
    private String value, description;
    private String format_value = "%.1f";
    private String format_range = "%.0f";
    private String fromRange, toRange;
    private boolean rangeChanged = false;

    public MeasuredValues(String value, String description) {
        this.value = value;
        this.description = description;
        this.fromRange = "0";
        this.toRange = "0";
    }

    /**
     * The value format is reused for the range, so "%.2f" gives both the value and later setRange
     * bounds two decimals.
     */
    public MeasuredValues(Float value, String format_value, String description) {
        this.format_value = format_value;
        this.format_range = format_value;

        this.value = String.format(Locale.US, format_value, value);
        this.description = description;
        this.fromRange = "0";
        this.toRange = "0";
    }

    public MeasuredValues(Float value, String format_value, String description, String format_range) {
        this.format_value = format_value;
        this.format_range = format_range;

        this.value = String.format(Locale.US, format_value, value);
        this.description = description;
        this.fromRange = "0";
        this.toRange = "0";
    }

    public MeasuredValues(String value, String format_value, String description, String format_range) {
        this.format_value = format_value; // not used in this one
        this.format_range = format_range;

        this.value = value;
        this.description = description;
        this.fromRange = "0";
        this.toRange = "0";
    }

    public String getValue() {
        return value;
    }

    public String getMinRange() {
        return fromRange;
    }

    public String getMaxRange() {
        return toRange;
    }

    /**
     * Parses the stored text back; Locale.US formatting writes a '.' decimal separator, which
     * Float.valueOf requires.
     */
    public float getMinRangeFlt() {
        return Float.valueOf(fromRange);
    }

    public float getMaxRangeFlt() {
        return Float.valueOf(toRange);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * With the default "%.0f", setRange(12.34f, 56.78f) stores "12" and "57", and getMinRangeFlt
     * then returns 12.0, so the rounding done by the format carries into the float getters.
     */
    public void setRange(Float from, Float to) {
        this.fromRange = String.format(Locale.US, format_range, from);
        this.toRange = String.format(Locale.US, format_range, to);
    }

    public void rangeChangedNotification(boolean status) {
        this.rangeChanged = status;
    }

    public boolean getRangeChangedStatus() {
        return rangeChanged;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
