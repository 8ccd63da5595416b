// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart with x and y axes. The visible x range is the axis range (or the data's), cut to at
 * most the visible range maximum from the x moved to; settings for zooming and dragging are kept
 * only. Enabled axes draw a few labels; the marker is drawn at the highlighted value.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {
    private static final int AXIS_LABEL_COUNT = 5;
    private final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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

    private float getYMin() {
        return orData(mAxisLeft.mAxisMinimum, mData.getYMin());
    }

    private float getYMax() {
        return orData(mAxisLeft.mAxisMaximum, mData.getYMax());
    }

    /** Maps the visible x range and the y range onto the content. */
    private void prepareMatrix() {
        float low = getLowestVisibleX();
        mLeftAxisTransformer.prepareMatrixValuePx(low, getHighestVisibleX() - low, getYMax() - getYMin(), getYMin());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        prepareMatrix();
        super.onDraw(canvas);
        drawAxisLabels(canvas, mXAxis, getLowestVisibleX(), getHighestVisibleX(), true);
        drawAxisLabels(canvas, mAxisLeft, getYMin(), getYMax(), false);
        drawMarker(canvas);
    }

    /** Labels at evenly spaced values inside min..max, text from the axis's formatter: x along the bottom, y along the left. */
    private void drawAxisLabels(Canvas canvas, AxisBase axis, float min, float max, boolean horizontal) {
        if (!axis.isEnabled()) return;
        RectF content = mViewPortHandler.getContentRect();
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        mAxisLabelPaint.setTextAlign(horizontal ? Paint.Align.CENTER : Paint.Align.LEFT);
        for (int i = 0; i < AXIS_LABEL_COUNT; i++) {
            float value = min + (i + 0.5f) * (max - min) / AXIS_LABEL_COUNT;
            float[] pt = {value, value};
            mLeftAxisTransformer.pointValuesToPixel(pt);
            String label = axis.getValueFormatter().getAxisLabel(value, axis);
            if (horizontal) canvas.drawText(label, pt[0], content.bottom - mAxisLabelPaint.descent(), mAxisLabelPaint);
            else canvas.drawText(label, content.left, pt[1], mAxisLabelPaint);
        }
    }

    /** The marker at the highlighted value, while markers are on: the entry of its set nearest to its x. */
    private void drawMarker(Canvas canvas) {
        MarkerView marker = getMarker();
        if (marker == null || !isDrawMarkersEnabled() || mHighlight == null) return;
        IDataSet<Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        Entry e = set == null ? null : set.getEntryForXValue(mHighlight.getX());
        if (e == null) return;
        float[] pos = {e.getX(), e.getY()};
        mLeftAxisTransformer.pointValuesToPixel(pos);
        marker.refreshContent(e, mHighlight);
        marker.draw(canvas, pos[0], pos[1]);
    }

    /** In each set that may be highlighted, the entry nearest to the touched x; of those, the nearest to the touched y. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (isEmpty()) return null;
        prepareMatrix();
        float[] touched = {x, y};
        mLeftAxisTransformer.pixelsToValue(touched);
        Highlight nearest = null;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<Entry> set = mData.getDataSetByIndex(i);
            Entry e = set.isHighlightEnabled() ? set.getEntryForXValue(touched[0]) : null;
            if (e != null && (nearest == null || Math.abs(e.getY() - touched[1]) < Math.abs(nearest.getY() - touched[1]))) {
                nearest = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return nearest;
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
