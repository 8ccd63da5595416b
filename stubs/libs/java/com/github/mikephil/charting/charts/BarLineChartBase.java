// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A chart with x and y axes. The visible x range is the axis range (or the data's), cut to at
 * most the visible range maximum from the x moved to; settings for zooming and dragging are kept
 * only.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewX = -Float.MAX_VALUE;
    private boolean mDragEnabled = true, mScaleXEnabled = true, mScaleYEnabled = true, mPinchZoom;
    private boolean mDoubleTapToZoomEnabled = true, mDrawGridBackground = true, mDrawBorders;
    private float mMinScaleX = 1f, mMinScaleY = 1f;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** The only axis dependency is LEFT. */
    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mLeftAxisTransformer;
    }

    private static float orData(float axisValue, float dataValue) {
        return Float.isNaN(axisValue) ? dataValue : axisValue;
    }

    @Override
    public float getLowestVisibleX() {
        float min = orData(mXAxis.mAxisMinimum, mData.getXMin());
        float max = orData(mXAxis.mAxisMaximum, mData.getXMax());
        return Math.max(min, Math.min(mViewX, max - mVisibleXRangeMaximum));
    }

    @Override
    public float getHighestVisibleX() {
        return Math.min(orData(mXAxis.mAxisMaximum, mData.getXMax()), getLowestVisibleX() + mVisibleXRangeMaximum);
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
    }

    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    public void fitScreen() {
        mViewX = -Float.MAX_VALUE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isEmpty()) {
            float low = getLowestVisibleX();
            float yMin = orData(mAxisLeft.mAxisMinimum, mData.getYMin());
            float yMax = orData(mAxisLeft.mAxisMaximum, mData.getYMax());
            mLeftAxisTransformer.prepareMatrixValuePx(low, getHighestVisibleX() - low, yMax - yMin, yMin);
        }
        super.onDraw(canvas);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        mMinScaleX = scaleX;
        mMinScaleY = scaleY;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }
}
