package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.zaldevex.spectrapen.ble.SpectraPenInfo;
import cz.zaldevex.spectrapen.pen.ShadowPenGatt;
import cz.zaldevex.spectrapen.pen.SpectraPenDevice;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From the start to a measuring main screen, and back to disconnected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class)
public class MainScreenTest {

    @Test
    public void startConnectMeasureAndDisconnect() {
        AppDriver driver = new AppDriver();
        driver.pen.setLightBand(600, 30, 1500);

        // The service reports "disconnected" at start, so the scan screen opens and lists the pen.
        driver.run(Duration.ofSeconds(1));
        assertEquals(BluetoothSettingsActivity_.class, driver.front().getClass());
        assertTrue(driver.screen().contains(SpectraPenDevice.NAME));

        driver.tapRow(0);
        driver.run(Duration.ofSeconds(5));
        assertEquals(MainActivity_.class, driver.front().getClass());

        // Wavelengths from cal0, intensity coefficients from cal2, the sensor model from models.db.
        SpectraPenInfo info = ((MyApplication) driver.app).bluetoothLeService.mySpectraPen;
        assertEquals(SpectraPenDevice.wavelength(0), info.waveLengths.get(0), 1e-3);
        assertEquals(SpectraPenDevice.wavelength(287), info.waveLengths.get(287), 1e-3);
        assertEquals(SpectraPenDevice.CAL2[0] + SpectraPenDevice.CAL2[1] + SpectraPenDevice.CAL2[2],
                info.intensityCoeffs.get(0), 1e-9);
        assertEquals(288, info.sensor_model.size());
        assertEquals(1 + 0.1 * Math.sin(2 * Math.PI * 72 / 287), info.sensor_model.get(72), 1e-6);
        assertEquals(SpectraPenDevice.MODEL_ID, info.cal_model);
        assertEquals(SpectraPenDevice.PAR, info.cal_par, 0f);

        // The spectrum page draws a 288-point spectrum that peaks where the pen's light does.
        LineChart chart = driver.front().findViewById(R.id.RT_mChart);
        ILineDataSet current = chart.getData().getDataSetByIndex(chart.getData().getDataSetCount() - 1);
        assertEquals(288, current.getEntryCount());
        Entry peak = current.getEntryForIndex(0);
        for (int i = 1; i < current.getEntryCount(); i++) {
            if (current.getEntryForIndex(i).getY() > peak.getY()) {
                peak = current.getEntryForIndex(i);
            }
        }
        assertEquals(600, peak.getX(), 3);

        // A tap on the paused spectrum marks the wavelength under the finger, the middle of the range.
        driver.front().findViewById(R.id.RT_button_pause).performClick();
        driver.run(Duration.ofSeconds(1));
        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        driver.run(Duration.ofSeconds(1));
        float middle = (info.waveLengths.get(0) + info.waveLengths.get(287)) / 2;
        float tapped = info.waveLengths.get(0);
        for (float wavelength : info.waveLengths) {
            tapped = Math.abs(wavelength - middle) < Math.abs(tapped - middle) ? wavelength : tapped;
        }
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(String.format(Locale.US, "%.0f", tapped),
                ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString());

        // The temperature text follows the pen's.
        driver.pen.setTemperature(30f);
        driver.run(Duration.ofMillis(200));
        assertEquals("30.0 °C", ((TextView) driver.front().findViewById(R.id.MA_tvTemperature)).getText().toString());

        // Disconnect from the menu; the charts say so and the scan screen does not open.
        shadowOf(driver.front()).clickMenuItem(R.id.MA_menuDisconnect);
        driver.run(Duration.ofSeconds(1));
        assertEquals(MainActivity_.class, driver.front().getClass());
        assertEquals(driver.app.getString(R.string.GraphInfoDisconnected), chart.getNoDataText());
        assertTrue(chart.isEmpty());
        assertEquals("STATE_DISCONNECTED", ((TextView) driver.front().findViewById(R.id.MA_tvConnectionState)).getText().toString());
    }
}
