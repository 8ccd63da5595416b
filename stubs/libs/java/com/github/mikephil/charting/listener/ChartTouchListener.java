// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Passes single taps, double taps and long presses on to the chart's gesture listener. */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener {

    public enum ChartGesture { }

    private final OnChartGestureListener mListener;

    public ChartTouchListener(OnChartGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mListener.onChartSingleTapped(e);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mListener.onChartDoubleTapped(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mListener.onChartLongPressed(e);
    }
}
