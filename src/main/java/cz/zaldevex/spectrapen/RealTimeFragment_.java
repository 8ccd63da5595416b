/*
 * Extends RealTimeFragment with AndroidAnnotations support. It keeps the view returned by
 * super.onCreateView so internalFindViewById can search it, and tells view-change listeners once
 * the view exists. It also holds a per-class bean map and reruns displayMeasurement and
 * refreshRecyclerView on the UI thread. Instances come from builder(), which hands its arguments
 * to a new fragment.
 */
package cz.zaldevex.spectrapen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RealTimeFragment_ extends RealTimeFragment
    implements BeanHolder, HasViews
{

    /**
     * Collects the view-change listeners registered while this fragment is being created, and is
     * notified in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made the current one during init_ and super.onCreate, so registrations
        // made then attach to this fragment; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is null before onCreateView and after onDestroyView, and then every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is cleared so that lookups after the view is destroyed return null instead of
        // stale children.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only after super.onViewCreated has run, so the views they look up
        // already exist.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RealTimeFragment_.FragmentBuilder_ builder() {
        return new RealTimeFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // This is an unchecked cast, and it returns null when no bean was stored for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void displayMeasurement() {
        // Queues the parent's displayMeasurement on the UI thread with no delay, so callers on a
        // worker thread can call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RealTimeFragment_.super.displayMeasurement();
            }

        }
        , 0L);
    }

    @Override
    public void refreshRecyclerView() {
        // Like displayMeasurement, this moves the parent's refresh onto the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RealTimeFragment_.super.refreshRecyclerView();
            }

        }
        , 0L);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder <RealTimeFragment_.FragmentBuilder_, RealTimeFragment>
    {


        @Override
        public RealTimeFragment build() {
            RealTimeFragment_ fragment_ = new RealTimeFragment_();
            // args is the bundle built up by FragmentBuilder and becomes the new fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
