/*
 * Receives the Bluetooth LE service's broadcasts through one receiver on the application context
 * and routes each action to an update method that changes the toolbar labels, the warning icons or
 * the three pager pages. The pages are built once, by showPages, after
 * myApplication.bluetoothLeService is set. PagesAdapter.instantiateItem then keeps a reference to
 * each page. Every call into a page is guarded by hasView, so updates that come before or after a
 * page's view exists are dropped. The connection state sets the pages' no-data texts, asks the
 * service to restore itself once ready, and opens the scan screen on a disconnect the menu did not
 * request. Menu actions other than connect run only while the service is bound.
 */
package cz.zaldevex.spectrapen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.zaldevex.spectrapen.ble.BleUtils;
import cz.zaldevex.spectrapen.ble.BluetoothLeService;
import cz.zaldevex.spectrapen.ble.StoredMeasurement;
import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.MeasuredValues;
import cz.zaldevex.spectrapen.other.MyImageView;
import cz.zaldevex.spectrapen.other.MyUtils;
import cz.zaldevex.spectrapen.other.PSI_Colors;
import cz.zaldevex.spectrapen.other.SpectraPenDataFormatter;
import cz.zaldevex.spectrapen.other.ZoomOutPageTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Main screen: the spectrum, light meter and colour pages, the connection state, the temperature
 * and the warning icons. Everything it shows comes from the service's broadcasts. Start
 * MainActivity_, which runs the update methods on the main thread.
 */
public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = MainActivity.class.getName();
    /**
     * The request code that MyUtils.requestPermissionWriteExternalPermission asks with.
     */
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 12346;

    private MyApplication myApplication;
    /**
     * Set only in PagesAdapter.instantiateItem, so each is null until the pager first builds that
     * page, and callers check them with hasView.
     */
    private RealTimeFragment realTimeFragment;
    private MeterFragment meterFragment;
    private ColorFragment colorFragment;
    private TextView tvConnectionState, tvTemperature;
    private MyImageView ivNotDarkCalibrated, ivCorrection, ivFilter, ivInttime;
    private ViewPager viewPager;
    /**
     * Set by the menu's disconnect, so that this disconnect does not open the scan screen.
     */
    private boolean userDisconnect = false;
    /**
     * The last spectrum state other than "stopped".
     */
    private int spectrumState = R.string.SpectrumOptimal;

    /**
     * Dispatches on the intent action; an action outside the switch is ignored, and
     * serviceUpdateIntentFilter registers exactly the eleven handled here.
     */
    private final BroadcastReceiver serviceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast comes from the service, so by now it is bound.
            showPages();
            switch (intent.getAction()) {
                case BleUtils.ACTION_CONNECTION_STATE:
                    int state = intent.getIntExtra(BleUtils.CONNECTION_STATE, BleUtils.STATE_UNDEFINED);
                    // The second argument is true unless the menu's disconnect set userDisconnect,
                    // so only a drop the user did not ask for reaches the scan screen.
                    DisplayConnectionStatus(state, !userDisconnect);
                    // The flag survives the DISCONNECTED broadcast it caused and is cleared by the
                    // next other state, for example CONNECTING after a new scan, so a later drop
                    // counts as from the pen again.
                    if (state != BleUtils.STATE_DISCONNECTED) {
                        userDisconnect = false;
                    }
                    break;
                case BleUtils.ACTION_DATA_UPDATE:
                    // The spectrum arrives wrapped by Parceler and is unwrapped back to
                    // SpectrumData before the pages get it.
                    UpdateData(Parcels.unwrap(intent.getParcelableExtra(BleUtils.DATA_UPDATE)));
                    break;
                case BleUtils.ACTION_TEMPERATURE_UPDATE:
                    UpdateTemperature(intent);
                    break;
                case BleUtils.ACTION_DARK_CALIBRATION_UPDATE:
                    UpdateWarningStatus(intent);
                    break;
                case BleUtils.CORRECTION_UPDATE:
                    UpdateCorrectionWarningStatus(intent);
                    break;
                case BleUtils.FILTER_UPDATE:
                    UpdateFilterWarningStatus(intent);
                    break;
                case BleUtils.INTTIME_UPDATE:
                    UpdateInttimeWarningStatus(intent);
                    break;
                case BleUtils.UNITS_UPDATE:
                    UpdateUnits(intent.getStringExtra(BleUtils.UNITS_VALUE));
                    break;
                case BleUtils.ACTION_MEASURTEMENT_STATUS_UPDATE:
                    updateMeasurementButtons(intent);
                    break;
                case BleUtils.ACTION_SPECTRUM_STATUS_CHANGED:
                    indicateMeasurementStatusChanged(intent);
                    break;
                case BleUtils.ACTION_ADD_MEASUREMENT:
                    // Copied only while the spectrum page has its view, since addMeasurement
                    // notifies the list adapter that onCreateView makes.
                    if (hasView(realTimeFragment)) {
                        realTimeFragment.addMeasurement();
                    }
                    break;
            }
        }
    };

    /**
     * Lists the same eleven actions the receiver's switch handles; an action added to one must be
     * added to the other, or it is either never received or received and ignored.
     */
    private static IntentFilter serviceUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        for (String action : new String[]{BleUtils.ACTION_CONNECTION_STATE, BleUtils.ACTION_DATA_UPDATE,
                BleUtils.ACTION_TEMPERATURE_UPDATE, BleUtils.ACTION_DARK_CALIBRATION_UPDATE,
                BleUtils.CORRECTION_UPDATE, BleUtils.FILTER_UPDATE, BleUtils.INTTIME_UPDATE, BleUtils.UNITS_UPDATE,
                BleUtils.ACTION_MEASURTEMENT_STATUS_UPDATE, BleUtils.ACTION_SPECTRUM_STATUS_CHANGED,
                BleUtils.ACTION_ADD_MEASUREMENT}) {
            intentFilter.addAction(action);
        }
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myApplication = (MyApplication) getApplication();

        Toolbar toolbar = findViewById(R.id.MA_toolbar);
        setSupportActionBar(toolbar);
        tvConnectionState = findViewById(R.id.MA_tvConnectionState);
        tvTemperature = findViewById(R.id.MA_tvTemperature);
        ivNotDarkCalibrated = findViewById(R.id.MA_ivNotDarkCalibrated);
        ivCorrection = findViewById(R.id.MA_ivCorrection);
        ivFilter = findViewById(R.id.MA_ivFilter);
        ivInttime = findViewById(R.id.MA_ivInttime);

        viewPager = findViewById(R.id.MA_viewPager);
        // All three pages stay alive, since every spectrum feeds them all.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // After a re-creation with the service already bound, the pages are built now; otherwise
        // the first broadcast builds them.
        if (myApplication.bluetoothLeService != null) {
            showPages();
        }

        // Registered on the application context, so onDestroy unregisters it there.
        ContextCompat.registerReceiver(getApplicationContext(), serviceUpdateReceiver, serviceUpdateIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Back on the main screen, a measurement that the service has in progress is restored: a dark
     * calibration ends with the pen stopped, and a new fixed integration time applies from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (myApplication.bluetoothLeService != null && myApplication.bluetoothLeService.isMeasurementInProgress()) {
            myApplication.bluetoothLeService.MeasurementStatusChange(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(serviceUpdateReceiver);
    }

    /**
     * The pages are made once the service is bound: the colour page draws its CIE outline only
     * when it finds the service at its creation.
     */
    private void showPages() {
        // The adapter check lets every broadcast call this cheaply; only the first call builds the
        // pages and copies the service's state.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
            // A re-created screen shows what the service holds, without starting the pen again.
            BluetoothLeService service = myApplication.bluetoothLeService;
            tvConnectionState.setText(stateName(service.connectionState));
            // Only a ready pen shows its temperature here; in other states the label is left as it
            // is.
            if (service.connectionState == BleUtils.STATE_READY) {
                tvTemperature.setText(getString(R.string.MA_temperature, service.mySpectraPen.temperature));
            }
        }
    }

    /**
     * The pages: spectrum, light meter and colour. The fragment manager brings back the pages of
     * a re-created activity, so the references are taken from instantiateItem.
     */
    private class PagesAdapter extends FragmentPagerAdapter {
        /**
         * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps the off-screen pages started but resumes
         * only the visible one.
         */
        PagesAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the spectrum, 1 the light meter, and any other position, which
            // getCount limits to 2, the colour page.
            switch (position) {
                case 0:
                    return RealTimeFragment_.builder().build();
                case 1:
                    return MeterFragment.newInstance();
                default:
                    return ColorFragment.newInstance();
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass returns the fragment the manager already holds for this position and
            // calls getItem only when there is none, so the fields must be set here rather than in
            // getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof RealTimeFragment) {
                realTimeFragment = (RealTimeFragment) fragment;
                // A page brought back with its view is labelled at once; a new one by RestoreAfterConnect.
                UpdateUnits(PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .getString(getString(R.string.units_list_key), getString(R.string.units_default)));
            } else if (fragment instanceof MeterFragment) {
                meterFragment = (MeterFragment) fragment;
            } else {
                colorFragment = (ColorFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * A fragment exists before onCreateView and after onDestroyView, and its widgets are set only
     * while it has a view, so every call into a page is guarded by this.
     */
    private static boolean hasView(Fragment fragment) {
        return fragment != null && fragment.getView() != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Connecting needs no bound service, so it is handled before the null check.
        if (id == R.id.MA_menuConnect) {
            BluetoothSettingsActivity_.intent(this).start();
            return true;
        }
        // The other screens read the service, which is null until it is bound.
        BluetoothLeService service = myApplication.bluetoothLeService;
        if (service == null) {
            return false;
        }
        if (id == R.id.MA_menuSettings) {
            startActivity(new Intent(this, MySettingActivity.class));
        } else if (id == R.id.MA_menuDarkCalibration) {
            startActivity(new Intent(this, DarkCalibrationActivity.class));
        } else if (id == R.id.MA_menuDeviceInfo) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.MA_menuExport) {
            // Without the permission, export runs later from onRequestPermissionsResult if the
            // user grants it.
            if (MyUtils.checkWriteExternalPermission(this)) {
                exportMeasurements();
            } else {
                MyUtils.requestPermissionWriteExternalPermission(this);
            }
        } else if (id == R.id.MA_menuDisconnect) {
            // Set before the call, so the DISCONNECTED state that follows sees the flag and the
            // scan screen is not opened.
            userDisconnect = true;
            service.StopAndDisconnect();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] decides; an empty array, as from a cancelled request, exports
        // nothing.
        if (requestCode == WRITE_EXTERNAL_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            exportMeasurements();
        }
    }

    /**
     * Writes the stored measurements and the device info to a new file and names it in a toast.
     */
    private void exportMeasurements() {
        // The millisecond timestamp in the name gives each export its own file in the app's
        // documents directory.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "SpectraPen_" + System.currentTimeMillis() + ".spd");
        // Any exception from building or writing the file is logged and shown as the failure
        // toast, and the screen carries on.
        try {
            new SpectraPenDataFormatter(file, myApplication.bluetoothLeService.mySpectraPen)
                    .WriteMeasurements(realTimeFragment.storedMeasurements);
            myApplication.DisplayToastMessage(getString(R.string.MA_exported, file.getAbsolutePath()));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Export failed", e);
            myApplication.DisplayToastMessage(getString(R.string.MA_exportFailed));
        }
    }

    public void UpdateUnits(String units) {
        // Does nothing until both the service and the spectrum page's view exist; the service
        // turns the preference string into chart units and supplies its light meter correction.
        if (myApplication.bluetoothLeService != null && hasView(realTimeFragment)) {
            realTimeFragment.updateUnits(myApplication.bluetoothLeService.stringToUnits(units), units,
                    myApplication.bluetoothLeService.lightmeter_correction);
        }
    }

    /**
     * Feeds a new spectrum to the three pages.
     */
    public void UpdateData(SpectrumData newMeasurement) {
        BluetoothLeService service = myApplication.bluetoothLeService;
        // A spectrum reaching the screen before the service is set is dropped.
        if (service == null) {
            return;
        }
        if (hasView(realTimeFragment)) {
            realTimeFragment.setCurrentMeasurement(newMeasurement);
        }
        if (hasView(meterFragment)) {
            // The light meter takes its range from the wavelengths, which the first spectrum brings.
            if (meterFragment.light_corrections == null) meterFragment.initLightMeter();
            List<MeasuredValues> values = new ArrayList<>();
            // Irradiance and photon flux use the page's own corrections, illuminance the
            // service's; the formats give one, one and zero decimals.
            values.add(new MeasuredValues(newMeasurement.getIrradiance(meterFragment.light_corrections), "%.1f", null));
            values.add(new MeasuredValues(newMeasurement.getPhotonFlux(meterFragment.light_corrections), "%.1f", null));
            values.add(new MeasuredValues(newMeasurement.getIlluminance(service.lightmeter_correction), "%.0f", null));
            meterFragment.setValues(values);
        }
        // The colour page is fed only once the pen has supplied xyz_CIE, which getCIE needs.
        if (hasView(colorFragment) && service.mySpectraPen.xyz_CIE != null) {
            // getCIE gives the pair x at index 0 and y at index 1; getCCT takes that pair, and
            // series 0 of the colour page is the current point.
            ArrayList<Float> xy = newMeasurement.getCIE(service.mySpectraPen.xyz_CIE);
            List<MeasuredValues> values = new ArrayList<>();
            values.add(new MeasuredValues(newMeasurement.getCCT(xy), "%.0f", null));
            colorFragment.setValues(values);
            colorFragment.setXY(0, xy.get(0), xy.get(1));
            showColorData();
        }
    }

    /**
     * Draws the current point and the point of every visible stored measurement on the colour
     * page.
     */
    public void showColorData() {
        // Needs both views and a current spectrum, since the current point is always drawn.
        if (!hasView(colorFragment) || !hasView(realTimeFragment)
                || realTimeFragment.storedMeasurements.currentMeasurement.measurement == null) {
            return;
        }
        // initGraph hides the spectrum state banner, which must stay as the last state change left it.
        View banner = colorFragment.getView().findViewById(R.id.FCM_inttime_optimizing);
        int bannerVisibility = banner.getVisibility();
        colorFragment.initGraph();
        banner.setVisibility(bannerVisibility);
        // Stored points come first in list order, hidden ones skipped, and the current point last
        // in the main colour with the true flag.
        for (StoredMeasurement stored : realTimeFragment.storedMeasurements.storedMeasurements) {
            if (stored.legend.isVisible()) {
                colorFragment.addDataEntry(stored.measurement.getCIE(), stored.legend.getLineColor(), stored.legend.getTitle(), false);
            }
        }
        SpectrumData current = realTimeFragment.storedMeasurements.currentMeasurement.measurement;
        colorFragment.addDataEntry(current.getCIE(), PSI_Colors.MAIN_GRAPH_COLOR[0], current.getName(), true);
        colorFragment.showData();
    }

    public void UpdateTemperature(Intent intent) {
        // A missing extra shows as 0.
        tvTemperature.setText(getString(R.string.MA_temperature, intent.getFloatExtra(BleUtils.TEMPERATURE_UPDATE, 0f)));
    }

    public void UpdateWarningStatus(Intent intent) {
        // The icon shows when the pen is not dark-calibrated; a missing extra counts as not
        // calibrated, so the icon shows.
        ivNotDarkCalibrated.setVisible(!intent.getBooleanExtra(BleUtils.DARK_CALIBRATION_STATUS, false));
    }

    public void UpdateCorrectionWarningStatus(Intent intent) {
        // Each warning icon shows exactly when its flag is true; a missing extra hides it.
        ivCorrection.setVisible(intent.getBooleanExtra(BleUtils.CORRECTION_STATUS, false));
    }

    public void UpdateFilterWarningStatus(Intent intent) {
        ivFilter.setVisible(intent.getBooleanExtra(BleUtils.FILTER_STATUS, false));
    }

    public void UpdateInttimeWarningStatus(Intent intent) {
        ivInttime.setVisible(intent.getBooleanExtra(BleUtils.INTTIME_STATUS, false));
    }

    /**
     * Shows the state by its name. A ready pen (4) is started; a disconnect that the user did not
     * ask for opens the scan screen, unless that screen is already in front.
     */
    public void DisplayConnectionStatus(int status, boolean fromPenDisconnect) {
        tvConnectionState.setText(stateName(status));
        switch (status) {
            case BleUtils.STATE_DISCONNECTED:
                // The data is cleared first, so the emptied charts show the disconnected text.
                clearGraphData();
                setGraphsNoData(BleUtils.GRAPH_INFO.DISCONNECTED);
                // The check reads the flag "active" from the preferences named after the scan
                // screen's class; a missing flag counts as not in front.
                if (fromPenDisconnect && !getSharedPreferences(BluetoothSettingsActivity_.class.getName(), MODE_PRIVATE)
                        .getBoolean("active", false)) {
                    BluetoothSettingsActivity_.intent(this).start();
                }
                break;
            case BleUtils.STATE_CONNECTING:
                setGraphsNoData(BleUtils.GRAPH_INFO.CONNECTING);
                break;
            case BleUtils.STATE_READY:
                setGraphsNoData(BleUtils.GRAPH_INFO.MEASURING);
                if (myApplication.bluetoothLeService != null) {
                    myApplication.bluetoothLeService.RestoreAfterConnect();
                }
                break;
        }
    }

    /**
     * Guards the index: a status of -1, or one equal to the length of STATE_NAMES, gives
     * STATE_UNKNOWN instead of an exception.
     */
    private static String stateName(int status) {
        return status >= 0 && status < BleUtils.STATE_NAMES.length ? BleUtils.STATE_NAMES[status] : BleUtils.STATE_UNKNOWN;
    }

    public void updateMeasurementButtons(Intent intent) {
        int status = intent.getIntExtra(BleUtils.MEASUREMENT_STATUS_CHANGED, 0);
        if (hasView(realTimeFragment)) realTimeFragment.update_measurement_button(status);
        if (hasView(meterFragment)) meterFragment.update_measurement_button(status);
        // Each page with a view gets the status; a page without one is skipped.
        if (hasView(colorFragment)) colorFragment.update_measurement_button(status);
        // The service announces no spectrum state when a paused measurement runs again, so the
        // banners leave "stopped" for the state the spectrum was in.
        if (status == BleUtils.MEASUREMENT_STATUS_INFO.RUN.getStatusMsg()) showSpectrumState(spectrumState);
    }

    public void indicateMeasurementStatusChanged(Intent intent) {
        int msgId = intent.getIntExtra(BleUtils.SPECTRUM_STATUS_CHANGED, 0);
        // "Stopped" is shown but not remembered, so spectrumState keeps the last other state:
        // Optimal, then Stopped, then a RUN status shows Optimal again.
        if (msgId != R.string.SpectrumStopped) spectrumState = msgId;
        showSpectrumState(msgId);
    }

    private void showSpectrumState(int msgId) {
        // Each page with a view shows or hides its own banner for the message.
        if (hasView(realTimeFragment)) realTimeFragment.indicateIntegrationTimeOptimizing(msgId);
        if (hasView(meterFragment)) meterFragment.indicateIntegrationTimeOptimizing(msgId);
        if (hasView(colorFragment)) colorFragment.indicateIntegrationTimeOptimizing(msgId);
    }

    public void clearGraphData() {
        // Pages built later start empty of their own accord, so only pages with views need
        // clearing.
        if (hasView(realTimeFragment)) realTimeFragment.clearGraph();
        if (hasView(meterFragment)) meterFragment.clearGraph();
        if (hasView(colorFragment)) colorFragment.clearGraph();
    }

    public void setGraphsNoData(BleUtils.GRAPH_INFO gi) {
        // A page built later keeps its own initial text until the next state change reaches it.
        if (hasView(realTimeFragment)) realTimeFragment.setNoDataText(gi);
        if (hasView(meterFragment)) meterFragment.setNoDataText(gi);
        if (hasView(colorFragment)) colorFragment.setNoDataText(gi);
    }
}
