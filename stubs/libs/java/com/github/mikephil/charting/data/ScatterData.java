// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;

public class ScatterData extends ChartData<IScatterDataSet> {

    public ScatterData() {
        super(new ArrayList<>());
    }
}
