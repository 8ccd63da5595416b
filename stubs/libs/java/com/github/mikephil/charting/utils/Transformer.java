// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

/** Maps values linearly onto the view port's content rectangle. */
public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mDeltaX = 1f, mYMin, mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        mDeltaX = deltaX == 0f ? 1f : deltaX;
        mYMin = yChartMin;
        mDeltaY = deltaY == 0f ? 1f : deltaY;
    }

    /** pts holds x, y pairs of values, replaced by their pixels. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - mXMin) / mDeltaX * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - mYMin) / mDeltaY * r.height();
        }
    }

    /** pts holds x, y pairs of pixels, replaced by their values. */
    public void pixelsToValue(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i < pts.length; i += 2) {
            pts[i] = mXMin + (pts[i] - r.left) / r.width() * mDeltaX;
            pts[i + 1] = mYMin + (r.bottom - pts[i + 1]) / r.height() * mDeltaY;
        }
    }

    /** Pixel x, y pairs of the entries from..to (inclusive). */
    public float[] generateTransformedValuesScatter(IScatterDataSet data, float phaseX, float phaseY, int from, int to) {
        float[] pts = new float[Math.max(0, (int) ((to - from) * phaseX + 1)) * 2];
        for (int j = 0; j < pts.length; j += 2) {
            Entry e = data.getEntryForIndex(j / 2 + from);
            pts[j] = e.getX();
            pts[j + 1] = e.getY() * phaseY;
        }
        pointValuesToPixel(pts);
        return pts;
    }
}
