/*
 * Runs the app from its start with the simulated pen to test the dark calibration screen. Pressing
 * start without a connection only shows a toast. After connecting, with the pen seeing no light, a
 * run shows its dialog and progress. A second press stops the run and no fits are kept. A third
 * run goes to the end, stores one fit per pixel and returns to the main screen. The test then
 * checks that later spectra have the fitted dark level removed, and that a dark spectrum exists
 * again after a reconnect.
 */
package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.zaldevex.spectrapen.ble.BluetoothLeService;
import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.pen.ShadowPenGatt;
import cz.zaldevex.spectrapen.pen.SpectraPenDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The dark calibration screen, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class)
public class DarkCalibrationTest {

    /**
     * The 100 ms run lets the driver start the activity that the menu item asked for before the
     * class check.
     */
    private void openDarkCalibration(AppDriver driver) {
        shadowOf(driver.front()).clickMenuItem(R.id.MA_menuDarkCalibration);
        driver.run(Duration.ofMillis(100));
        assertEquals(DarkCalibrationActivity.class, driver.front().getClass());
    }

    private static void press(AppDriver driver, int id) {
        driver.front().findViewById(id).performClick();
    }

    @Test
    public void calibrateOnlyWhenConnectedStopLeavesNoneAndSuccessSubtractsTheFit() {
        AppDriver driver = new AppDriver();
        // The service is reached through the application rather than a screen, so its pen info can
        // be checked across the activity changes below.
        BluetoothLeService service = ((MyApplication) driver.app).bluetoothLeService;
        driver.run(Duration.ofSeconds(1));
        driver.front().finish();   // the user leaves the scan screen without connecting
        driver.run(Duration.ofMillis(100));

        openDarkCalibration(driver);
        press(driver, R.id.DCA_btnStartCalibration);
        // Without a connection no calibration starts; only this toast is shown.
        assertEquals(driver.app.getString(R.string.NoConnection), ShadowToast.getTextOfLatestToast());
        driver.front().finish();
        driver.run(Duration.ofMillis(100));

        // This connects as at first start: one second for the scan screen to list the pen, a tap
        // on it, then five seconds to connect and receive spectra.
        shadowOf(driver.front()).clickMenuItem(R.id.MA_menuConnect);
        driver.run(Duration.ofSeconds(1));
        driver.tapRow(0);
        driver.run(Duration.ofSeconds(5));
        View notDarkCalibrated = driver.front().findViewById(R.id.MA_ivNotDarkCalibrated);
        // With no dark fits yet, the main screen shows the not-calibrated marker.
        assertEquals(View.VISIBLE, notDarkCalibrated.getVisibility());

        // The sensor is covered: the pen sees only its dark level.
        driver.pen.setLight(new double[SpectraPenDevice.PIXELS]);
        openDarkCalibration(driver);
        press(driver, R.id.DCA_btnStartCalibration);
        driver.run(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, driver.front().findViewById(R.id.DCA_llDialog).getVisibility());
        // The message shows the integration time of the first step, which is 0.3 ms.
        assertEquals("Integration time: 0.3ms", ((TextView) driver.front().findViewById(R.id.DCA_tvMsg)).getText().toString());
        driver.run(Duration.ofMillis(300));
        // After 500 ms in all the run has moved forward, so the progress bar is above zero.
        assertTrue(((ProgressBar) driver.front().findViewById(R.id.DCA_pbCalibrating)).getProgress() > 0);

        // Stopped part-way, the calibration leaves no fit behind.
        press(driver, R.id.DCA_btnStartCalibration);
        // Three seconds give the stop time to take effect before the pen info and the dialog are
        // checked.
        driver.run(Duration.ofSeconds(3));
        assertTrue(service.mySpectraPen.darkCalibrationPolyfits.isEmpty());
        assertEquals(View.GONE, driver.front().findViewById(R.id.DCA_llDialog).getVisibility());

        press(driver, R.id.DCA_btnStartCalibration);
        // Fifteen seconds are given for an uninterrupted run to reach its end.
        driver.run(Duration.ofSeconds(15));
        assertEquals("Calibration was successfully finished", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity_.class, driver.front().getClass());
        // One fit is kept for each of the pen's pixels.
        assertEquals(SpectraPenDevice.PIXELS, service.mySpectraPen.darkCalibrationPolyfits.size());

        // Measuring goes on, and the following spectra have the fitted dark level subtracted.
        SpectrumData before = service.mySpectraPen.measurement;
        driver.run(Duration.ofSeconds(3));
        // A different SpectrumData object means a new spectrum arrived after the return to the
        // main screen.
        assertNotSame(before, service.mySpectraPen.measurement);
        SpectrumData dark = Calibrations.CalculateDarkSpectrum(service.mySpectraPen, service.mySpectraPen.integration_time);
        // The fit evaluated at the current integration time reproduces the simulated pen's dark
        // offset at pixel 100.
        assertEquals(SpectraPenDevice.DARK_OFFSET, dark.getCorrectedValue(100), 0.01);
        assertEquals(dark.getCorrectedValue(100), service.mySpectraPen.dark_spectrum.getCorrectedValue(100), 1e-3);
        // The light is still zero, so subtracting the dark spectrum from a dark reading leaves
        // about zero.
        assertEquals(0f, service.mySpectraPen.measurement.getCorrectedValue(100), 1e-3);
        // Once fits exist, the not-calibrated marker is hidden.
        assertEquals(View.INVISIBLE, notDarkCalibrated.getVisibility());

        // Reconnected, the pen's data comes fresh without the fit, so its dark level is estimated again.
        shadowOf(driver.front()).clickMenuItem(R.id.MA_menuDisconnect);
        driver.run(Duration.ofSeconds(1));
        shadowOf(driver.front()).clickMenuItem(R.id.MA_menuConnect);   // the scan screen connects the saved pen
        driver.run(Duration.ofSeconds(5));
        assertNotNull(service.mySpectraPen.dark_spectrum);
    }
}
