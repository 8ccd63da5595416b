// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet, Cloneable {

    public enum Mode { CUBIC_BEZIER }

    /**
     * Null until set, where the library starts in linear mode.
     */
    private Mode mMode;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawHorizontalHighlightIndicator = true;
    private float mLineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Same settings, with copies of the entries in a list of its own. */
    public LineDataSet copy() {
        try {
            LineDataSet copy = (LineDataSet) clone();
            copy.mEntries = new ArrayList<>();
            for (Entry e : mEntries) copy.mEntries.add(new Entry(e.getX(), e.getY(), e.getData()));
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    /**
     * Stored as given; the library clamps the width to 0–10 and converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }
}
