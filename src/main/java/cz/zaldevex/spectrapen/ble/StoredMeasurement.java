/*
 * Bundles one spectrum measurement with its legend, its chart line and an integer index. The copy
 * constructor builds new SpectrumData and MyLegend objects from the source's, and a fresh chart
 * line from the source line's entries. The four-argument constructor just keeps the references it
 * is given.
 */
package cz.zaldevex.spectrapen.ble;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.MyLegend;

public class StoredMeasurement {
    public SpectrumData measurement;
    public MyLegend legend;
    public LineDataSet line;
    public int current_index;

    public StoredMeasurement() {
        this.measurement = null;
        this.legend = null;
        this.line = null;
        this.current_index = 0;
    }

    /**
     * The source's measurement, legend and line must all be non-null, because each is
     * dereferenced. Only the line's entries and label carry over. Other styling starts from
     * LineDataSet defaults, with the horizontal highlight line turned off.
     */
    public StoredMeasurement(StoredMeasurement st) {
        this.measurement = null;
        this.legend = null;
        this.line = null;
        this.current_index = 0;
        this.measurement = new SpectrumData(st.measurement);
        this.legend = new MyLegend(st.legend);
        this.current_index = st.current_index;
        DataSet<Entry> old_line_copy = st.line.copy();
        this.line = new LineDataSet(old_line_copy.getValues(), st.line.getLabel());
        this.line.setDrawHorizontalHighlightIndicator(false);
    }

    public StoredMeasurement(SpectrumData measurement, MyLegend legend, LineDataSet line,
                             int current_index) {
        this.measurement = measurement;
        this.legend = legend;
        this.line = line;
        this.current_index = current_index;
    }

    public void SetCurrentIndex(int index)
    {
        this.current_index = index;
    }
}
