// Stand-in for CrystalRangeSeekbar (not served by any registry here): only what this app calls.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
