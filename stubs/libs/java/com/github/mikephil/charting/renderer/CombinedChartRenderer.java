// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Draws through one sub-renderer per kind of data the chart holds: lines first, then scatter. */
public class CombinedChartRenderer extends DataRenderer {
    protected final List<DataRenderer> mRenderers = new ArrayList<>();
    private final CombinedChart mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** Makes the sub-renderers anew for the chart's current data. */
    public void createRenderers() {
        mRenderers.clear();
        if (mChart.getLineData() != null) mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
        if (mChart.getScatterData() != null) mRenderers.add(new ScatterChartRenderer(mChart, mAnimator, mViewPortHandler));
    }

    public List<DataRenderer> getSubRenderers() {
        return mRenderers;
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer renderer : mRenderers) renderer.drawData(c);
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer renderer : mRenderers) renderer.drawValues(c);
    }
}
