// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    private float mShapeSize = 10f;
    private float mShapeHoleRadius;
    /**
     * Defaults to circles, where the library's default draws squares.
     */
    private IShapeRenderer mShapeRenderer = getRendererForShape(ScatterChart.ScatterShape.CIRCLE);

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public static IShapeRenderer getRendererForShape(ScatterChart.ScatterShape shape) {
        if (shape == ScatterChart.ScatterShape.CROSS) {
            return (c, x, y, size, paint) -> {
                c.drawLine(x - size / 2, y, x + size / 2, y, paint);
                c.drawLine(x, y - size / 2, x, y + size / 2, paint);
            };
        }
        // Any shape but CROSS draws a plain circle and ignores the hole radius, which the
        // library's circle renderer uses.
        return (c, x, y, size, paint) -> c.drawCircle(x, y, size / 2, paint);
    }

    public void setShapeRenderer(IShapeRenderer shapeRenderer) {
        mShapeRenderer = shapeRenderer;
    }

    @Override
    public IShapeRenderer getShapeRenderer() {
        return mShapeRenderer;
    }

    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }

    @Override
    public float getScatterShapeSize() {
        return mShapeSize;
    }

    public void setScatterShapeHoleRadius(float radius) {
        mShapeHoleRadius = radius;
    }
}
