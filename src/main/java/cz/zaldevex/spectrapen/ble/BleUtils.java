/*
 * Collects shared BLE constants and helpers: intent extra keys, broadcast action strings,
 * preference keys, connection state codes with printable names and one-byte command values. It
 * also holds the permission, location and Bluetooth checks an activity runs before scanning,
 * decoding of little-endian calibration doubles, ADC-to-temperature conversion, and enums that map
 * status values to string resources. The instance methods all work through the activity passed to
 * the constructor; requestPermissions may show a dialog whose OK button calls doRequestPermission
 * later. DataBuilderResult is the return type of the spectrum packet assembly in DataPacketBuffer
 * and SpectrumDataBuilder.
 */
package cz.zaldevex.spectrapen.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.zaldevex.spectrapen.BluetoothSettingsActivity;
import cz.zaldevex.spectrapen.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Class for system utilities used by activities of application based on ble device
 *
 */
@SuppressWarnings("unused")
public class BleUtils {

    /**
     * Log entries from these helpers are tagged with BluetoothSettingsActivity's class name, so in
     * logcat they appear under that activity's tag.
     */
    private static final String LOG_TAG = BluetoothSettingsActivity.class.getName();

    /**
     * Keys for intent extras; the sender and the receiver must use the same constant, and the
     * FILTER_ keys hold AVERAGING_ strings, so matching on the literal text FILTER_UPDATE would
     * not find the extra.
     */
    public final static String CONNECTION_STATE = "CONNECTION_STATE";
    public final static String SPECTRUM_STATUS_CHANGED = "SPECTRUM_STATUS_CHANGED";
    public final static String MEASUREMENT_STATUS_CHANGED = "MEASUREMENT_STATUS_CHANGED";
    public final static String BATTERY_STATUS_UPDATE  = "BATTERY_STATUS_UPDATE";
    public final static String BATTERY_LEVEL_UPDATE  = "BATTERY_LEVEL_UPDATE";
    public final static String DATA_UPDATE  = "DATA_UPDATE";
    public final static String TEMPERATURE_UPDATE  = "TEMPERATURE_UPDATE";
    public final static String DARK_PROGRESS_VISIBILITY  = "DARK_PROGRESS_VISIBILITY";
    public final static String DARK_PROGRESS_INTTIME  = "DARK_PROGRESS_INTTIME";
    public final static String DARK_PROGRESS_STATUS  = "DARK_PROGRESS_STATUS";
    public final static String DARK_CALIBRATION_STATUS  = "DARK_CALIBRATION_STATUS";
    public final static String DARK_CHANGED_REASON  = "DARK_CHANGED_REASON";
    public final static String FILTER_UPDATE = "AVERAGING_UPDATE";
    public final static String FILTER_STATUS = "AVERAGING_STATUS";
    public final static String FILTER_COEFF = "AVERAGING_VALUE";
    public final static String CORRECTION_UPDATE = "CORRECTION_UPDATE";
    public final static String CORRECTION_STATUS = "CORRECTION_STATUS";
    public final static String CORRECTION_VALUE = "CORRECTION_VALUE";
    public final static String INTTIME_UPDATE = "INTTIME_UPDATE";
    public final static String INTTIME_STATUS = "INTTIME_STATUS";
    public final static String INTTIME_VALUE = "INTTIME_VALUE";
    public final static String UNITS_UPDATE  = "UNITS_UPDATE";
    public final static String UNITS_VALUE  = "UNITS_VALUE";
    public final static String ACTION_ADD_MEASUREMENT  = "ACTION_ADD_MEASUREMENT";


    /**
     * Broadcast action strings paired with the extras above; ACTION_DARK_PROGRESS_UPDATE's value
     * is ACTION_DARK_UPDATE, so intent filters should register the constant rather than its name.
     */
    public final static String ACTION_CONNECTION_STATE  = "ACTION_CONNECTION_STATE";
    public final static String ACTION_SPECTRUM_STATUS_CHANGED  = "ACTION_SPECTRUM_STATUS_CHANGED";
    public final static String ACTION_MEASURTEMENT_STATUS_UPDATE  = "ACTION_MEASURTEMENT_STATUS_UPDATE";
    public final static String ACTION_TEMPERATURE_UPDATE  = "ACTION_TEMPERATURE_UPDATE";
    public final static String ACTION_BATTERY_STATUS_UPDATE  = "ACTION_BATTERY_STATUS_UPDATE";
    public final static String ACTION_BATTERY_LEVEL_UPDATE  = "ACTION_BATTERY_LEVEL_UPDATE";
    public final static String ACTION_DATA_UPDATE  = "ACTION_DATA_UPDATE";
    public final static String ACTION_DARK_CALIBRATION_UPDATE  = "ACTION_DARK_CALIBRATION_UPDATE";
    public final static String ACTION_DARK_PROGRESS_UPDATE  = "ACTION_DARK_UPDATE";

    /**
     * Shared-preferences file name and keys; these fields are not final, so any class can reassign
     * them, and the code that writes a value and the code that reads it must see the same key.
     */
    public static String PREFERENCES_NAME = "BLE_settings";
    public static String PREFERENCES_CURRENT_DEVICE_NAME = "currentName";
    public static String PREFERENCES_CURRENT_DEVICE_ADDRESS = "currentAddress";
    public static String PREFERENCES_LAST_DEVICE_ADDRESS = "lastAddress";
    public static String PREFERENCES_CAL_0_CONSTS = "cal_0_consts";
    public static String PREFERENCES_CAL_1_CONSTS = "cal_1_consts";
    public static String PREFERENCES_CAL_2_CONSTS = "cal_2_consts";
    public static String PREFERENCES_DEVICE_INFO = "spectrapen_device_info";
    public static String IMAGE_SCAN_UNKNOWN = "unknown device";
    public static String IMAGE_SCAN_SPECTRAPEN = "psi spectrapen";


    /**
     * Connection state codes; 0 to 6 double as indexes into STATE_NAMES, while STATE_UNDEFINED
     * (-1) has no entry there.
     */
    public static final int STATE_UNDEFINED = -1;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_SEARCHING = 5;
    public static final int STATE_CONNECTING_LAST = 6;
    public static final String STATE_UNKNOWN = "STATE_UNKNOWN";

    /**
     * Printable names indexed by state code, for example STATE_NAMES[4] is STATE_READY; an index
     * outside 0 to 6, including STATE_UNDEFINED, throws ArrayIndexOutOfBoundsException, so callers
     * must range-check before the lookup.
     */
    public static final String[] STATE_NAMES = {
            "STATE_DISCONNECTED",                   // 0
            "STATE_CONNECTING",                     // 1
            "STATE_CONNECTED",                      // 2
            "STATE_DISCONNECTING",                  // 3
            "STATE_READY",                          // 4
            "STATE_SEARCHING",                      // 5
            "STATE_CONNECTING_LAST"                 // 6
    };

    /**
     * Byte arrays built from the strings' own text with the platform default charset through
     * getBytes.
     */
    public static final byte[] NOTIFICATION_ENABLE = "NOTIFICATION_ENABLE".getBytes();
    public static final byte[] NOTIFICATION_DISABLE = "NOTIFICATION_DISABLE".getBytes();

    /**
     * One-byte mode values, each wrapped in its own array so it can be passed wherever a byte[]
     * value is expected.
     */
    public static final byte[] MEASUREMENT_MODE_STOP = new byte[] { 0x00 };
    public static final byte[] MEASUREMENT_MODE_SINGLE_SHOT = new byte[] { 0x01 };
    public static final byte[] MEASUREMENT_MODE_CONTINUOUS = new byte[] { 0x02 };
    public static final byte[] CLEAR_SENSOR_MODE = new byte[] { 0x04 };
    public static final byte[] MEASUREMENT_MODE_TEST = new byte[] { (byte)0xFF };

    /**
     * Battery charging state codes 0 to 2.
     */
    public static final int BATTERY_NONE_MODE = 0;
    public static final int BATTERY_CHARGING_MODE = 1;
    public static final int BATTERY_CHARGED_MODE = 2;


    /**
     * Activity used for the permission checks, the dialogs and the system-service lookup; every
     * instance method dereferences it, so it must not be null.
     */
    private Activity mParent;

    public BleUtils(Activity parent) {
        mParent = parent;
    }


    /**
     * Reads the secure LOCATION_MODE setting, treating a missing value as off, and returns true
     * for any other mode; the Boolean is autoboxed from a comparison, so it is never null.
     */
    public static Boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Requests if needed permissions from an service, activity or fragment which is using
     * bluetooth LE devices
     */
    @SuppressLint("InlinedApi")
    public void requestPermissions() {

        // Request code handed to ActivityCompat.requestPermissions; the activity gets it back in
        // onRequestPermissionsResult, which lets it tell these requests apart.
        final int PermissionRequestCode = 51236;
        String[] permissions;

        // From API 31 the legacy BLUETOOTH and BLUETOOTH_ADMIN permissions are replaced by
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT; both lists also request coarse and fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and up
            permissions = new String[] {
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};

        } else {
            // Android 11 and lower
            permissions = new String[] {
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }

        // Each permission is checked on its own; a missing one is either requested alone or
        // explained, and a granted one is only logged. The loop never waits for a dialog or the
        // system prompt, so one call can launch several requests.
        for (String permission : permissions) {
            Log.i(LOG_TAG, "Requesting permission " + permission);

            if (ContextCompat.checkSelfPermission(mParent.getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {

                Log.i(LOG_TAG, "Permission " + permission + " is not allowed");

                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(mParent, permission)) {

                    // When the system says a rationale should be shown, a dialog opens instead of
                    // a direct request, and its OK button requests the whole permissions array
                    // rather than just this entry.
                    Log.i(LOG_TAG, "Asking permission " + permission);

                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showExplanation("Permission Needed", "This app depends on reading data from bluetooth device. Unfortunately Android bluetooth api requires access to the ACCESS_FINE_LOCATION and others in order to get list of bluetooth device. This app doesn't use your location in any way.",
                            permissions,
                            PermissionRequestCode);

                } else {

                    Log.i(LOG_TAG, "Request permission " + permission);

                    // No explanation needed, we can request the permission.
                    try {
                        // Exceptions from the request are logged and swallowed, so the loop goes
                        // on with the remaining permissions.
                        doRequestPermission(new String[]{permission}, PermissionRequestCode);
                    } catch (Exception e) {
                        Log.i(LOG_TAG, e.toString());
                    }
                }

            } else {
                // Permission has already been granted
                Log.i(LOG_TAG, permission + "is already allowed");
            }
        }
    }

    /**
     * Builds and shows a non-blocking dialog; the request is made only when the user taps OK, and
     * no negative button is set, so dismissing the dialog requests nothing.
     */
    private void showExplanation(String title, String message, final String[] permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        doRequestPermission(permission, permissionRequestCode);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Logs only the first name, so the array must hold at least one element, or the log line
     * throws before the request is made.
     */
    private void doRequestPermission(String[] permissionName, int permissionRequestCode) {
        Log.i(LOG_TAG, "Requiring permission" + permissionName[0]);
        ActivityCompat.requestPermissions(mParent,
                permissionName,
                permissionRequestCode);
    }

    /**
     * Returns having the Bluetooth adapter on a device switched on and supported by the device
     *
     * @return  boolean
     */
    public boolean isBtEnabled() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
        // Returns false when the system has no Bluetooth service or no adapter; otherwise it
        // returns the adapter's current enabled state.
        if(bluetoothManager == null) return false;

        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            return false;
        }

        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Result of each step of spectrum packet assembly in DataPacketBuffer: ERR after a rejected
     * block, which resets the packet, BLOCK_OK while blocks are still missing, and DATA_COMPLETED
     * once all four blocks carry the same packet number.
     */
    public enum DataBuilderResult {
        ERR,
        BLOCK_OK,
        DATA_COMPLETED
    }

    /**
     * Decodes consecutive little-endian 8-byte doubles. The count is length / 8, so a 20-byte
     * array yields 2 values and its last 4 bytes are ignored; an empty array gives an empty list,
     * and null throws NullPointerException.
     */
    public static ArrayList<Double> UnpackCalibrationConstants(byte[] calc_model_buff) {

        ByteBuffer buffer = ByteBuffer.allocate(calc_model_buff.length);
        // The order must be set before reading, because the default big-endian order would decode
        // different values from the same bytes.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The put leaves the position at the end, so the rewind that follows moves it back to 0;
        // without it the first getDouble would throw BufferUnderflowException.
        buffer.put(calc_model_buff);
        ((Buffer) buffer).rewind();

        int number_of_coeffs = calc_model_buff.length / 8;
        ArrayList<Double> coeffs = new ArrayList<>();

        for(int i = 0; i < number_of_coeffs; i++) {
            coeffs.add(buffer.getDouble());
        }

        return coeffs;
    }

    /**
     * Calculate temperature from ADC value
     * (-4.2 per degree, zero at 1690)
     * @param temperature_adc Temperature from adc
     * @return Temperature as float
     */
    public static float CalculateTemperature(int temperature_adc) {
        // Linear map with 1690 at 0 degrees and -4.2 counts per degree: an ADC value of 1648 gives
        // (1648 - 1690) / -4.2 = 10.0, and higher readings give lower temperatures.
        double tempature_line = (temperature_adc - 1690.0) / -4.2;
        return (float)tempature_line;
    }

    /**
     * Graph overlay messages; each constant holds a string resource id, which getStatusMsg returns
     * for lookup with getString.
     */
    @SuppressWarnings("unused")
    public enum GRAPH_INFO {
        NO_DATA(R.string.GraphInfoNoData),
        CONNECTING(R.string.GraphInfoConnecting),
        DISCONNECTED(R.string.GraphInfoDisconnected),
        MEASURING(R.string.GraphInfoMeasuring);

        private final int GRAPH_INFO;

        GRAPH_INFO(int levelCode) {
            this.GRAPH_INFO = levelCode;
        }

        public int getStatusMsg() {
            return this.GRAPH_INFO;
        }

    }

    /**
     * Spectrum signal quality states, each mapped to a string resource id that getStatusMsg
     * returns.
     */
    public enum SPECTRUM_STATUS_INFO {
        OPTIMAL(R.string.SpectrumOptimal),
        LIGHT_WEEK(R.string.SpectrumLowSignal),
        SENSOR_SATURATED(R.string.SpectrumSaturated),
        INTEGRATION_TIME_SETTING(R.string.SpectrumOptimizing),
        STOPPED(R.string.SpectrumStopped);

        private final int SPECTRUM_STATUS_INFO;

        SPECTRUM_STATUS_INFO(int levelCode) {
            this.SPECTRUM_STATUS_INFO = levelCode;
        }

        public int getStatusMsg() {
            return this.SPECTRUM_STATUS_INFO;
        }

    }

    /**
     * Measurement running state, mapped to string resource ids in the same way.
     */
    public enum MEASUREMENT_STATUS_INFO {
        RUN(R.string.MeasurementRun),
        STOPPED(R.string.MeasurementStopped);

        private final int MEASUREMENT_STATUS;

        MEASUREMENT_STATUS_INFO(int levelCode) {
            this.MEASUREMENT_STATUS = levelCode;
        }

        public int getStatusMsg() {
            return this.MEASUREMENT_STATUS;
        }

    }

    /**
     * Reason reported with a dark-calibration change, mapped to a string resource id.
     */
    public enum DarkChangedReason {
        TEMPERATURE(R.string.DarkChangeTemperature),
        UNKNOWN(R.string.DarkChangeUnknown);

        private final int DarkChangedReason;

        DarkChangedReason(int status) {
            this.DarkChangedReason = status;
        }

        public int getStatusMsg() {
            return this.DarkChangedReason;
        }

    }



}
