/*
 * Lets the user run a dark calibration on the device through the application's Bluetooth service.
 * onCreate finds the views, registers a receiver on the application context and starts the
 * animated cover image. The start button toggles between StartDarkCalibration, which receives this
 * activity as the command observer, and StopDarkCalibration. While calibration runs,
 * "ACTION_DARK_UPDATE" broadcasts carry integration time, progress and visibility into
 * ProgressBarVisibility, and finished closes the screen after a successful result. The receiver is
 * unregistered in onDestroy, and the static active flag follows onCreate, onResume and onPause.
 */
package cz.zaldevex.spectrapen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cz.zaldevex.spectrapen.ble.BleUtils;

import java.util.Locale;

import si.inova.neatle.operation.Command;
import si.inova.neatle.operation.CommandObserver;
import si.inova.neatle.operation.CommandResult;

public class DarkCalibrationActivity extends AppCompatActivity implements CommandObserver {
    private final static String LOG_TAG = DarkCalibrationActivity.class.getCanonicalName();

    /**
     * Cover drawable started in onCreate and stopped when calibration begins.
     */
    private Drawable coverImageAnimator;
    private static ImageView coverImage;

    private MyApplication myApplication;
    /**
     * Flips on each start or stop click while connected and decides which of the two service calls
     * is made.
     */
    private boolean calibrationInProgress;

    Button btnStartCalibration;
    TextView tvMsg;
    TextView tvProgress;
    LinearLayout llDialog;
    ProgressBar pbCalibrating;

    static {
        /* enable the support library vector drawable */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Indicates whether the activity is active
     */
    public static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well as in onResume, so it reads true from creation on.
        active = true;

        setContentView(R.layout.activity_dark_calibration);
        btnStartCalibration = findViewById(R.id.DCA_btnStartCalibration);
        tvMsg = findViewById(R.id.DCA_tvMsg);
        tvProgress = findViewById(R.id.DCA_tvProgress);
        llDialog = findViewById(R.id.DCA_llDialog);
        pbCalibrating = findViewById(R.id.DCA_pbCalibrating);

        myApplication = (MyApplication) getApplication();
        // Registered on the application context, the same context onDestroy unregisters from; the
        // filter admits only "ACTION_DARK_UPDATE".
        ContextCompat.registerReceiver(this.getApplicationContext(),
                bluetoothLeServiceUpdateReceiver,makeGattUpdateIntentFilter(),ContextCompat.RECEIVER_EXPORTED);

        //START sensor cover setup ...
        final ImageView imgCover = this.findViewById(R.id.DCA_ivCover);

        try {
            imgCover.setImageResource(R.drawable.cover_sensor_anim);
            coverImageAnimator = imgCover.getDrawable();
            // Only an animatable drawable is started; any other resource stays a still image.
            if(coverImageAnimator instanceof Animatable)
            {
                ((Animatable) coverImageAnimator).start();
            }
        }
        catch (Exception ex)
        {
            // fallback to the static cover image
            Log.e(LOG_TAG, ex.toString());
            // If even the still image fails, the error is ignored and the view keeps whatever it
            // had.
            try {
                imgCover.setImageResource(R.drawable.cover_spm);
            }
            catch (Exception ignored) { }
        }
        //END sensor cover setup ...
        actionBar();
    }

    private void actionBar()
    {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Dark calibration");
        }
    }

    /**
     * The action name here must match the string checked in onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DARK_UPDATE");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            getApplicationContext().unregisterReceiver(bluetoothLeServiceUpdateReceiver);
        }catch (IllegalArgumentException ex){
            // Receiver not registered
        }
    }


    /**
     * Pops a fragment from the back stack first, and closes the activity only when the stack is
     * empty.
     */
    @Override
    public void onBackPressed() {
        // Get instance of the FragmentManager
        FragmentManager fm = getSupportFragmentManager();
        // Check to see if back button was pressed and there are fragments on the back stack
        if (fm.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in actionBar finishes the activity; any other item is not handled
        // here.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }


    public void btnStartCalibration_click(View view) {
        // Both start and stop require the service to be in STATE_READY; otherwise only a
        // no-connection toast is shown and calibrationInProgress stays unchanged.
        if(myApplication.bluetoothLeService.connectionState == BleUtils.STATE_READY)
        {
            if(calibrationInProgress == false)
            {
                calibrationInProgress = true;
                btnStartCalibration.setText(R.string.DCA_btnStopCalibration);
                // The activity is passed as the observer, so the service reports the outcome
                // through finished.
                myApplication.bluetoothLeService.StartDarkCalibration(this);

                // START manual SVG animation update
                if(coverImageAnimator != null)
                {
                    ((Animatable) coverImageAnimator).stop();
                }
                // After the animation is stopped, the cover is replaced by a still image.
                final ImageView coverImageView = this.findViewById(R.id.DCA_ivCover);
                try
                {
                    coverImageView.setImageResource(R.drawable.spectrapen_mini_5);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.toString());
                }
                // END manual SVG animation update

            }
            else
            {
                // Stopping resets the flag and the button text before asking the service to stop.
                calibrationInProgress = false;
                btnStartCalibration.setText(R.string.DCA_btnStartCalibration);
                myApplication.bluetoothLeService.StopDarkCalibration();
            }
        }
        else
        {
            myApplication.DisplayToastMessage(getString(R.string.NoConnection));
        }
    }


    /**
     * Shows or hides the progress dialog; for example fInttime 12.34 gives "Integration time:
     * 12.3ms", and Locale.US keeps the decimal point a dot.
     */
    public void ProgressBarVisibility(boolean bVisible, float fInttime, int progress)
    {
        if(bVisible)
        {
            llDialog.setVisibility(View.VISIBLE);
            tvMsg.setText("Integration time: " + String.format(Locale.US, "%.1fms", fInttime));
            tvMsg.setVisibility(View.VISIBLE);
            pbCalibrating.setProgress(progress);
        }
        else
        {
            // Hiding uses GONE for the dialog but INVISIBLE for the message, and leaves the
            // progress value as it was.
            llDialog.setVisibility(View.GONE);
            tvMsg.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * Is called when the dark calibration command has finished
     */
    @Override
    public void finished(Command command, CommandResult result) {
        // On success the screen closes; on failure it stays open with a toast.
        if (result.wasSuccessful()) {
            Toast.makeText(this, "Calibration was successfully finished", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, "Calibration failed", Toast.LENGTH_LONG).show();
        }
    }

    /*** BroadcastReceiver for receiving the data from the Spectrapen device
     * @brief Use broadcast to communicate from Service to UI
     *		  ACTION_DARK_UPDATE is the only action the UI is interested in
     *
     */
    private final BroadcastReceiver bluetoothLeServiceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.i(LOG_TAG, "Broadcast received: " + action);
            if (action.equals("ACTION_DARK_UPDATE")) {
                // Missing extras fall back to a time of 0, progress 0 and false, and false hides
                // the dialog.
                float inttime = intent.getFloatExtra("DARK_PROGRESS_INTTIME", 0.0f);
                int progress = intent.getIntExtra("DARK_PROGRESS_STATUS", 0);
                boolean bVisible = intent.getBooleanExtra("DARK_PROGRESS_VISIBILITY", false);
                ProgressBarVisibility(bVisible, inttime, progress);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the call and passes it to the base class.
        Log.d(LOG_TAG,"onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }
}
