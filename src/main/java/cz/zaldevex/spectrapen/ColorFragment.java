/*
 * Shows a CIE 1931 chromaticity chart and a one-row measurement list for the connected device.
 * onCreate builds the chart background once: three black curve data sets in CIEDataPlot and one
 * labelled wavelength dot per ScatterDataSet in CIEMarkerPlot. onCreateView then configures the
 * axes, buttons and list and calls initGraph, whose clearGraph copies those markers into
 * scatterData. Callers add measured points with addDataEntry, which appends to scatterData and
 * myLegendArray, and nothing is drawn until showData combines both data objects and sets them on
 * the chart. clearGraph returns scatterData and the legend to the markers-only state, while
 * CIEDataPlot is kept.
 */
package cz.zaldevex.spectrapen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.zaldevex.spectrapen.ble.BleUtils;
import cz.zaldevex.spectrapen.other.FloatAxisFormatter;
import cz.zaldevex.spectrapen.other.MeasuredValues;
import cz.zaldevex.spectrapen.other.MyCombinedChart;
import cz.zaldevex.spectrapen.other.MyUtils;
import cz.zaldevex.spectrapen.other.VerticalTextView;
import cz.zaldevex.spectrapen.rv.MyAdapterMeasurements;

import java.util.ArrayList;
import java.util.List;

public class ColorFragment extends Fragment
{
    private MyCombinedChart chart;
    private MyAdapterMeasurements mAdapter;
    private RecyclerView rvMeasuremnts;
    private MyApplication myApplication;
    private VerticalTextView tvGraphYLabel;
    private TextView tvGraphXLabel;
    private TextView tvSpectrumState;
    private FloatingActionButton fabCMAdd;
    private FloatingActionButton fabCMRunPause;

    /**
     * Holds the wavelength markers plus two data sets per addDataEntry call; clearGraph empties it
     * and re-adds the markers.
     */
    private final ScatterData scatterData = new ScatterData();
    /**
     * Filled only by initCIEPlot during onCreate and never cleared, so the curves survive
     * clearGraph.
     */
    private final LineData CIEDataPlot = new LineData();

    /**
     * Holds one single-point data set per marker wavelength and is rebuilt by initCIEMarkers.
     */
    private final ArrayList<ScatterDataSet> CIEMarkerPlot = new ArrayList<>();
    private final ArrayList<ScatterDataSet> CIEAreaSet = new ArrayList<>();
    /**
     * Shared input of initCIEPlot; init_CIELinePlot reassigns it before each initCIEPlot call.
     */
    private ArrayList<ArrayList<Float>> CIE_space_border;

    /**
     * Reassigned at each stage of init_CIELinePlot, so it ends with the values for the marker
     * wavelengths.
     */
    public ArrayList<Float>[] xyz_CIE;

    public final static String FRAGMENT_NAME = ColorFragment.class.getSimpleName();
    public final static String LOG_TAG = ColorFragment.class.getName();

    /**
     * Custom legend with one square per addDataEntry call, so the curves and markers never appear
     * in it.
     */
    ArrayList<LegendEntry> myLegendArray = new ArrayList<>();

    /**
     * Rows shown by the list adapter; setValues and setXY update these objects in place and never
     * add rows.
     */
    List<MeasuredValues> values;

    SharedPreferences settings;

    public static ColorFragment newInstance() {
        return new ColorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        settings = getContext().getSharedPreferences(FRAGMENT_NAME, Context.MODE_PRIVATE);
        myApplication = (MyApplication) getActivity().getApplication();
        // Without a Bluetooth service no curves or markers are built, so the chart later shows
        // only measured points.
        if(myApplication != null && myApplication.bluetoothLeService != null)
        {
            init_CIELinePlot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*** onCreateView()
     *	Identifies all controls on the View
     *	Sets up the chart with some basic parameters and the measurement list
     *
    **/
    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(LOG_TAG, "onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_color_meter, container, false);
        chart = fragmentView.findViewById(R.id.FCM_mChart);
        chart.getDescription().setEnabled(true);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDoubleTapToZoomEnabled(false); // Disable Double Tap to zoom to parameters defined inside this chart

        chart.setScaleMinima(1f, 1f);

        chart.getDescription().setText("CIE 1931");

        // y axis display: only the left axis is shown
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(12f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setValueFormatter(new FloatAxisFormatter(1));
        // Both axis ranges are fixed (x 0 to 0.8, y 0 to 0.9), so the chart keeps the same frame
        // whatever data is shown.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(0.9f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new FloatAxisFormatter(1));
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(0.8f);

        tvGraphYLabel = fragmentView.findViewById(R.id.CM_graph_ylabel);
        tvGraphXLabel = fragmentView.findViewById(R.id.CM_graph_xlabel);
        tvSpectrumState = fragmentView.findViewById(R.id.FCM_inttime_optimizing);

        fabCMRunPause = fragmentView.findViewById(R.id.CM_button_pause);
        fabCMRunPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_TAG, "Clicked on: PAUSE");
                // Sends the opposite of the current state: pressing while a measurement runs
                // requests a stop, otherwise a start.
                myApplication.bluetoothLeService.MeasurementStatusChange(!myApplication.bluetoothLeService.isMeasurementInProgress());
            }
        });
        fabCMAdd = fragmentView.findViewById(R.id.CM_fabAdd);
        fabCMAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_TAG, "Clicked on: ADD");
                // When not connected the click does nothing, not even a toast.
                if(myApplication.bluetoothLeService.isConnected())
                {
                    v.setEnabled(false);
                    myApplication.bluetoothLeService.broadcastAddMeasurement();
                    v.setEnabled(true);
                    myApplication.DisplayToastMessage(getString(R.string.MeasurementAdded));
                }
            }
        });

        values = new ArrayList<>();
        // The list starts with this single row, so setValues may be given at most one element.
        values.add(new MeasuredValues("-", "%.0f", "CCT (K)", "%.2f"));
        mAdapter = new MyAdapterMeasurements(values, null,
                "CIE 1931: x=", ", y=", "");
        rvMeasuremnts = fragmentView.findViewById(R.id.FLM_rv_color_meter);
        rvMeasuremnts.setHasFixedSize(false);
        // no more visual glitch for changing data
        ((SimpleItemAnimator) rvMeasuremnts.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvMeasuremnts.setLayoutManager(mLayoutManager);
        rvMeasuremnts.setAdapter(mAdapter);
        // Must run after the views above are found, since clearGraph touches the label views; it
        // also copies the markers built in onCreate into scatterData.
        initGraph();
        return fragmentView;
    }

    public void initGraph() {
        clearGraph();

        // clearGraph hides these labels, so initGraph shows them again right after.
        tvGraphXLabel.setVisibility(View.VISIBLE);
        tvGraphYLabel.setVisibility(View.VISIBLE);
        chart.getLegend().setWordWrapEnabled(true);
    }

    /*** clearGraph
     *	Removes all data from the chart and leaves only the CIE markers in the scatter data
     *
     **/
    public void clearGraph()
    {
        // Does nothing before onCreateView has set chart, so the markers only reach scatterData
        // once the view exists.
        if(chart != null)
        {
            // Drops the chart's data, so the new state becomes visible only after the next
            // showData.
            chart.clear();
            myLegendArray.clear();
            // Removes every set, including earlier markers, which the loop below adds back so they
            // are not duplicated.
            scatterData.clearValues();

            tvGraphXLabel.setVisibility(View.INVISIBLE);
            tvGraphYLabel.setVisibility(View.INVISIBLE);
            tvSpectrumState.setVisibility(View.INVISIBLE);

            for(ScatterDataSet scatterDataSet:CIEMarkerPlot)
            {
                scatterData.addDataSet(scatterDataSet);
            }
        }
    }

    public void setNoDataText(BleUtils.GRAPH_INFO graphInfo)
    {
        // The message is the string resource carried by graphInfo and is shown only while the
        // chart has no data.
        chart.setNoDataText(this.getContext().getString(graphInfo.getStatusMsg()));
        chart.invalidate();
    }

    public void indicateIntegrationTimeOptimizing(final int msgId)
    {
        // The optimal state removes the hint from the layout with GONE; any other resource id is
        // shown as the hint text.
        if(msgId == R.string.SpectrumOptimal)
        {
            tvSpectrumState.setVisibility(View.GONE);
        }
        else
        {
            tvSpectrumState.setText(msgId);
            tvSpectrumState.setVisibility(View.VISIBLE);
        }
    }

    public void setValues(List<MeasuredValues> new_values)
    {
        // Element i of new_values updates row i; new_values must not be longer than values, or get
        // throws IndexOutOfBoundsException.
        for(int i = 0; i < new_values.size(); i++)
        {
            values.get(i).setValue(new_values.get(i).getValue());
            mAdapter.notifyItemChanged(i);
        }
    }

    public void setXY(int idx, float x, float y)
    {
        // An index beyond the existing rows is ignored without notice.
        if (values.size() > idx)
        {
            values.get(idx).setRange(x, y);
            mAdapter.notifyItemChanged(idx);
        }
    }

    public void update_measurement_button(final int state)
    {
        // state is compared with the message ids of the enum constants, not with the constants
        // themselves.
        if(state == BleUtils.MEASUREMENT_STATUS_INFO.STOPPED.getStatusMsg())
        {
            fabCMRunPause.setImageResource(R.drawable.ic_icon_play);
        }
        else if(state == BleUtils.MEASUREMENT_STATUS_INFO.RUN.getStatusMsg())
        {
            fabCMRunPause.setImageResource(R.drawable.ic_icon_pause);
        }
        else
        {
            // any other state shows the play icon, so the button always has an image
            fabCMRunPause.setImageResource(R.drawable.ic_icon_play);
        }

    }

    private void init_CIELinePlot()
    {
        ArrayList<Float> wavelengths = new ArrayList<>();
        ArrayList<ArrayList<Float>> CIE_space_line = new ArrayList<>();
        // First curve uses 500 and 495, then 490 down to 440 in steps of 10, giving 500, 495, 490,
        // 480, 470, 460, 450, 440.
        for(int i = 500; i > 490; i=i-5)
        {
            wavelengths.add((float)i);
        }
        for(int i = 490; i >= 440; i=i-10)
        {
            wavelengths.add((float)i);
        }
        xyz_CIE = MyUtils.xyz_CIE_init(wavelengths);
        CIE_space_border = MyUtils.CIE_space_border_init(xyz_CIE, wavelengths);
        // The last point of each border is kept in CIE_space_line; the two kept points later form
        // the third curve.
        CIE_space_line.add(CIE_space_border.get(CIE_space_border.size() - 1));
        initCIEPlot();
        wavelengths.clear();
        // Second curve uses 500 to 520 in steps of 5, then 520 to 650 in steps of 10.
        for(int i = 500; i <= 520; i=i+5)
        {
            wavelengths.add((float)i);
        }
        for(int i = 520; i < 660; i=i+10)
        {
            wavelengths.add((float)i);
        }
        xyz_CIE = MyUtils.xyz_CIE_init(wavelengths);
        CIE_space_border = MyUtils.CIE_space_border_init(xyz_CIE, wavelengths);
        CIE_space_line.add(CIE_space_border.get(CIE_space_border.size() - 1));
        initCIEPlot();
        // The third curve joins the two kept end points.
        CIE_space_border = CIE_space_line;
        initCIEPlot();
        wavelengths.clear();
        // Markers sit at 440, 460, up to 640, eleven wavelengths in all.
        for(int i = 440; i < 660; i=i+20)
        {
            wavelengths.add((float)i);
        }
        xyz_CIE = MyUtils.xyz_CIE_init(wavelengths);
        CIE_space_border = MyUtils.CIE_space_border_init(xyz_CIE, wavelengths);
        initCIEMarkers(CIE_space_border, wavelengths);
    }

    /*** initCIEPlot
    Initialize and configure CIE diagram line plot
     *
     **/
    public void initCIEPlot()
    {
        List<Entry> values_CIE = new ArrayList<>();

        // Each border point supplies index 0 as x and index 1 as y.
        for (int i = 0; i < this.CIE_space_border.size(); i++)
        {
            values_CIE.add(new Entry(this.CIE_space_border.get(i).get(0),this.CIE_space_border.get(i).get(1)));
        }
        // Each call appends a new set to CIEDataPlot, so calling it again with the same border
        // draws that curve twice.
        LineDataSet CIELineSet = new LineDataSet(values_CIE, "CIE 1931");
        CIELineSet.setLineWidth(2f);
        CIELineSet.setDrawCircles(false);
        // Cubic Bezier mode smooths the few sampled points into a curve.
        CIELineSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        CIELineSet.setDrawValues(false);
        CIELineSet.setColor(getResources().getColor(R.color.md_black_1000));
        CIEDataPlot.addDataSet(CIELineSet);
    }


        /**
         * Builds one ScatterDataSet per point so each marker can take its own colour; border must
         * not be longer than lambdaArray, and both must be in the same order.
         */
        public void initCIEMarkers(final ArrayList<ArrayList<Float>> border, final ArrayList<Float> lambdaArray)
        {
            CIEMarkerPlot.clear();
            for (int i = 0; i < border.size(); i++)
            {
                List<Entry> values = new ArrayList<>();
                // The wavelength is stored as the entry data so the formatter below can label the
                // point with it.
                values.add(new Entry(border.get(i).get(0),border.get(i).get(1), lambdaArray.get(i)));
                CIEMarkerPlot.add(new ScatterDataSet(values, "Markers"));
                CIEMarkerPlot.get(i).setShapeRenderer(ScatterDataSet.getRendererForShape(ScatterChart.ScatterShape.CIRCLE));
                // The dot colour is derived from its wavelength through MyUtils.
                CIEMarkerPlot.get(i).setColor(MyUtils.rgb2int(MyUtils.wavelength2rgb(lambdaArray.get(i))));
                CIEMarkerPlot.get(i).setScatterShapeSize(20f);
                CIEMarkerPlot.get(i).setScatterShapeHoleRadius(0f);
                CIEMarkerPlot.get(i).setDrawValues(true);
                CIEMarkerPlot.get(i).setValueTextColor(getResources().getColor(R.color.md_black_1000));
                CIEMarkerPlot.get(i).setValueTextSize(12f);
                CIEMarkerPlot.get(i).setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getPointLabel(Entry entry) {

                        // Labels show the wavelength rounded to a whole number, for example 460.0
                        // becomes "460".
                        return String.valueOf(Math.round((float)entry.getData()));
                    }
                });
            }
        }


    /**
     * Adds one measured point and its legend entry; the chart changes only after showData.
     */
    public void addDataEntry(ArrayList<Float> data, int markerColor,
                             String serieName, boolean actual)
    {
        List<Entry> values_CIE = new ArrayList<>();

        LegendEntry legendEntry = new LegendEntry();
        legendEntry.label = serieName;
        legendEntry.formColor = markerColor;
        legendEntry.form = Legend.LegendForm.SQUARE;
        myLegendArray.add(legendEntry);

        // Only the first two elements of data are read, as x and y.
        values_CIE.add(new Entry(data.get(0), data.get(1)));
        ScatterDataSet scatterDataSet = new ScatterDataSet(values_CIE, serieName);
        // Both sets share the same entry list: a cross in markerColor and a circle filled with the
        // colour computed from x and y.
        ScatterDataSet scatterDataSet2 = new ScatterDataSet(values_CIE, serieName);
        scatterDataSet.setShapeRenderer(ScatterDataSet.getRendererForShape(ScatterChart.ScatterShape.CROSS));
        scatterDataSet2.setShapeRenderer(ScatterDataSet.getRendererForShape(ScatterChart.ScatterShape.CIRCLE));
        scatterDataSet.setColor(markerColor);
        scatterDataSet2.setColor(MyUtils.rgb2int(MyUtils.xy2rgb(data.get(0), data.get(1))));
        scatterDataSet2.setScatterShapeSize(35f);
        // The current measurement gets an 80 cross and older ones a 60 cross, so it stands out;
        // the circle stays at 35.
        if(actual)
        {
            scatterDataSet.setScatterShapeSize(80f);
        }
        else
        {
            scatterDataSet.setScatterShapeSize(60f);
        }
        scatterDataSet.setDrawValues(false);
        scatterDataSet2.setDrawValues(false);
        scatterData.addDataSet(scatterDataSet);
        scatterData.addDataSet(scatterDataSet2);
    }

    public void showData()
    {
        // A fresh CombinedData is built on each call from the persistent line and scatter objects.
        CombinedData combinedData = new CombinedData();

        combinedData.setData(CIEDataPlot);
        combinedData.setData(scatterData);
        // The legend is replaced by the collected custom entries; with none collected it is empty.
        chart.getLegend().setCustom(myLegendArray);
        chart.setData(combinedData);
        chart.invalidate();
    }
}
