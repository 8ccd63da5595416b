// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;

/**
 * Passes the chart's gestures on to its gesture listener: taps, long presses, drags, flings and
 * pinches. A single tap first highlights the value nearest to it.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture { }

    private final Chart<?> mChart;
    private final OnChartGestureListener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    /** The event being handled, which a pinch is reported with. */
    private MotionEvent mEvent;

    public ChartTouchListener(Chart<?> chart, OnChartGestureListener listener) {
        mChart = chart;
        mListener = listener;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
        mScaleGestureDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mEvent = event;
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mChart.highlightValue(mChart.getHighlightByTouchPoint(e.getX(), e.getY()));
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

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mListener.onChartTranslate(e2, -distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mListener.onChartFling(e1, e2, velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mListener.onChartScale(mEvent, detector.getScaleFactor(), detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
