package cz.zaldevex.spectrapen.other;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference that shows the chosen entry as the summary.
 */
public class ListPreferenceWithValue extends ListPreference {

    public ListPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        return getEntry();
    }
}
