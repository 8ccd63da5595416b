// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the given sets into a list of its own and drops nulls, unlike the library, which keeps
 * the given list itself; bounds here cover x and y only, with no per-axis bounds.
 */
public abstract class ChartData<T extends IDataSet<Entry>> {
    protected final List<T> mDataSets = new ArrayList<>();
    private float mYMin, mYMax, mXMin, mXMax;

    /** Null sets are left out. */
    public ChartData(List<T> dataSets) {
        for (T set : dataSets) {
            if (set != null) mDataSets.add(set);
        }
        calcMinMax();
    }

    private void calcMinMax() {
        mYMin = mXMin = Float.MAX_VALUE;
        mYMax = mXMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
        }
    }

    public void notifyDataChanged() {
        calcMinMax();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** Null when there is no such set. */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public void addDataSet(T set) {
        if (set == null) return;
        mDataSets.add(set);
        calcMinMax();
    }

    /** Adds e to the set at dataSetIndex, if there is one. */
    public void addEntry(Entry e, int dataSetIndex) {
        T set = getDataSetByIndex(dataSetIndex);
        if (set == null) return;
        set.addEntry(e);
        calcMinMax();
    }

    public void clearValues() {
        mDataSets.clear();
        calcMinMax();
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) count += set.getEntryCount();
        return count;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }
}
