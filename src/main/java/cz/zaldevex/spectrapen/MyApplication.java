/*
 * Holds the app-wide Bluetooth service reference, binding the service when the process starts and
 * clearing the reference on disconnect, so callers must expect null. Each start also clears stored
 * measurements and marks the Bluetooth settings screen inactive. A single reused toast reference
 * keeps messages replacing one another.
 */
package cz.zaldevex.spectrapen;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cz.zaldevex.spectrapen.ble.BluetoothLeService;

public class MyApplication extends Application {
    private final String LOG_TAG = MyApplication.class.getName();
    public BluetoothLeService bluetoothLeService = null;
    private Toast toastMessage;

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(LOG_TAG, "BluetoothLeService started");
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // Right after binding, the service is told to stop and disconnect, so every process
            // starts with no active connection or measurement.
            bluetoothLeService.StopAndDisconnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(LOG_TAG, "onServiceDisconnected");
            bluetoothLeService = null;

        }
    };

    public void DisplayToastMessage(String message){
        if (toastMessage != null)
            toastMessage.cancel();
        toastMessage = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT);
        toastMessage.show();
    }

    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "App onCreate");
        setTheme(R.style.AppTheme_Splash);
        super.onCreate();

        // clear old data
        SharedPreferences settings =  getSharedPreferences("RealTimeFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("storedMeasurements");
        editor.apply();

        settings =  getSharedPreferences(BluetoothSettingsActivity_.class.getName(), Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("active", false);
        editor.apply();

        Intent bleIntent = new Intent(this,BluetoothLeService.class);
        bindService(bleIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i(LOG_TAG, "App onTerminate");
        // The binding made in onCreate is released here; Android calls onTerminate only in
        // emulated environments.
        unbindService(serviceConnection);
    }
}
