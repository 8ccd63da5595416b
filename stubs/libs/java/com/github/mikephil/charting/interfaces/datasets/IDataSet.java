// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    boolean addEntry(T e);

    /** The entry whose x is nearest to xValue; null for an empty set. */
    T getEntryForXValue(float xValue);

    boolean isHighlightEnabled();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    int getColor();

    YAxis.AxisDependency getAxisDependency();

    boolean isDrawValuesEnabled();

    boolean isDrawIconsEnabled();

    int getValueTextColor(int index);

    float getValueTextSize();

    ValueFormatter getValueFormatter();

    MPPointF getIconsOffset();
}
