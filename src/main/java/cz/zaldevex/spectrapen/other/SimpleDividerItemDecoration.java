/*
 * Draws a light grey horizontal line along the bottom edge of each attached row except the last
 * one, from the list's left padding to its right padding.
 */
package cz.zaldevex.spectrapen.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin line under every row but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(android.graphics.Color.LTGRAY);
        // The stroke width is the display density, which is one density-independent pixel; on a
        // screen of density 2.0 the line is 2 px thick.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The bound of getChildCount() - 1 skips the last attached child; with zero or one child
        // nothing is drawn.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawLine(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom(), paint);
        }
    }
}
