/*
 * Hosts the settings screen. onCreate copies the bound pen's user device name into the default
 * shared preferences, inflates the layout with a toolbar, and registers a receiver for four
 * setting-update actions. It then shows MainSettingFragment in the content container. The receiver
 * turns each broadcast's extras into a call on myApplication.bluetoothLeService.mySpectraPen, so a
 * changed setting reaches the device while the service is bound. The public static active flag is
 * set true in onResume and false in onPause, and onDestroy unregisters the receiver from the
 * application context.
 */
package cz.zaldevex.spectrapen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.zaldevex.spectrapen.other.MyUtils;

public class MySettingActivity extends AppCompatActivity {
    /**
     * The fully qualified class name is used as the log tag.
     */
    private final static String LOG_TAG = MySettingActivity.class.getName();
    /**
     * Stays null until onCreate, which is why every receiver branch checks it before use.
     */
    private MyApplication myApplication = null;
    /**
     * Static, so one value is shared by all instances of this activity; it starts true before any
     * instance has resumed.
     */
    public static boolean active = true;

    /**
     * These four action strings must match the ones compared in settings_broadcast_receiver,
     * because a broadcast with any other action is never delivered to it.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CORRECTION_UPDATE");
        intentFilter.addAction("UNITS_UPDATE");
        intentFilter.addAction("AVERAGING_UPDATE");
        intentFilter.addAction("INTTIME_UPDATE");
        return intentFilter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApplication = (MyApplication)getApplication();

        // The device name is written to the default preferences before the settings fragment is
        // attached. commit() writes synchronously, so the value is stored by the time
        // MainSettingFragment is created below. Before the service is bound, the stored name stays.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        if (myApplication.bluetoothLeService != null)
            editor.putString(getString(R.string.devname_text_key), myApplication.bluetoothLeService.mySpectraPen.getUserDeviceName());
        editor.commit();

        setContentView(R.layout.setting_layout);
        Toolbar toolbar = (Toolbar)findViewById(R.id.SETTING_toolbar);
        setSupportActionBar(toolbar);
        actionBar();

        // The receiver is registered before the fragment transaction, so it is in place before the
        // fragment exists to send updates; RECEIVER_NOT_EXPORTED keeps other apps from delivering
        // these actions to it.
        ContextCompat.registerReceiver(getApplicationContext(), settings_broadcast_receiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        // This uses the platform fragment manager, not the support one; replace drops anything
        // already in SETTING_content, so a recreated activity ends up with one fresh fragment.
        getFragmentManager().beginTransaction().replace(R.id.SETTING_content, new MainSettingFragment()).commit();
    }

    private void actionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is a fixed literal, not a string resource.
            actionBar.setTitle("Settings");
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(LOG_TAG, "onBackPressed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that case is swallowed here so onDestroy always reaches the log line.
        try {
            // the receiver was registered on the application context
            getApplicationContext().unregisterReceiver(settings_broadcast_receiver );
        } catch (java.lang.IllegalArgumentException e) { }
        Log.i(LOG_TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume");
        active = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.v(LOG_TAG, "onUserLeaveHint");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow enabled in actionBar() is handled, and it closes the screen; any other
        // item returns false and goes on to default handling.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards each settings change to mySpectraPen. Every branch checks myApplication first,
     * because it is only set in onCreate, and its service, which is null until bound; the service
     * reads the stored settings again when it connects.
     */
    private final BroadcastReceiver settings_broadcast_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Log.i(LOG_TAG, "Broadcast received: " + action);

            if("CORRECTION_UPDATE".equals(action)) {
                if(null != myApplication && null != myApplication.bluetoothLeService) {
                    // With no extra, the correction defaults to 1.
                    float correction_value = intent.getFloatExtra("CORRECTION_VALUE", 1);
                    myApplication.bluetoothLeService.mySpectraPen.changeCorrection(correction_value);
                }
            } else if("UNITS_UPDATE".equals(action)) {
                if(null != myApplication && null != myApplication.bluetoothLeService) {
                    String data = intent.getStringExtra("UNITS_VALUE");
                    // The received title is matched by position in pref_units_titles: index 0
                    // selects IRR_u, 1 selects IRR and 2 selects PFD. A title that matches none of
                    // them also falls back to IRR_u.
                    String units_titles[] = getResources().getStringArray(R.array.pref_units_titles);
                    Log.d(LOG_TAG, "Units updated: " + data);
                    if (data.equals(units_titles[0])) {
                        myApplication.bluetoothLeService.mySpectraPen.setChart_units(MyUtils.ChartUnits.IRR_u);
                    } else if (data.equals(units_titles[1])) {
                        myApplication.bluetoothLeService.mySpectraPen.setChart_units(MyUtils.ChartUnits.IRR);
                    } else if (data.equals(units_titles[2])) {
                        myApplication.bluetoothLeService.mySpectraPen.setChart_units(MyUtils.ChartUnits.PFD);
                    } else {
                        myApplication.bluetoothLeService.mySpectraPen.setChart_units(MyUtils.ChartUnits.IRR_u);
                    }
                }

            } else if("AVERAGING_UPDATE".equals(action)) {
                // These extras are read and logged before the null check, so they are logged even
                // when no service is bound. Missing extras give a value of 1 and a status of
                // false.
                float averaging_val = intent.getFloatExtra("AVERAGING_VALUE", 1);
                boolean avergaing_state = intent.getBooleanExtra("AVERAGING_STATUS", false);
                Log.d(LOG_TAG, "Filter updated: " + averaging_val);
                if(null != myApplication && null != myApplication.bluetoothLeService) {
                    myApplication.bluetoothLeService.mySpectraPen.changeFilter(averaging_val, avergaing_state);
                }
            }else if("INTTIME_UPDATE".equals(action)) {
                // A missing value defaults to 100, which the log prints as milliseconds, and a
                // missing status defaults to false.
                float inttime_val = intent.getFloatExtra("INTTIME_VALUE", 100);
                boolean inttime_state = intent.getBooleanExtra("INTTIME_STATUS", false);
                Log.d(LOG_TAG, "Inttime updated: " + inttime_val + "ms");
                if(null != myApplication && null != myApplication.bluetoothLeService) {
                    myApplication.bluetoothLeService.mySpectraPen.changeInttime(inttime_val, inttime_state);
                }
            } else {
                Log.d(LOG_TAG, "Unknown broadcast");
            }

        }
    }; //settings_broadcast_receiver
}
