/*
 * Extends BluetoothSettingsActivity with view binding, state saving, main-thread dispatch and a
 * launch-intent builder. In onCreate it installs its own view-change notifier, registers itself as
 * the listener and restores saved fields, all before the parent's onCreate runs. Each
 * setContentView overload then notifies that listener, which looks up the scan button, dialog
 * layout, progress bar, device list and text views by id and hooks the button to btnScan_Click.
 * refreshRecyclerView and ProgressBarVisibility re-dispatch the parent's implementation through
 * UiThreadExecutor.
 */
package cz.zaldevex.spectrapen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothSettingsActivity_ extends BluetoothSettingsActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // activity's notifier is swapped in first and the previous one is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring before super.onCreate lets the parent's setup see scanInProgress and the
        // discovered device lists from the saved bundle.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notify comes after the parent has set the content, so the id lookups in
        // onViewChanged can find views in the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        @SuppressWarnings("unchecked")
        final T result = (T) beans_.get(clazz);
        return result;
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout has no view with that id; only btnScan is
        // null-checked before use.
        btnScan = hasViews.internalFindViewById(R.id.ABS_btnScan);
        llDialog = hasViews.internalFindViewById(R.id.ABS_llDialog);
        pbScan = hasViews.internalFindViewById(R.id.ABS_pbScanning);
        rvDevices = hasViews.internalFindViewById(R.id.ABS_rvDevices);
        tvExplanation = hasViews.internalFindViewById(R.id.ABS_tvExplanation);
        tvNoDevicesFound = hasViews.internalFindViewById(R.id.ABS_tvNoDevicesFound);
        if (btnScan != null) {
            btnScan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BluetoothSettingsActivity_.this.btnScan_Click(view);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys must match those read in restoreSavedInstanceState_.
        bundle_.putBoolean("scanInProgress", scanInProgress);
        bundle_.putParcelableArrayList("discoveredDevices", discoveredDevices);
        bundle_.putStringArrayList("discoveredDevicesImages", discoveredDevicesImages);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start with no saved bundle keeps the fields' initial values.
        if (savedInstanceState == null) {
            return;
        }
        // Bundle.getBoolean returns false for a missing key, and the list getters return null.
        scanInProgress = savedInstanceState.getBoolean("scanInProgress");
        discoveredDevices = savedInstanceState.getParcelableArrayList("discoveredDevices");
        discoveredDevicesImages = savedInstanceState.getStringArrayList("discoveredDevicesImages");
    }

    @Override
    public void refreshRecyclerView() {
        // The parent's work is handed to UiThreadExecutor with no delay, so callers need not be on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BluetoothSettingsActivity_.super.refreshRecyclerView();
            }
        }, 0L);
    }

    @Override
    public void ProgressBarVisibility(final boolean visible, final int status) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BluetoothSettingsActivity_.super.ProgressBarVisibility(visible, status);
            }
        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BluetoothSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Launching uses the fragment's host activity; the fragment itself is kept so results
            // come back to it.
            super(fragment.getActivity(), BluetoothSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment builder delivers the result to the fragment, and an Activity context goes
            // through ActivityCompat with any options set; any other context uses plain
            // startActivity, so the request code is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
