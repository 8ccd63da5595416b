/*
 * Drives the whole app under Robolectric with the simulated pen. It connects the pen, opens the
 * device info screen from the main menu, and checks the texts of all six cards in order. Then it
 * taps the first card, which starts nothing, and the last card, which starts one view intent
 * outside the app for the manual's download section.
 */
package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.zaldevex.spectrapen.pen.ShadowPenGatt;
import cz.zaldevex.spectrapen.pen.SpectraPenDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device info screen lists the connected pen's info; the manual card opens the manual. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class, qualifiers = "w412dp-h915dp") // a phone's screen: all six cards show
public class AboutScreenTest {

    @Test
    public void listsThePenAndOpensTheManual() {
        AppDriver driver = new AppDriver();
        driver.connectPen();
        shadowOf(driver.front()).clickMenuItem(R.id.MA_menuDeviceInfo);
        driver.run(Duration.ofMillis(500));
        assertEquals(AboutActivity.class, driver.front().getClass());
        // The screen text joins the texts of the shown views with newlines in view order, so this
        // checks that the names and values appear as adjacent pairs in exactly this order.
        assertTrue(driver.screen().contains("\nModel\n" + SpectraPenDevice.MODEL
                + "\nNumber of pixels\n" + SpectraPenDevice.PIXELS
                + "\nFW version\n" + SpectraPenDevice.FIRMWARE
                + "\nHW version\n" + SpectraPenDevice.HARDWARE
                + "\nSerial number\n" + SpectraPenDevice.SERIAL
                + "\nOnline manual\nhttps://docs.vendor.example/products/pen-mini/"));

        driver.tapRow(0);
        driver.run(Duration.ofMillis(100));
        // The driver collects intents for other packages in otherIntents, so an empty list means
        // tapping the model card started nothing outside the app.
        assertTrue(driver.otherIntents.isEmpty());
        driver.tapRow(5);
        driver.run(Duration.ofMillis(100));
        assertEquals(1, driver.otherIntents.size());
        assertEquals(Intent.ACTION_VIEW, driver.otherIntents.get(0).getAction());
        // The opened address is the manual's shown address with a download fragment appended.
        assertEquals("https://docs.vendor.example/products/pen-mini/#download", driver.otherIntents.get(0).getDataString());
    }
}
