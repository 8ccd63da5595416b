/*
 * Scatter chart renderer that draws each point's value label shifted right of its shape and
 * slightly up, plus optional icons at a configured offset. For each data set that allows values,
 * it transforms the entries inside the visible x bounds into screen pixel pairs, skips points
 * outside the view port, and draws label and icon for each remaining point.
 */
package cz.zaldevex.spectrapen.other;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class MyScatterChartRenderer extends ScatterChartRenderer {
    private float[] offsetXY = new float[]{0.f, 0.f};
    public MyScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
    public MyScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, float[] offsetXY) {
        super(chart, animator, viewPortHandler);
        this.offsetXY = offsetXY;
    }

    @Override
    public void drawValues(Canvas c) {
        // if values are drawn
        if (isDrawingValuesAllowed(mChart)) {

            List<IScatterDataSet> dataSets = mChart.getScatterData().getDataSets();

            for (int i = 0; i < mChart.getScatterData().getDataSetCount(); i++) {

                IScatterDataSet dataSet = dataSets.get(i);

                // Data sets with value drawing off or with no entries get nothing drawn.
                if (!shouldDrawValues(dataSet) || dataSet.getEntryCount() < 1) continue;

                applyValueTextStyle(dataSet);

                mXBounds.set(mChart, dataSet);

                // positions holds x,y pixel pairs, one pair per entry from mXBounds.min onward, so
                // pair j maps to entry j/2 + mXBounds.min.
                float[] positions = mChart.getTransformer(dataSet.getAxisDependency())
                        .generateTransformedValuesScatter(dataSet, mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max);

                float shapeSize = dataSet.getScatterShapeSize();
                ValueFormatter formatter = dataSet.getValueFormatter();
                // The icon offset is copied into a pooled point and converted from dp to pixels;
                // the copy goes back to the pool once the data set is done.
                MPPointF iconsOffset = MPPointF.getInstance(dataSet.getIconsOffset());
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x);
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y);

                for (int j = 0; j < positions.length; j += 2) {

                    // The loop stops at the first point past the right edge, assuming later points
                    // lie further right; points left of the view or outside its height are only
                    // skipped.
                    if (!mViewPortHandler.isInBoundsRight(positions[j]))
                        break;

                    // make sure the lines don't do shitty things outside
                    // bounds
                    if (!mViewPortHandler.isInBoundsLeft(positions[j])
                            || !mViewPortHandler.isInBoundsY(positions[j + 1]))
                        continue;

                    // With mXBounds.min = 5 and j = 4, this reads entry 7, the third transformed
                    // point.
                    Entry entry = dataSet.getEntryForIndex(j / 2 + mXBounds.min);

                    if (dataSet.isDrawValuesEnabled()) {
                        // The label starts two shape sizes right of the point and half a shape
                        // size above it: with shapeSize 10, a point at (100, 200) gets its label
                        // at (120, 195).
                        drawValue(c,
                                formatter.getPointLabel(entry),
                                positions[j] + (2* shapeSize),   // label shifted to the right of the shape
                                positions[j + 1] - shapeSize / 2.f,
                                dataSet.getValueTextColor(j / 2 + mXBounds.min));
                    }

                    if (entry.getIcon() != null && dataSet.isDrawIconsEnabled()) {

                        Drawable icon = entry.getIcon();

                        Utils.drawImage(
                                c,
                                icon,
                                (int) (positions[j] + iconsOffset.x),
                                (int) (positions[j + 1] + iconsOffset.y),
                                icon.getIntrinsicWidth(),
                                icon.getIntrinsicHeight());
                    }
                }

                MPPointF.recycleInstance(iconsOffset);
            }
        }
    }
}
