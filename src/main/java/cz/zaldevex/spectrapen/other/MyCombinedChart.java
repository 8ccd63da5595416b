package cz.zaldevex.spectrapen.other;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;

import java.util.List;

/**
 * A CombinedChart whose scatter data is drawn by MyScatterChartRenderer, so marker labels sit to
 * the right of the points.
 */
public class MyCombinedChart extends CombinedChart {

    public MyCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // setData makes the sub-renderers anew, so the scatter one is swapped after it.
    @Override
    public void setData(CombinedData data) {
        super.setData(data);
        List<DataRenderer> renderers = ((CombinedChartRenderer) mRenderer).getSubRenderers();
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.get(i) instanceof ScatterChartRenderer) {
                renderers.set(i, new MyScatterChartRenderer(this, mAnimator, mViewPortHandler));
            }
        }
    }
}
