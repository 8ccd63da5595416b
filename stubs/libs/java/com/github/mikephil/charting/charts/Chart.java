// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Keeps its data and settings; draws the no-data text, or the data through its renderer and the
 * legend's custom entries.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected DataRenderer mRenderer;
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This stub's default text is "No data", while the library's default is "No chart data
     * available.".
     */
    private String mNoDataText = "No data";
    private MarkerView mMarker;
    private boolean mDrawMarkers = true;
    private boolean mTouchEnabled = true;
    private int mMaxVisibleCount = 100;
    private ChartTouchListener mChartTouchListener;
    protected Highlight mHighlight;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /**
     * Unlike the library, whose clear also drops the values to highlight, this stub leaves
     * mHighlight set.
     */
    public void clear() {
        mData = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    /**
     * In this stub this only redraws, whereas the library's BarLineChartBase version first
     * recomputes minima, maxima, axes, legend and offsets.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return mDrawMarkers;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mChartTouchListener = new ChartTouchListener(this, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled && mChartTouchListener != null && mChartTouchListener.onTouch(this, event);
    }

    /** The value nearest to a touched pixel, or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Null highlights nothing. */
    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Here, data with no entries also shows the no-data text, whereas the library's
        // Chart.onDraw shows it only when the data is null.
        if (isEmpty()) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
        } else {
            mRenderer.drawData(canvas);
            mRenderer.drawValues(canvas);
            drawLegend(canvas);
        }
    }

    /** An enabled legend's entries, a row each at the top right: a square in the entry's colour, then its label. */
    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) return;
        float size = Utils.convertDpToPixel(mLegend.getTextSize());
        mLegendPaint.setTextSize(size);
        float y = size;
        for (LegendEntry entry : mLegend.getEntries()) {
            float textLeft = getWidth() - size - mLegendPaint.measureText(entry.label);
            mLegendPaint.setColor(entry.formColor);
            canvas.drawRect(textLeft - 1.5f * size, y - size, textLeft - 0.5f * size, y, mLegendPaint);
            mLegendPaint.setColor(Color.BLACK);
            canvas.drawText(entry.label, textLeft, y, mLegendPaint);
            y += 1.5f * size;
        }
    }
}
