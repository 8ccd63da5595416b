// Stand-in for MPAndroidChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.renderer.scatter;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Draws one scatter shape of the given size centred on posX, posY. */
public interface IShapeRenderer {

    void renderShape(Canvas c, float posX, float posY, float size, Paint paint);
}
