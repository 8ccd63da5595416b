/*
 * Image view whose setVisible also sets its layout width, so hiding it frees its horizontal space
 * instead of leaving an invisible gap.
 */
package cz.zaldevex.spectrapen.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public class MyImageView extends AppCompatImageView {
    private ViewGroup.LayoutParams tmp_param;
    private final int dp_width = 20;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setVisible(boolean visible) {

        if (visible) {
            setVisibility(View.VISIBLE);
            tmp_param = this.getLayoutParams();
            // The width is 20 dp converted to pixels, e.g. 40 px at density 2.0, replacing any
            // width from the layout; getLayoutParams must not be null here.
            tmp_param.width = (int)(dp_width * this.getResources().getDisplayMetrics().density);
            setLayoutParams(tmp_param);
        } else {
            setVisibility(View.INVISIBLE);
            tmp_param = this.getLayoutParams();
            tmp_param.width = 0;
            setLayoutParams(tmp_param);
        }
    }

}
