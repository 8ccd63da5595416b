// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Holds the content rectangle: the whole view. */
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public void setChartDimens(float width, float height) {
        mContentRect.set(0, 0, width, height);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x;
    }

    public boolean isInBoundsRight(float x) {
        return x <= mContentRect.right;
    }

    public boolean isInBoundsY(float y) {
        return mContentRect.top <= y && y <= mContentRect.bottom;
    }
}
