// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE }

    private boolean mWordWrapEnabled;
    private List<LegendEntry> mCustom = new ArrayList<>();

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setCustom(List<LegendEntry> entries) {
        mCustom = entries;
    }

    public List<LegendEntry> getEntries() {
        return mCustom;
    }
}
