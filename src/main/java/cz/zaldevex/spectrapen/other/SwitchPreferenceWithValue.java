/*
 * A switch preference that also holds a Float, starting at 1 with the summary "Auto"; getSummary
 * returns this class's own summary string, which both setValue overloads replace with the value's
 * text.
 */
package cz.zaldevex.spectrapen.other;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPreferenceWithValue extends SwitchPreference {

    Float value = 1f;
    String summary = "Auto";

    public SwitchPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float val) {
        this.value = val;
        summary = value.toString();
    }

    /**
     * Integers are stored as floats, so 5 shows as "5.0".
     */
    public void setValue(Integer val) {
        this.value = val.floatValue();
        summary = value.toString();
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public CharSequence getSummary() {
        return summary;
    }
}
