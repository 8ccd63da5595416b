// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

/** Its data sets are those of its line data followed by those of its scatter data. */
public class CombinedData extends ChartData<IDataSet<Entry>> {
    private LineData mLineData;
    private ScatterData mScatterData;

    public CombinedData() {
        super(new ArrayList<>());
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    @Override
    public void notifyDataChanged() {
        mDataSets.clear();
        if (mLineData != null) mDataSets.addAll(mLineData.getDataSets());
        if (mScatterData != null) mDataSets.addAll(mScatterData.getDataSets());
        super.notifyDataChanged();
    }
}
