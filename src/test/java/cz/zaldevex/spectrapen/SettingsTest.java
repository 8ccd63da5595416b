/*
 * Robolectric tests open the settings screen over a connected, measuring main activity and check
 * that each preference change reaches the main screen's chart, its warning icons and the pen.
 * startMeasuring sets the pen's light band and connects it. tapRow finds a preference's row in the
 * settings ListView by object identity and clicks it. setSwitch does the same and then fills in
 * and confirms the MaterialDialog when an entry is given. peakOfChart reads the maximum of the
 * chart's last data set, and tests compare it before and after a change. One test builds the
 * settings activity with no driver, to cover opening it before the service is bound.
 */
package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import cz.zaldevex.spectrapen.ble.SpectraPenInfo;
import cz.zaldevex.spectrapen.pen.ShadowPenGatt;
import cz.zaldevex.spectrapen.pen.SpectraPenDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from the measuring main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class)
public class SettingsTest {

    @Test
    public void settingsReachThePenTheChartAndTheWarnings() {
        AppDriver driver = startMeasuring();
        MainActivity_ main = (MainActivity_) driver.front();
        // The peak before any change is the baseline that the correction and unit checks scale.
        float peak = peakOfChart(main);

        shadowOf(main).clickMenuItem(R.id.MA_menuSettings);
        driver.run(Duration.ofSeconds(1));
        assertEquals(MySettingActivity.class, driver.front().getClass());
        // The settings screen shows the connected pen's name, which proves it reads the pen's
        // details.
        assertTrue(driver.screen(), driver.screen().contains(SpectraPenDevice.NAME));

        // Correction 2 doubles the spectrum; the main screen warns while it is on.
        setSwitch(driver, R.string.correction_switch_key, "2");
        // Two seconds let new spectra arrive with the correction applied.
        driver.run(Duration.ofSeconds(2));
        // The tolerance is one percent of the original peak, so small changes between spectra
        // still pass.
        assertEquals(2 * peak, peakOfChart(main), 0.01 * peak);
        assertTrue(shown(main, R.id.MA_ivCorrection));

        // Each warning follows its switch.
        setSwitch(driver, R.string.filter_switch_key, "0.5");
        assertTrue(shown(main, R.id.MA_ivFilter));
        setSwitch(driver, R.string.inttime_switch_key, "50");
        assertTrue(shown(main, R.id.MA_ivInttime));
        // A null entry only taps the row, which turns the switch off without a dialog.
        setSwitch(driver, R.string.filter_switch_key, null);
        assertFalse(shown(main, R.id.MA_ivFilter));

        // Another unit converts the chart: W/m²/nm is a hundredth of µW/cm²/nm.
        tapRow(driver, R.string.units_list_key);
        // Item 1 of the units list is the unit whose title the y-axis label must show below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        driver.run(Duration.ofMillis(200));
        // Both effects combine: the peak is doubled by the correction, then divided by 100 by the
        // unit.
        assertEquals(2 * peak / 100, peakOfChart(main), 0.01 * peak / 100);
        assertEquals(driver.app.getResources().getStringArray(R.array.pref_units_titles)[1],
                ((TextView) main.findViewById(R.id.RT_graph_ylabel)).getText().toString());

        // The fixed integration time is used once measuring is paused and resumed.
        shadowOf(driver.front()).clickMenuItem(android.R.id.home);
        driver.run(Duration.ofMillis(500));
        assertEquals(main, driver.front());
        View pause = main.findViewById(R.id.RT_button_pause);
        pause.performClick();
        driver.run(Duration.ofMillis(500));
        pause.performClick();
        driver.run(Duration.ofSeconds(1));
        // The pause and resume make the main screen send the fixed time: the entry 50 reads back
        // from the pen as 50000.
        assertEquals(50000, driver.pen.getIntegrationTime());
        assertEquals(2, driver.pen.getMode());
    }

    /** Re-opened by Android on this screen after the app was closed: it is created before the service is bound. */
    @Test
    public void opensBeforeTheServiceIsBound() {
        // setup() runs create, start and resume with no AppDriver, so nothing is bound; the
        // settings fragment must be attached anyway.
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        assertNotNull(settings.getFragmentManager().findFragmentById(R.id.SETTING_content));
    }

    /** The dialog's catch: a switch turned on with nothing usable typed goes back off. */
    @Test
    public void anEmptyEntryTurnsTheCorrectionBackOffWithOne() {
        AppDriver driver = startMeasuring();
        shadowOf(driver.front()).clickMenuItem(R.id.MA_menuSettings);
        driver.run(Duration.ofSeconds(1));
        setSwitch(driver, R.string.correction_switch_key, "");
        // Three places must agree: the switch, the stored boolean (read with default true, so
        // false must really be stored) and the static correction factor, reset to 1.
        assertFalse(((SwitchPreference) preference(driver, R.string.correction_switch_key)).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(driver.app).getBoolean(driver.app.getString(R.string.correction_switch_key), true));
        assertEquals(1f, SpectraPenInfo.user_meas_corr, 0);
    }

    private static AppDriver startMeasuring() {
        AppDriver driver = new AppDriver();
        // The band is set before connecting, so the first spectrum already has a peak.
        driver.pen.setLightBand(600, 30, 500);
        driver.connectPen();
        return driver;
    }

    /** Taps a switch's row; when it turns on, types the entry into the dialog and presses OK. */
    private static void setSwitch(AppDriver driver, int key, String entry) {
        tapRow(driver, key);
        // With a null entry no dialog is expected, so the dialog steps are skipped.
        if (entry != null) {
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(entry);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        // 200 ms let the preference change reach the main screen before the caller's checks.
        driver.run(Duration.ofMillis(200));
    }

    /** Taps a preference's row, then lets its dialog come up (a list dialog closes itself through its window). */
    static void tapRow(AppDriver driver, int key) {
        // The first ListView under the decor view is the list of the settings fragment.
        ListView list = AppDriver.find(driver.front().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object from the fragment, so each
            // row item is compared to that exact object.
            if (list.getItemAtPosition(i) == preference(driver, key)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        // 100 ms let a dialog opened by the click come up before the caller looks for it.
        driver.run(Duration.ofMillis(100));
    }

    private static Preference preference(AppDriver driver, int key) {
        MainSettingFragment fragment = (MainSettingFragment) driver.front().getFragmentManager().findFragmentById(R.id.SETTING_content);
        // The key resource is turned into its string, since findPreference looks preferences up by
        // key text.
        return fragment.findPreference(driver.app.getString(key));
    }

    private static boolean shown(MainActivity_ main, int icon) {
        return main.findViewById(icon).getVisibility() == View.VISIBLE;
    }

    private static float peakOfChart(MainActivity_ main) {
        LineData data = ((LineChart) main.findViewById(R.id.RT_mChart)).getData();
        // The last data set is read; in these tests it is the one that changes with correction and
        // unit.
        return data.getDataSetByIndex(data.getDataSetCount() - 1).getYMax();
    }
}
