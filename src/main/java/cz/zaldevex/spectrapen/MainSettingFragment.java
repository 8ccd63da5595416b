/*
 * Settings screen for the spectrometer app. On creation it loads the XML preferences and restores
 * stored values for three switch preferences: calibration correction, spectrum filter and
 * integration time. Each restored value goes through a change method that sets the switch, saves
 * the value and sends a broadcast. Turning a switch on opens a numeric input dialog, while turning
 * it off or cancelling the dialog resets the default. While the screen is resumed, it listens to
 * SharedPreferences changes to refresh summaries and to broadcast a new units choice.
 */
package cz.zaldevex.spectrapen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.zaldevex.spectrapen.other.EditTextPreferenceWithValue;
import cz.zaldevex.spectrapen.other.ListPreferenceWithValue;
import cz.zaldevex.spectrapen.other.SwitchPreferenceWithValue;

import java.util.Map;

public class MainSettingFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Assigned in onCreate and again in onResume. The change methods write through it, so they
	 * cannot run before onCreate.
	 */
	SharedPreferences sharedPreferences;
	private static final String LOG_TAG = MainSettingFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_spectrapen);

        // Obtain shared preferences
		sharedPreferences = getPreferenceManager().getSharedPreferences();

		// Prepare preference of calibration correction
        final SwitchPreferenceWithValue correctionPreference = (SwitchPreferenceWithValue) findPreference(getString(R.string.correction_switch_key));
        if(correctionPreference != null) {
			// Defaults to 1.0 when nothing is stored. Passing it through changeCorrection rewrites
			// and rebroadcasts the setting on every creation, so receivers get the current value
			// even when nothing changed.
			Float correctionSaved = sharedPreferences.getFloat(getString(R.string.correction_switch_value_key), 1.0f);
			changeCorrection(correctionSaved, sharedPreferences.getBoolean(getString(R.string.correction_switch_key), false));

			correctionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // o is the new checked state. Returning true lets the switch keep it, and
                    // changeCorrection also sets the checked state itself.
                    boolean isCorrection = (Boolean) o;
                    if (isCorrection){
                        Log.d(LOG_TAG, "Correction enabled");
                        // The dialog does not block: the listener returns true at once, and the
                        // switch stays on until the user cancels or enters a value.
                        new MaterialDialog.Builder(getActivity())
                                .title("Calibration correction")
                                .content("Correction multiplier, default value is 1.0")
                                .positiveText("OK")
								.negativeText("Cancel")
                                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
										changeCorrection(1.0f, false);
									}
								})
                                .input("Enter new correction multiplier", "", new MaterialDialog.InputCallback() {
									@Override
									public void onInput(MaterialDialog dialog, CharSequence input) {
										try {
											// For example, input "1.05" saves 1.05 and leaves
											// correction on. Text that does not parse resets the
											// multiplier to 1.0 and turns the switch off.
											float newCor = Float.parseFloat(input.toString());
											changeCorrection(newCor, true);
										} catch (NumberFormatException ex) {
											changeCorrection(1.0f, false);
										}
									}
								}).show();
                    }
                    else {
                        Log.d(LOG_TAG, "Correction disabled");
						changeCorrection(1.0f, false);
                    }
                    return true;
                }
            });
        }

		// Prepare preference of averaging the spectrum
        final SwitchPreferenceWithValue filterPreference = (SwitchPreferenceWithValue) findPreference(getString(R.string.filter_switch_key));
        if(filterPreference != null) {
			// Defaults to 1.0, the weak-filtration end of the range given in the dialog text.
			final Float averagingSaved = sharedPreferences.getFloat(getString(R.string.filter_switch_coeff_key), 1.0f);
			changeFilter(averagingSaved, sharedPreferences.getBoolean(getString(R.string.filter_switch_key), false));
			filterPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					boolean isFilter = (Boolean) o;
					if (isFilter) {
						Log.d(LOG_TAG, "Filter enabled");
						new MaterialDialog.Builder(getActivity())
								.title("Filter")
								.content("Increase time stability of the spectrum and light parameters. Filtration coefficient is in the range from 0.0 (strong filtration) to 1.0 (weak filtration)")
								.positiveText("OK")
								.negativeText("Cancel")
								.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
										changeFilter(1.0f, false);
									}
								})
								.input("Enter new filter coefficient", "", new MaterialDialog.InputCallback() {
									@Override
									public void onInput(MaterialDialog dialog, CharSequence input) {
										try {
											// Values over 1.0 are capped in changeFilter; for
											// example, 2.5 is saved as 1.0.
											float newFil = Float.parseFloat(input.toString());
											changeFilter(newFil, true);
										} catch (NumberFormatException ex) {
											changeFilter(1.0f, false);
										}
									}
								}).show();
					}
					else {
						Log.d(LOG_TAG, "Filter disabled");
						changeFilter(1.0f, false);
					}
					return true;
				}
			});
		}

		// Prepare preference for integration time definition
		final SwitchPreferenceWithValue inttimePreference = (SwitchPreferenceWithValue) findPreference(getString(R.string.inttime_switch_key));
		if(filterPreference != null) {
			// Defaults to 100 ms only when nothing is stored. Otherwise the stored value is
			// reused, even while the switch is off.
			final Float inttimeSaved = sharedPreferences.getFloat(getString(R.string.inttime_switch_value_key), 100.0f);
			changeInttime(inttimeSaved, sharedPreferences.getBoolean(getString(R.string.inttime_switch_key), false));
			inttimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					boolean isInttime = (Boolean) o;
					if (isInttime) {
						Log.d(LOG_TAG, "Inttime enabled");
						new MaterialDialog.Builder(getActivity())
								.title("Integration time (ms)")
								.content("Integration time definition, default setting is autoscale")
								.positiveText("OK")
								.negativeText("Cancel")
								.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
										// 0.0 stands for automatic mode. changeInttime lifts it to
										// the 0.3 floor, so after disabling, the saved value is
										// 0.3.
										changeInttime(0.0f, false);
									}
								})
								.input("Enter new integration time", "", new MaterialDialog.InputCallback() {
									@Override
									public void onInput(MaterialDialog dialog, CharSequence input) {
										try {
											// For example, 5000 is saved as 1000 and 0.1 as 0.3.
											float newInttime = Float.parseFloat(input.toString());
											changeInttime(newInttime, true);
										} catch (NumberFormatException ex) {
											changeInttime(0.0f, false);
										}
									}
								}).show();
					}
					else {
						Log.d(LOG_TAG, "Inttime disabled");
						changeInttime(0.0f, false);
					}
					return true;
				}
			});
		}
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actionBar();
	}

	/*--------------------------------------------------------
	Middle toolbar formatting.
	--------------------------------------------------------*/
	private void actionBar(){
		// The cast requires the host activity to be an AppCompatActivity; without a support action
		// bar the title is simply not set.
		ActionBar middleToolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (middleToolbar != null) {
			middleToolbar.setDisplayHomeAsUpEnabled(true);
			middleToolbar.setTitle("Settings");
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Obtain shared preferences
        sharedPreferences = getPreferenceManager().getSharedPreferences();

        // Register preference change
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Refreshes summaries for each stored key that matches a text or list preference. A stored
        // key with no preference on this screen gives null and fails both instanceof checks.
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()){
            if (findPreference(entry.getKey()) instanceof EditTextPreferenceWithValue){
                updateSummary((EditTextPreferenceWithValue) findPreference(entry.getKey()));
            }
            if (findPreference(entry.getKey()) instanceof ListPreferenceWithValue){
                updateSummary((ListPreferenceWithValue) findPreference(entry.getKey()));
            }
            if (entry.getKey() == getString(R.string.correction_switch_value_key))
            {
            }
            if (entry.getKey() == getString(R.string.filter_switch_key))
            {
            }
            if (entry.getKey() == getString(R.string.inttime_switch_key))
            {
            }
        }
    }

    @Override
    public void onPause() {
        // Unregister preference change listener
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

        // Snapshot of all stored values; it is used only to read the new units value.
        Map<String,?> keys = sp.getAll();
        // null for keys not shown on this screen, which skips every instanceof branch below.
        Object sp_preference = findPreference(key);

        if(sp_preference instanceof EditTextPreferenceWithValue) {
            updateSummary((EditTextPreferenceWithValue) sp_preference);
        }
        if (sp_preference instanceof ListPreferenceWithValue){
            updateSummary((ListPreferenceWithValue) sp_preference);
        }
        if (sp_preference instanceof SwitchPreferenceWithValue){
            updateSummary((SwitchPreferenceWithValue) sp_preference);
        }
        if (getString(R.string.units_list_key).equals(key))
        {
            // The units choice is sent in its string form under UNITS_VALUE.
            unitsBroadcast(keys.get(key).toString());
        }
    }

    private void updateSummary(EditTextPreferenceWithValue preference){
        preference.setSummary(preference.getText());
    }

    private void updateSummary(ListPreferenceWithValue preference){
        // getEntry is the visible label of the chosen item, not its stored value.
        preference.setSummary(preference.getEntry().toString());
    }

    private void updateSummary(SwitchPreferenceWithValue preference){
        preference.setSummary(preference.getSummary().toString());
    }

	/**
	 * Serves both the startup restore and user edits. commit writes synchronously, so the value is
	 * saved before the broadcast goes out.
	 */
	public void changeCorrection(float new_correction, boolean status){
		// Set switch state
		SwitchPreferenceWithValue sp = (SwitchPreferenceWithValue) findPreference(getString(R.string.correction_switch_key));
		// Called only from code inside onCreate's non-null check on this same preference.
		sp.setChecked(status);

		// Set new correction value
		sp.setValue(new_correction);

		// Save new correction value
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(getString(R.string.correction_switch_value_key), new_correction);
		editor.commit();

		// Broadcast new correction
		correctionBroadcast(new_correction, status);
	}

	/**
	 * Values above 1.0 become 1.0. The coefficient is saved and broadcast whether the switch is on
	 * or off.
	 */
	public void changeFilter(float filtration_coeff, boolean status){
		// Limit filtration coefficient
		if (filtration_coeff > 1.0)
			filtration_coeff = 1.0f;

		// Set switch state
		SwitchPreferenceWithValue sp = (SwitchPreferenceWithValue) findPreference(getString(R.string.filter_switch_key));
		sp.setChecked(status);

		// Set new filtration coefficient
		sp.setValue(filtration_coeff);

		// Save new filtration coefficient
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(getString(R.string.filter_switch_coeff_key), filtration_coeff);
		editor.commit();

		// Broadcast new filtration coefficient
		filterBroadcast(filtration_coeff, status);
	}

	public void changeInttime(float integration_time, boolean status){
		// Limit integration time
		if (integration_time < 0.3f)
			integration_time = 0.3f;

		if (integration_time > 1000)
			integration_time = 1000.0f;

		// Set switch state
		SwitchPreferenceWithValue sp = (SwitchPreferenceWithValue) findPreference(getString(R.string.inttime_switch_key));
		sp.setChecked(status);

		Log.d(LOG_TAG, "Inttime status: " + status +" and value: " + integration_time);

		// Set new integration time value
		if (status) {
			// The number is shown only when the switch is on; otherwise the summary reads Auto.
			sp.setValue(integration_time);
		}
		else
		{
			sp.setSummary("Auto");
		}

		// Save new integration time value
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(getString(R.string.inttime_switch_value_key), integration_time);
		editor.commit();

		// Broadcast new integration time
		inttimeBroadcast(integration_time, status);
	}

	private void correctionBroadcast(final Float correction, boolean status){
		// Each broadcast pairs the value with the switch state under keys specific to its action
		// string.
		Intent correction_intent = new Intent("CORRECTION_UPDATE");
		correction_intent.putExtra("CORRECTION_VALUE", correction);
		correction_intent.putExtra("CORRECTION_STATUS", status);
		getActivity().sendBroadcast(correction_intent);
	}

	private void filterBroadcast(final Float coefficient, boolean status){
		Intent filter_intent = new Intent("AVERAGING_UPDATE");
		filter_intent.putExtra("AVERAGING_VALUE", coefficient);
		filter_intent.putExtra("AVERAGING_STATUS", status);
		getActivity().sendBroadcast(filter_intent);
	}

	private void inttimeBroadcast(final Float inttime, boolean status){
		Intent inttime_intent = new Intent("INTTIME_UPDATE");
		inttime_intent.putExtra("INTTIME_VALUE", inttime);
		inttime_intent.putExtra("INTTIME_STATUS", status);
		getActivity().sendBroadcast(inttime_intent);
	}

	private void unitsBroadcast (final String units){
		// Carries only the units string; there is no status flag, unlike the other three
		// broadcasts.
		Intent units_intent = new Intent("UNITS_UPDATE");
		units_intent.putExtra("UNITS_VALUE", units);
		getActivity().sendBroadcast(units_intent);
	}
}
