/*
 * Finds nearby Bluetooth LE devices whose names start with NAME_FILTER and lets the user connect
 * to one, or connects on its own to the last remembered address. onResume asks for permissions
 * and, if Bluetooth is on, restarts the Neatle scan; each new matching device is appended to two
 * index-aligned lists shared with the RecyclerView adapter. Connecting stops the scan, writes the
 * device to shared preferences and hands it to the application's Bluetooth LE service. Connection
 * state broadcasts from that service then show the connecting dialog with the chosen row
 * highlighted, or close this screen once connected.
 */
package cz.zaldevex.spectrapen;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.zaldevex.spectrapen.ble.BleDefinedUUIDs;
import cz.zaldevex.spectrapen.ble.BleUtils;
import cz.zaldevex.spectrapen.rv.MyAdapterBle;
import cz.zaldevex.spectrapen.rv.RecyclerViewClickListener;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import si.inova.neatle.Neatle;
import si.inova.neatle.scan.ScanMode;
import si.inova.neatle.scan.Scanner;

@EActivity
public class BluetoothSettingsActivity extends AppCompatActivity {

    private static final String LOG_TAG = BluetoothSettingsActivity.class.getName();

    /**
     * Only devices with names starting from this string will be recognised.
     */
    public static final String NAME_FILTER = "SpectraPen";

    private static final int ENABLE_BL_REQUEST_CODE = 7148;

    private static final int ENABLE_LOCATION_REQUEST_CODE = 7283;

    /**
     * True only between onResume and onPause; static so other code can check whether this screen
     * is in front.
     */
    public static boolean active = false;

    private Context context;

    private BleUtils bleUtils;

    /**
     * Last connected device bluetooth address (MAC address).
     */
    private String lastDeviceAddress = null;
    private final ScanMode scanner_mode = new ScanMode();
    private MyAdapterBle mAdapter;
    /**
     * Index into discoveredDevices of the device being connected, used to highlight its row; stays
     * -1 until a device is chosen.
     */
    private int selectedDeviceIdx = -1;
    /**
     * Picks the dialog text: true when the connection was started by matching the remembered
     * address, false after a tap.
     */
    private boolean isPreviousDevice = false;

    private MyApplication myApplication;

    @ViewById(R.id.ABS_rvDevices) RecyclerView rvDevices;
    @ViewById(R.id.ABS_pbScanning) ProgressBar pbScan;
    @ViewById(R.id.ABS_btnScan) Button btnScan;
    @ViewById(R.id.ABS_tvNoDevicesFound) TextView  tvNoDevicesFound;
    @ViewById(R.id.ABS_llDialog) LinearLayout llDialog;
    @ViewById(R.id.ABS_tvExplanation) TextView tvExplanation;
    /**
     * Resolved lazily in ProgressBarVisibility; it is the same view as tvExplanation.
     */
    private TextView bluetoothProgressMsg;

    /**
     * Drives the scan button toggle and whether onStop has to stop the scanner.
     */
    boolean scanInProgress = false;
    private boolean enableBtDeclined = false;
    /**
     * discoveredDevices and discoveredDevicesImages are parallel: entries are appended together
     * and cleared together, so index i of each describes the same device.
     */
    ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();
    ArrayList<String> discoveredDevicesImages = new ArrayList<>();

    /**
     * Receives connection state broadcasts.
     *
     * @see #BluetoothSearchActivityReceiverFilter()
     */
    private final BroadcastReceiver BluetoothSearchActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_CONNECTION_STATE".equals(action)) {
                // 2 = connected, 1 = connecting
                int state = intent.getIntExtra("CONNECTION_STATE", BleUtils.STATE_UNDEFINED);
                if (state == BleUtils.STATE_CONNECTED) {
                    Log.d(LOG_TAG, "Broadcast Connected influence BluetoothLeService");
                    // Once the service reports a connection, this screen closes and the previous
                    // one comes back.
                    finish();
                } else if (state == BleUtils.STATE_CONNECTING) {
                    ProgressBarVisibility(true, BleUtils.STATE_CONNECTING);
                }
            }
        }
    };

    private static IntentFilter BluetoothSearchActivityReceiverFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CONNECTION_STATE");
        return intentFilter;
    }

    protected void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();
        // Records in a private preferences file named after the generated subclass that this
        // screen is started; onStop writes false.
        SharedPreferences prefs = getSharedPreferences(BluetoothSettingsActivity_.class.getName(), MODE_PRIVATE);
        prefs.edit().putBoolean("active", true).apply();
    }

    protected void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
        if (scanInProgress) {
            // Stops the scanner only when a scan is running, so leaving the screen does not keep
            // scanning.
            scanner.stopScanning();
        }
        SharedPreferences prefs = getSharedPreferences(BluetoothSettingsActivity_.class.getName(), MODE_PRIVATE);
        prefs.edit().putBoolean("active", false).apply();
    }

    private Scanner scanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate influence BluetoothLeService");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_settings);
        myApplication = (MyApplication) getApplication();
        context = getApplicationContext();
        bleUtils = new BleUtils(this);
        rvDevices.setHasFixedSize(true);
        rvDevices.setLayoutManager(new LinearLayoutManager(context));
        // Stops scanning before connecting, and keeps the tapped position so the connecting
        // broadcast can highlight that row.
        RecyclerViewClickListener listener = (view, position, item) -> {
            final BluetoothDevice selectedDevice = (BluetoothDevice)item;
            scanner.stopScanning();
            connectDevice(selectedDevice);
            selectedDeviceIdx = position;
            isPreviousDevice = false;
        };

        mAdapter = new MyAdapterBle(discoveredDevices, discoveredDevicesImages, listener);
        rvDevices.setAdapter(mAdapter);
        rvDevices.invalidate();

        scanner = Neatle.createScannerBuilder()
                .setNewDeviceFoundListener(scanEvent -> {
                    Log.i(LOG_TAG, "onNewDeviceFound");
                    Log.i(LOG_TAG, scanEvent.toString());
                    // On Android 12 and above, reading the device name needs BLUETOOTH_CONNECT;
                    // without it every scan event is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    // Keeps a device only if it is new, has a name and the name starts with
                    // NAME_FILTER; for example, "SpectraPen-2" passes, while "Pen" and an unnamed
                    // device are skipped.
                    if (!discoveredDevices.contains(scanEvent.getDevice())
                            && scanEvent.getDevice().getName() != null
                            && scanEvent.getDevice().getName().startsWith(NAME_FILTER)) {
                        discoveredDevices.add( scanEvent.getDevice());
                        Log.i(LOG_TAG, "Found Spectrapen with name: " + scanEvent.getDevice().getName());

                        // Compares only the first hyphen-separated group of the measurement
                        // service UUID against the text of the advertised UUID list to pick the
                        // icon.
                        if(scanEvent.getScanRecord().getServiceUUIDs().toString().contains(BleDefinedUUIDs.Service.Measurement_UUID.toString().split("-")[0])) {
                            discoveredDevicesImages.add(BleUtils.IMAGE_SCAN_SPECTRAPEN);
                        } else {
                            discoveredDevicesImages.add(BleUtils.IMAGE_SCAN_UNKNOWN);
                        }
                        // Auto-connects when the device matches the address saved by an earlier
                        // connection; its index is size - 1 because it was just appended.
                        if (lastDeviceAddress != null && lastDeviceAddress.equals(scanEvent.getDevice().getAddress())) {
                            Log.d(LOG_TAG, "Connect to remembered device influence BluetoothLeService");
                            connectDevice(scanEvent.getDevice());
                            selectedDeviceIdx = discoveredDevices.size() - 1;
                            isPreviousDevice = true;
                        }
                        refreshRecyclerView();
                    }
                }).build();
        // Low latency scan mode, applied to the scanner before any scan starts.
        scanner_mode.setMode(ScanMode.SCAN_MODE_LOW_LATENCY);
        scanner.setMode(scanner_mode);
        refreshRecyclerView();
        actionBar();

        // Registered on the application context, so onDestroy unregisters from that same context.
        ContextCompat.registerReceiver(getApplicationContext(), BluetoothSearchActivityReceiver, BluetoothSearchActivityReceiverFilter(), ContextCompat.RECEIVER_EXPORTED);
    }

    private void actionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Connections");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy influence BluetoothLeService");
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here.
        try {
            getApplicationContext().unregisterReceiver(BluetoothSearchActivityReceiver);
        } catch (IllegalArgumentException e) {
            //in case not registered
        }

    }

    /**
     * Stops the scan, then, once the Android 12+ permission check passes, saves the device name
     * and address as both last and current device and removes the three stored calibration
     * constant entries. Finally it passes the device to the application's Bluetooth LE service.
     * Without the permission it returns before writing anything or connecting. The saved last
     * address is what onResume reloads for auto-connect.
     */
    private void connectDevice(BluetoothDevice device){
        Log.d(LOG_TAG, "Initializing BluetoothLeService");
        scanner.stopScanning();
        final SharedPreferences prefs = getSharedPreferences(BleUtils.PREFERENCES_NAME,  MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        editor.putString(BleUtils.PREFERENCES_CURRENT_DEVICE_NAME, device.getName());
        editor.putString(BleUtils.PREFERENCES_LAST_DEVICE_ADDRESS, device.getAddress());
        editor.putString(BleUtils.PREFERENCES_CURRENT_DEVICE_ADDRESS, device.getAddress());
        editor.remove(BleUtils.PREFERENCES_CAL_0_CONSTS);
        editor.remove(BleUtils.PREFERENCES_CAL_1_CONSTS);
        editor.remove(BleUtils.PREFERENCES_CAL_2_CONSTS);
        editor.apply();
        myApplication.bluetoothLeService.initialize(device);

    }

    /**
     * Handles "back" button click.
     */
    @Override
    public void onBackPressed() {
        // Pops a fragment first if one is on the back stack; only an empty stack closes the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
        else
        {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item){
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return false;
    }

    /**
     * Hands the adapter the same device list and shows the "no devices" text only while that list
     * is empty.
     */
    public void refreshRecyclerView() {
        mAdapter.updateData(discoveredDevices);
        if (discoveredDevices.isEmpty()) {
            tvNoDevicesFound.setVisibility(View.VISIBLE);
        } else {
            tvNoDevicesFound.setVisibility(View.GONE);
        }
    }

    // state 5 = scanning, 1 = connecting
    public void ProgressBarVisibility(boolean isVisible, int state) {
        // STATE_SEARCHING only sets the message; STATE_CONNECTING also repaints the rows. Any
        // visible state shows the dialog, and false hides it.
        if (isVisible) {
            if (bluetoothProgressMsg == null) {
                bluetoothProgressMsg = findViewById(R.id.ABS_tvExplanation);
            }
            if (state == BleUtils.STATE_SEARCHING) {
                bluetoothProgressMsg.setText(R.string.ABS_Searching_for_the_device);
            } else if (state == BleUtils.STATE_CONNECTING) {
                // Resets every row to white before highlighting the selected one; getView returns
                // null for rows it has no view for, which are only logged.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    View mView = mAdapter.getView(i);
                    if (mView != null) {
                        mView.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                    } else {
                        Log.d(LOG_TAG, "Incorect item: " + i);
                    }
                }
                View mView = mAdapter.getView(selectedDeviceIdx);
                if (mView != null) {
                    mView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

                if (isPreviousDevice) {
                    bluetoothProgressMsg.setText(R.string.ABS_Connecting_to_the_last_device);
                } else {
                    bluetoothProgressMsg.setText(R.string.ABS_Connecting_to_the_device);
                }
            }
            llDialog.setVisibility(View.VISIBLE);
        } else {
            llDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles between starting and stopping a scan according to scanInProgress.
     */
    public void btnScan_Click(View view) {
        if(!scanInProgress) {
            StartScan();
        } else {
            StopScan();
        }
    }

       /**
        * Clears both lists before scanning, so indices start again at 0 and stay aligned with the
        * adapter.
        */
       private void StartScan() {
        discoveredDevices.clear();
        discoveredDevicesImages.clear();
        refreshRecyclerView();
        scanner.startScanning(getApplicationContext());
        ProgressBarVisibility(true, BleUtils.STATE_SEARCHING);
        btnScan.setText(R.string.ABS_StopScan);
        scanInProgress = true;
    }

    /**
     * Hides the dialog and resets the button text along with stopping the scanner.
     */
    private void StopScan() {
        scanner.stopScanning();
        ProgressBarVisibility(false, BleUtils.STATE_SEARCHING);
        btnScan.setText(R.string.ABS_StartScan);
        scanInProgress = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            Log.i(LOG_TAG,"onFocusedChanged");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        Log.d(LOG_TAG, "onResume");

        SharedPreferences localPreferences = getSharedPreferences(BleUtils.PREFERENCES_NAME,  MODE_PRIVATE);
        // Reloaded on every resume; null when nothing is stored, which turns off auto-connect in
        // the scan listener.
        lastDeviceAddress = localPreferences.getString(BleUtils.PREFERENCES_LAST_DEVICE_ADDRESS, null);

        // After the permission request, Android 12+ without BLUETOOTH_CONNECT returns here, and no
        // scan starts until a later resume.
        bleUtils.requestPermissions();
        // if pre API 31 or permissions exists
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The result only records a refusal. Scanning starts in the onResume that follows the
        // enable dialog; once declined, the prompt is not shown again by this screen, since the
        // resume that follows would bring it straight back.
        if(!bleUtils.isBtEnabled()) {
            // The result only records a refusal. Scanning starts in the onResume that follows the
            // enable dialog; once declined, the prompt is not shown again by this screen, since the
            // resume that follows would bring it straight back.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (!enableBtDeclined) startActivityForResult(enableBtIntent, ENABLE_BL_REQUEST_CODE);
        } else {
            // StopScan always clears scanInProgress, so the check below always passes and each
            // resume restarts the scan with empty lists.
            StopScan();
            if(!scanInProgress) {
                StartScan();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");
        // Any result other than RESULT_OK counts as declined, and an accepted request clears the
        // flag again.
        if (requestCode == ENABLE_BL_REQUEST_CODE) enableBtDeclined = resultCode != RESULT_OK;
        super.onActivityResult(requestCode, resultCode, data);
    }

}
