package cz.zaldevex.spectrapen.other;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text preference that shows its text as the summary.
 */
public class EditTextPreferenceWithValue extends EditTextPreference {

    public EditTextPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        return getText();
    }
}
