/*
 * Robolectric tests for measurements stored from the spectrum on the main screen: adding, hiding,
 * renaming and removing by swipe, keeping them across activity recreation, converting them on a
 * units change, and exporting them to a little-endian binary file. measuringWithTwoStored connects
 * the pen with a light band at 600 nm and presses the add button twice, so each test starts with
 * two stored rows. storedList, row, title and chart look up the front activity's views on each
 * call, so they still work after the activity is recreated. swipe sends a down, ten moves and an
 * up through the list. text reads the zero-terminated strings in the exported file.
 */
package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.common.io.LittleEndianDataInputStream;

import cz.zaldevex.spectrapen.other.SpectraPenDataFormatter;
import cz.zaldevex.spectrapen.pen.ShadowPenGatt;
import cz.zaldevex.spectrapen.pen.SpectraPenDevice;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stored measurements on the spectrum page, their units and their export. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class)
public class StoredMeasurementsTest {

    /** From the app's start to a main screen that draws the pen's spectrum, with two stored measurements. */
    private static AppDriver measuringWithTwoStored() {
        AppDriver driver = new AppDriver();
        // The band is set before connecting, so the stored spectra have a clear peak at 600 nm,
        // which the export test looks for.
        driver.pen.setLightBand(600, 30, 1500);
        driver.connectPen();
        for (int i = 0; i < 2; i++) {
            // The front activity is fetched again each time, and 500 ms let each add finish before
            // the next.
            driver.front().findViewById(R.id.RT_fabAdd).performClick();
            driver.run(Duration.ofMillis(500));
        }
        return driver;
    }

    private static RecyclerView storedList(AppDriver driver) {
        return driver.front().findViewById(R.id.RT_rvStoredMeasurements);
    }

    private static View row(AppDriver driver, int position) {
        // The row must be laid out, or the view holder lookup returns null.
        return storedList(driver).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(AppDriver driver, int position) {
        return ((TextView) row(driver, position).findViewById(R.id.L_tvTitle)).getText().toString();
    }

    private static LineChart chart(AppDriver driver) {
        return driver.front().findViewById(R.id.RT_mChart);
    }

    /** Drags the row sideways by dx pixels with the finger, as a user swipes it. */
    private static void swipe(AppDriver driver, int position, float dx) {
        View item = row(driver, position);
        // The touch starts at the row's centre, in the list's coordinates, since the events go to
        // the list.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        storedList(driver).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The ten moves each add a tenth of dx, 10 ms apart; for dx = 200 that gives steps of 20
        // px, reaching 200 px at t+100, before the up at t+110.
        for (int i = 1; i <= 10; i++) {
            storedList(driver).dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        storedList(driver).dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // One second lets the swipe's animation and its effect, a dialog or a removal, finish.
        driver.run(Duration.ofSeconds(1));
    }

    @Test
    public void storedMeasurementsAddHideRenameOutliveRecreationAndRemove() {
        AppDriver driver = measuringWithTwoStored();
        assertEquals(2, storedList(driver).getAdapter().getItemCount());
        assertEquals("Measurement (1)", title(driver, 0));
        assertEquals("Measurement (2)", title(driver, 1));
        // Three data sets: the two stored measurements and the pen's spectrum.
        assertEquals(3, chart(driver).getData().getDataSetCount());
        assertNotEquals(chart(driver).getData().getDataSetByIndex(0).getColor(),
                chart(driver).getData().getDataSetByIndex(1).getColor());
        for (int i = 0; i < 2; i++) {
            // Row i and data set i belong to the same measurement, so the row's swatch must have
            // that data set's line color.
            GradientDrawable swatch = (GradientDrawable) row(driver, i).findViewById(R.id.L_vColor).getBackground();
            assertEquals(chart(driver).getData().getDataSetByIndex(i).getColor(), swatch.getColor().getDefaultColor());
        }

        ((CheckBox) row(driver, 0).findViewById(R.id.L_cbVisible)).performClick();
        driver.run(Duration.ofMillis(500));
        assertEquals(2, chart(driver).getData().getDataSetCount());
        assertEquals("Measurement (2)", ((LineDataSet) chart(driver).getData().getDataSetByIndex(0)).getLabel());

        // A swipe to the right opens the rename dialog; the one to the left further down removes
        // the row.
        swipe(driver, 1, 200);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Lamp");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        driver.run(Duration.ofMillis(500));
        assertEquals("Lamp", title(driver, 1));

        // After recreation the new activity must show the live state, the temperature, the default
        // unit and the stored rows, including row 0's hidden state.
        driver.recreate();
        driver.run(Duration.ofSeconds(1));
        assertEquals("STATE_READY", ((TextView) driver.front().findViewById(R.id.MA_tvConnectionState)).getText().toString());
        assertEquals("25.0 °C", ((TextView) driver.front().findViewById(R.id.MA_tvTemperature)).getText().toString());
        assertEquals(driver.app.getResources().getStringArray(R.array.pref_units_titles)[0],
                ((TextView) driver.front().findViewById(R.id.RT_graph_ylabel)).getText().toString());
        assertEquals("Measurement (1)", title(driver, 0));
        assertFalse(((CheckBox) row(driver, 0).findViewById(R.id.L_cbVisible)).isChecked());
        assertEquals("Lamp", title(driver, 1));
        // Two data sets: the visible stored measurement and the spectrum, as before recreation.
        assertEquals(2, chart(driver).getData().getDataSetCount());

        // Row 0 is hidden but can still be removed, leaving only the renamed row.
        swipe(driver, 0, -200);
        assertEquals(1, storedList(driver).getAdapter().getItemCount());
        assertEquals("Lamp", title(driver, 0));
    }

    @Test
    public void unitsChangeConvertsStoredSpectra() {
        AppDriver driver = measuringWithTwoStored();
        // Data set 0 is the first stored measurement, so the check is on stored data, not on the
        // live spectrum.
        float storedPeak = chart(driver).getData().getDataSetByIndex(0).getYMax();
        MainActivity main = (MainActivity) driver.front();

        // The settings screen's units list: the user picks the second unit in its dialog.
        shadowOf(main).clickMenuItem(R.id.MA_menuSettings);
        driver.run(Duration.ofSeconds(1));
        // The same row tap as in the settings tests selects the units preference.
        SettingsTest.tapRow(driver, R.string.units_list_key);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        String irr = driver.app.getResources().getStringArray(R.array.pref_units_titles)[1];
        // Back leaves the settings screen for the same main activity object.
        driver.front().onBackPressed();
        driver.run(Duration.ofSeconds(1));

        assertEquals(main, driver.front());
        // Changing to the second unit divides stored values by 100, so a peak of 1500 should read
        // 15, within a millionth of the original peak.
        assertEquals(storedPeak / 100, chart(driver).getData().getDataSetByIndex(0).getYMax(), storedPeak * 1e-6);
        assertEquals(irr, ((TextView) main.findViewById(R.id.RT_graph_ylabel)).getText().toString());
    }

    @Test
    public void exportAsksForPermissionThenWritesTheStoredMeasurements() throws Exception {
        AppDriver driver = measuringWithTwoStored();
        ShadowActivity main = shadowOf(driver.front());

        // The toast count is taken first, to show that no toast appears while permission is still
        // being asked.
        int toasts = ShadowToast.shownToastCount();
        main.clickMenuItem(R.id.MA_menuExport);
        ShadowActivity.PermissionsRequest request = main.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(toasts, ShadowToast.shownToastCount());

        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the shadow application, and then the activity's result
        // callback is called directly with the same request code.
        driver.front().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        String toast = ShadowToast.getTextOfLatestToast();
        // Formatting the message with an empty argument gives the fixed text before the path, so
        // the rest of the toast is the exported file's path.
        String prefix = driver.app.getString(R.string.MA_exported, "");
        assertTrue(toast, toast.startsWith(prefix));

        // The file is little-endian, so Guava's LittleEndianDataInputStream reads its ints and
        // longs.
        try (LittleEndianDataInputStream in = new LittleEndianDataInputStream(
                new FileInputStream(toast.substring(prefix.length())))) {
            // The header is read as one byte per character of HEADER and decoded with the default
            // charset.
            byte[] header = new byte[SpectraPenDataFormatter.HEADER.length()];
            in.readFully(header);
            assertEquals(SpectraPenDataFormatter.HEADER, new String(header));
            assertEquals(SpectraPenDataFormatter.ID_DEVINFO, in.readInt());
            // After the device-info id comes a zero-terminated JSON text whose "device" object
            // holds the serial and firmware.
            JSONObject device = new JSONObject(text(in)).getJSONObject("device");
            assertEquals(SpectraPenDevice.SERIAL, device.getString("serial"));
            assertEquals(SpectraPenDevice.FIRMWARE, device.getString("fw"));
            int band = 0;
            // band becomes the first pixel whose wavelength is at least 600 nm, the pixel the
            // stored peaks should sit on.
            while (SpectraPenDevice.wavelength(band) < 600) {
                band++;
            }
            // The measurements follow in stored order, each as its own block with a name.
            for (String name : new String[]{"Measurement (1)", "Measurement (2)"}) {
                assertEquals(SpectraPenDataFormatter.ID_MEASUREMENT, in.readInt());
                assertEquals(SpectraPenDataFormatter.ID_TIME, in.readInt());
                // The time value is read only to move past it.
                in.readLong();
                assertEquals(SpectraPenDataFormatter.ID_SPECTRUM, in.readInt());
                assertEquals(SpectraPenDataFormatter.SPECTRUM_TYPE_SCOPE_TIME, in.readInt());
                assertEquals(name, text(in));
                // The integration time written with each measurement is the pen's current one.
                assertEquals(driver.pen.getIntegrationTime(), in.readInt());
                assertEquals(-1, in.readInt());
                assertEquals(-1, in.readInt());
                // The pixel count comes right before the spectrum, one int per pixel.
                assertEquals(SpectraPenDevice.PIXELS, in.readInt());
                // The largest value lies at the pen's 600 nm band (scaled counts above 2147
                // saturate at Integer.MAX_VALUE, so ties are allowed).
                int max = Integer.MIN_VALUE, at600 = 0;
                for (int i = 0; i < SpectraPenDevice.PIXELS; i++) {
                    int value = in.readInt();
                    max = Math.max(max, value);
                    // at600 keeps the value at index band, and max the largest value in the
                    // spectrum.
                    at600 = i == band ? value : at600;
                }
                assertEquals(max, at600);
            }
            // read() returning -1 shows the file ends after the second measurement.
            assertEquals(-1, in.read());
        }
    }

    /** A text ended by a zero byte. */
    private static String text(LittleEndianDataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // readByte returns a signed byte, and write keeps its low eight bits; the loop ends at the
        // zero byte, and the stream throws an exception if the file ends first.
        for (int b; (b = in.readByte()) != 0; ) {
            bytes.write(b);
        }
        // The collected bytes are decoded with the default charset.
        return bytes.toString();
    }
}
