// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final XBounds mXBounds = new XBounds();

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public abstract void drawData(Canvas c);

    /** Value labels: none unless a subclass draws them. */
    public void drawValues(Canvas c) {
    }

    /**
     * MPAndroidChart allows value labels while the entry count is below the max visible count
     * times the view port's x scale; this stub leaves out the scale, so zoom never changes the
     * result.
     */
    protected boolean isDrawingValuesAllowed(BarLineScatterCandleBubbleDataProvider chart) {
        return chart.getData().getEntryCount() < chart.getMaxVisibleCount();
    }

    protected boolean shouldDrawValues(IDataSet<Entry> set) {
        return set.isDrawValuesEnabled() || set.isDrawIconsEnabled();
    }

    /**
     * MPAndroidChart also sets the set's value typeface here; this stub sets only the text size.
     */
    protected void applyValueTextStyle(IDataSet<Entry> set) {
        mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
    }

    public void drawValue(Canvas c, String valueText, float x, float y, int color) {
        mValuePaint.setColor(color);
        c.drawText(valueText, x, y, mValuePaint);
    }

    /** Indices of the first and last entries of a set inside the chart's visible x range. */
    protected static class XBounds {
        public int min;
        public int max;

        public void set(BarLineScatterCandleBubbleDataProvider chart, IDataSet<Entry> dataSet) {
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            min = 0;
            max = dataSet.getEntryCount() - 1;
            while (min <= max && dataSet.getEntryForIndex(min).getX() < low) min++;
            while (max >= min && dataSet.getEntryForIndex(max).getX() > high) max--;
        }
    }
}
