package cz.zaldevex.spectrapen.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import cz.zaldevex.spectrapen.R;

import java.util.Locale;

/**
 *  Shape drawn under Marker when touching chart
 */
@SuppressLint("ViewConstructor")
public class CustomMarkerView extends MarkerView {
    private final TextView tvContent;
    private final Color color = new Color();
    private int [] rgb;


    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String.format(Locale.US,"%.2f", e.getX());
        // Rounds x to a whole number, e.g. 532.6 shows as "533". Locale.US keeps the digits
        // independent of the device locale.
        tvContent.setText(String.format(Locale.US,"%.0f", e.getX()));

        rgb = MyUtils.wavelength2rgb(e.getX());
        tvContent.setBackgroundColor(android.graphics.Color.rgb(rgb[0], rgb[1], rgb [2]));

        // The fourth element picks the text colour: above zero gives dark grey, otherwise white.
        if (rgb[3] > 0) {
            tvContent.setTextColor(android.graphics.Color.DKGRAY);
        } else {
            tvContent.setTextColor(android.graphics.Color.WHITE);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posx, float posy) {
        // offset is .5 * width, marker is drawn at the bottom of the canvas
        float tmp_width = posx + getOffset().x;
        // posy is ignored, so the marker's bottom edge always sits on the canvas bottom.
        float tmp_height = canvas.getHeight() - getHeight();

        // translate to the correct position and draw
        canvas.translate(tmp_width, tmp_height);
        // This calls the one-argument View draw, not this method again.
        draw(canvas);
        // Undo the shift so later chart drawing is not offset.
        canvas.translate(-tmp_width, -tmp_height);
    }

    @Override
    public MPPointF getOffset() {
        // draw reads only x. Half the width to the left centres the label, e.g. width 81 gives -40
        // after integer division.
        return new MPPointF(-(getWidth() / 2), getHeight());
    }
}
