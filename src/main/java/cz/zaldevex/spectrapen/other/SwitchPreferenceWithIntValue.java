/*
 * A switch preference that also holds an Integer, starting at 1 with the summary "Auto";
 * getSummary returns this class's own summary string, which setValue replaces with the number's
 * text, so 5 shows as "5".
 */
package cz.zaldevex.spectrapen.other;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPreferenceWithIntValue extends SwitchPreference {

    Integer value = 1;
    String summary = "Auto";

    public SwitchPreferenceWithIntValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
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
