/*
 * A MainActivity subclass that hooks the activity into the AndroidAnnotations runtime. During
 * onCreate it installs its own view-change notifier, so any listeners registered then attach to
 * this instance, and it notifies them each time a content view is set. It also keeps a
 * per-activity map of beans. Each screen-update method is posted to the UI thread through
 * UiThreadExecutor before the MainActivity implementation runs. IntentBuilder_ starts this
 * activity from either a Context or a support Fragment.
 */
package cz.zaldevex.spectrapen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cz.zaldevex.spectrapen.ble.BleUtils;
import cz.zaldevex.spectrapen.db.SpectrumData;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
  extends MainActivity
  implements BeanHolder, HasViews
{

  /**
   * Collects view-change listeners. Every setContentView overload notifies it, so view lookups run
   * only once a layout is attached.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Beans are keyed by their class. putBean with an existing class replaces the earlier instance,
   * and getBean returns null for a class that was never put.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is installed globally only around init_ and super.onCreate, and the previous
    // one is restored afterwards. This keeps registrations made during creation on this activity's
    // notifier and not on an outer one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the caller's expected view type is not verified here, so a mismatch fails
    // with ClassCastException where the result is used.
    return ((T) findViewById(id));
  }

  @Override
  public void setContentView(int layoutResID) {
    // Listeners are told only after the superclass has inflated the layout; the two overloads
    // below keep the same order.
    super.setContentView(layoutResID);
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

  public static MainActivity_.IntentBuilder_ intent(Context context) {
    return new MainActivity_.IntentBuilder_(context);
  }

  public static MainActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new MainActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public<T >T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  @Override
  public<T >void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void UpdateUnits(final String units) {
    // Posts to the UI thread with no delay and an empty task id. Every update method below follows
    // this same pattern, so they may be called from a background thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        // The qualified super call reaches the MainActivity method; a plain call would re-enter
        // this override and post again without end.
        MainActivity_.super.UpdateUnits(units);
      }
    }
    , 0);
  }

  @Override
  public void UpdateData(final SpectrumData newMeasurement) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.UpdateData(newMeasurement);
      }
    }
    , 0);
  }

  @Override
  public void UpdateTemperature(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.UpdateTemperature(intent);
      }
    }
    , 0);
  }

  @Override
  public void UpdateWarningStatus(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.UpdateWarningStatus(intent);
      }
    }
    , 0);
  }

  @Override
  public void UpdateCorrectionWarningStatus(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.UpdateCorrectionWarningStatus(intent);
      }
    }
    , 0);
  }

  @Override
  public void UpdateFilterWarningStatus(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.UpdateFilterWarningStatus(intent);
      }
    }
    , 0);
  }

  @Override
  public void UpdateInttimeWarningStatus(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.UpdateInttimeWarningStatus(intent);
      }
    }
    , 0);
  }

  @Override
  public void DisplayConnectionStatus(final int status, final boolean fromPenDisconnect) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.DisplayConnectionStatus(status, fromPenDisconnect);
      }
    }
    , 0);
  }

  @Override
  public void updateMeasurementButtons(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.updateMeasurementButtons(intent);
      }
    }
    , 0);
  }

  @Override
  public void indicateMeasurementStatusChanged(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.indicateMeasurementStatusChanged(intent);
      }
    }
    , 0);
  }

  @Override
  public void clearGraphData() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.clearGraphData();
      }
    }
    , 0);
  }

  @Override
  public void setGraphsNoData(final BleUtils.GRAPH_INFO gi) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MainActivity_.super.setGraphsNoData(gi);
      }
    }
    , 0);
  }

  /**
   * Empty: nothing has to be injected before super.onCreate runs.
   */
  private void init_(Bundle savedInstanceState) {
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
  {

    /**
     * Set only by the Fragment constructor; when present, startForResult goes through the fragment
     * so the result returns to it.
     */
    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, MainActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the context, so the fragment must already be attached when
      // the builder is made.
      super(fragment.getActivity(), MainActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tried in order: the fragment, then an Activity context with request code and options. A
      // non-activity context falls back to plain startActivity, and requestCode and lastOptions
      // are not passed on.
      if (fragmentSupport_!= null) {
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
