// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public int formColor;
    public Legend.LegendForm form;
}
