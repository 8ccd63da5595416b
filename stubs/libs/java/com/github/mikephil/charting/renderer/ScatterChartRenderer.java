// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Each set's shape at its visible entries. */
public class ScatterChartRenderer extends DataRenderer {
    protected ScatterDataProvider mChart;

    public ScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (IScatterDataSet set : mChart.getScatterData().getDataSets()) {
            mXBounds.set(mChart, set);
            float[] pts = mChart.getTransformer(set.getAxisDependency()).generateTransformedValuesScatter(set,
                    mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max);
            mRenderPaint.setColor(set.getColor());
            // MPAndroidChart skips points outside the content rectangle and colours each by its
            // entry index; this stub draws every point in the set's first colour.
            for (int j = 0; j < pts.length; j += 2) {
                set.getShapeRenderer().renderShape(c, pts[j], pts[j + 1], set.getScatterShapeSize(), mRenderPaint);
            }
        }
    }
}
