/*
 * Robolectric tests drive the whole app through AppDriver, with ShadowPenGatt as the Bluetooth
 * GATT shadow, and check the screen that lists Bluetooth devices. Each test builds its own
 * AppDriver, advances simulated time with run, and then reads the activity in front. advertise
 * pushes an extra device into every LE scan callback the shadow adapter holds. rowImage and
 * explanation read back a row's image and the status text. The last-device test writes the shared
 * preference before it creates the driver, so the address is stored when the app starts.
 */
package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.zaldevex.spectrapen.ble.BleUtils;
import cz.zaldevex.spectrapen.pen.ShadowPenGatt;
import cz.zaldevex.spectrapen.pen.SpectraPenDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scan screen lists pens, connects the tapped one or the last one, and closes once connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class)
public class ScanScreenTest {

    @Test
    public void listsPensAndConnectsTheTappedOne() {
        AppDriver driver = new AppDriver();
        // One second of simulated time lets the app start, and with no stored last device it opens
        // the scan screen.
        driver.run(Duration.ofSeconds(1));
        Activity scan = driver.front();
        assertEquals(BluetoothSettingsActivity_.class, scan.getClass());

        // Stop and start the scan: the list empties and says so until devices are seen again.
        scan.findViewById(R.id.ABS_btnScan).performClick();
        scan.findViewById(R.id.ABS_btnScan).performClick();
        // The check runs after only 50 ms of simulated time, while the restarted scan has reported
        // no device.
        driver.run(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ABS_tvNoDevicesFound).getVisibility());

        // A pen-named device without the measurement service gets the other image; another name is left out.
        advertise("AA:00:00:00:00:01", "SpectraPen-OLD");
        advertise("AA:00:00:00:00:02", "Thermometer");
        driver.run(Duration.ofSeconds(1));
        assertEquals(View.GONE, scan.findViewById(R.id.ABS_tvNoDevicesFound).getVisibility());
        RecyclerView list = scan.findViewById(R.id.ABS_rvDevices);
        // Of the three names, only the pen-named advertiser and the driver's pen get rows; the
        // image checks show row 0 is the advertiser and row 1 the pen.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.generic, rowImage(list, 0));
        assertEquals(R.drawable.psi_pen, rowImage(list, 1));
        // Each row's text is its name followed by a MAC line, and driver.screen() puts the next
        // row's name right after it, so this one string covers both rows.
        assertTrue(driver.screen().contains("SpectraPen-OLD\nMAC: AA:00:00:00:00:01\n" + SpectraPenDevice.NAME));

        driver.tapRow(1);
        // Two seconds cover connecting, saving the address and switching screens, and every check
        // below follows from this one tap.
        driver.run(Duration.ofSeconds(2));
        assertEquals(driver.app.getString(R.string.ABS_Connecting_to_the_device), explanation(scan));
        // The tapped pen's address is saved under the last-device key, the key the next test
        // relies on at start.
        assertEquals(SpectraPenDevice.ADDRESS, driver.app.getSharedPreferences(BleUtils.PREFERENCES_NAME,
                Context.MODE_PRIVATE).getString(BleUtils.PREFERENCES_LAST_DEVICE_ADDRESS, null));
        assertTrue(scan.isDestroyed());
        assertEquals(MainActivity_.class, driver.front().getClass());
        assertTrue(driver.pen.isConnected());
    }

    @Test
    public void connectsTheLastPenAsSoonAsItIsSeen() {
        // commit() writes synchronously before the driver exists, so the app finds the address
        // when it starts and connects without any tap.
        RuntimeEnvironment.getApplication().getSharedPreferences(BleUtils.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(BleUtils.PREFERENCES_LAST_DEVICE_ADDRESS, SpectraPenDevice.ADDRESS).commit();
        AppDriver driver = new AppDriver();
        driver.run(Duration.ofSeconds(1));
        assertEquals(MainActivity_.class, driver.front().getClass());
        assertTrue(driver.pen.isConnected());
    }

    @Test
    public void aDeclinedBluetoothPromptIsNotShownAgain() {
        AppDriver driver = new AppDriver();
        driver.run(Duration.ofSeconds(1));
        // Bluetooth is turned off after start-up; coming back to the screen then makes the app ask
        // for it with an ACTION_REQUEST_ENABLE intent, recorded in otherIntents.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        driver.returnFrom(null, 0);   // the user turned Bluetooth off elsewhere and came back
        assertEquals(1, driver.otherIntents.size());
        Intent prompt = driver.otherIntents.get(0);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        // Handing that prompt back as cancelled must not raise a second prompt, so the count stays
        // at one.
        driver.returnFrom(prompt, Activity.RESULT_CANCELED);
        assertEquals(1, driver.otherIntents.size());
    }

    /** Another advertiser, with only flags in its scan record, so without the measurement service. */
    private static void advertise(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Every LE scan callback registered with the shadow adapter gets the report, at signal
        // strength -60, as if the app's own scan had found the device.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[] {2, 0x01, 0x06});
        }
    }

    private static int rowImage(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must be on screen.
        ImageView image = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.BDR_ivDeviceImage);
        // getCreatedFromResId gives the drawable resource the image was loaded from, so it
        // compares directly with R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String explanation(Activity scan) {
        return ((TextView) scan.findViewById(R.id.ABS_tvExplanation)).getText().toString();
    }
}
