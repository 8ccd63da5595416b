/*
 * Shows a live light-meter screen: a line chart of one chosen quantity over successive readings, a
 * list of three measured quantities, and a wavelength-range selector. Readings arrive through
 * setValues. On the first call it creates empty chart data and sizes the selector from the
 * device's wavelength list via initLightMeter. It then refreshes the list rows and appends the
 * selected quantity to the chart. Chart gestures and the run/pause button start or stop
 * measurement on the Bluetooth service held by the application object, and the rows, the chart and
 * current_unit all index into the shared values list.
 */
package cz.zaldevex.spectrapen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.zaldevex.spectrapen.ble.BleUtils;
import cz.zaldevex.spectrapen.other.FloatAxisFormatter;
import cz.zaldevex.spectrapen.other.IntegerAxisFormatter;
import cz.zaldevex.spectrapen.other.LightMeterCorrections;
import cz.zaldevex.spectrapen.other.MeasuredValues;
import cz.zaldevex.spectrapen.other.MyUtils;
import cz.zaldevex.spectrapen.other.VerticalTextView;
import cz.zaldevex.spectrapen.rv.MyAdapterMeasurements;
import cz.zaldevex.spectrapen.rv.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class MeterFragment extends Fragment {
    public final static String FRAGMENT_NAME = MeterFragment.class.getSimpleName();
    public final static String LOG_TAG = MeterFragment.class.getName();

    private CrystalRangeSeekbar rangeSeekbar;
    private MarkerView customMarkerView;
    /**
     * Default wavelength window, in the same units as the device's wavelength list; it is applied
     * at setup and again whenever a list row is picked.
     */
    private final static int[] light_start_range = {400, 700};
    /**
     * Stays null until initLightMeter runs; setValues uses that null to decide whether setup is
     * still needed.
     */
    public LightMeterCorrections light_corrections;
    private MyAdapterMeasurements mAdapter;
    private RecyclerView rvMeasuremnts;
    private LineChart chart;
    private int[] rgb;
    private MyApplication myApplication;

    SharedPreferences settings;
    List<MeasuredValues> values;
    private TextView tvGraphXLabel, tvSpectrumState;
    private VerticalTextView tvGraphYLabel;
    private FloatingActionButton fabLMRunPause, fabLMAdd;
    /**
     * Index into values of the quantity plotted on the chart and named in the Y label; 0 selects
     * irradiance.
     */
    private int current_unit = 0;
    private final Color color = new Color();

    public static MeterFragment newInstance() {
        // Returns a MeterFragment_ instance, not the base class.
        MeterFragment fragment = new MeterFragment_();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getContext().getSharedPreferences(FRAGMENT_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_light_meter, container, false);

        // The service reference lives on the application object and is null until binding
        // completes or after the service disconnects.
        myApplication = (MyApplication) getActivity().getApplication();

        chart = (LineChart) view.findViewById(R.id.FLM_mChart);
        chart.getDescription().setEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        // Markers stay off while measuring; the gesture handlers turn them on when measurement is
        // paused, so plotted points can be inspected.
        chart.setMaxVisibleValueCount(0);
        chart.setDrawMarkers(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleMinima(1,1);
        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

            @Override
            public void onChartLongPressed(MotionEvent me) {
                // A long press toggles: a running measurement is paused and markers appear,
                // otherwise markers are hidden and measurement resumes.
                if (myApplication.bluetoothLeService != null && chart!= null) {
                    if (myApplication.bluetoothLeService.isMeasurementInProgress() && chart!= null) {
                        myApplication.bluetoothLeService.MeasurementStatusChange(false);
                        chart.setDrawMarkers(true);
                    } else {
                        chart.setDrawMarkers(false);
                        myApplication.bluetoothLeService.MeasurementStatusChange(true);
                    }
                }
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                if (chart!= null) chart.fitScreen();
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
                // A single tap, like a fling below, only ever pauses measurement and never resumes
                // it; when already paused it just makes sure markers are shown.
                if (myApplication.bluetoothLeService != null && chart!= null){
                    if (myApplication.bluetoothLeService.isMeasurementInProgress()) {
                        myApplication.bluetoothLeService.MeasurementStatusChange(false);
                        chart.setDrawMarkers(true);
                    } else {
                        if (!chart.isDrawMarkersEnabled()) chart.setDrawMarkers(true);
                    }
                }
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                if (myApplication.bluetoothLeService != null && chart!= null){
                    if (myApplication.bluetoothLeService.isMeasurementInProgress()) {
                        myApplication.bluetoothLeService.MeasurementStatusChange(false);
                        chart.setDrawMarkers(true);
                    } else {
                        if (!chart.isDrawMarkersEnabled()) chart.setDrawMarkers(true);
                    }
                }
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                // Horizontal zooming pauses a running measurement but leaves the marker state
                // unchanged.
                if (myApplication.bluetoothLeService.isMeasurementInProgress()) {
                    myApplication.bluetoothLeService.MeasurementStatusChange(false);
                    }
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {}
        });
        chart.setPinchZoom(false);
        chart.setScaleXEnabled(true);
        // Only the time axis can be zoomed; the Y bounds are set by addEntry on every new point.
        chart.setScaleYEnabled(false);
        customMarkerView = new MarkerView (getContext(), R.layout.chart_custom_marker);
        customMarkerView.setChartView(chart);
        chart.setMarker(customMarkerView);
        chart.getDescription().setText("");
        chart.getAxisRight().setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(12f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setValueFormatter(new FloatAxisFormatter(2));
        // This Y minimum of 0 holds only until the first point, because addEntry resets both Y
        // bounds from the data.
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IntegerAxisFormatter());
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAxisMinimum(0f);

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setEnabled(false);

        tvGraphYLabel = (VerticalTextView) view.findViewById(R.id.LM_graph_ylabel);
        tvGraphXLabel = (TextView) view.findViewById(R.id.LM_graph_xlabel);
        tvSpectrumState = (TextView) view.findViewById(R.id.FLM_inttime_optimizing);

        fabLMRunPause = (FloatingActionButton) view.findViewById(R.id.LM_button_pause);
        fabLMRunPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_unused) {
                // Flips the service's measurement state; the button icon is updated separately
                // through update_measurement_button.
                myApplication.bluetoothLeService.MeasurementStatusChange(!myApplication.bluetoothLeService.isMeasurementInProgress());
            }
        });

        fabLMAdd = (FloatingActionButton) view.findViewById(R.id.LM_fabAdd);
        fabLMAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view_l) {
                if (myApplication.bluetoothLeService.isConnected()) {
                    // The button is disabled only while the broadcast call runs on the UI thread,
                    // and the toast appears only when the service reports a connection.
                    view_l.setEnabled(false);
                    myApplication.bluetoothLeService.broadcastAddMeasurement();
                    view_l.setEnabled(true);
                    myApplication.DisplayToastMessage(getString(R.string.MeasurementAdded));
                }
            }
        });



    // Entry order fixes the indexes: 0 irradiance, 1 photon flux density, 2 illuminance. setValues
    // copies incoming values by the same positions, and only rows 0 and 1 receive the wavelength
    // range.
    values = new ArrayList<MeasuredValues>();
    values.add(new MeasuredValues("-", "%.1f", "Irradiance (W/m2)", "%.0f"));
    values.add(new MeasuredValues("-", "%.1f", "Photon flux density (µmol/m2/s)", "%.0f"));
    values.add(new MeasuredValues("-", "%.0f", "Illuminance (lux)", "%.0f"));
    tvGraphYLabel.setText(values.get(current_unit).getDescription());
    // Picking a row resets the range to 400–700 and redraws every row. It replaces the plotted
    // history with an empty LineData and then switches current_unit, so the next addEntry starts a
    // fresh series in the new quantity.
    RecyclerViewClickListener clickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position, Object item) {
                Log.i(LOG_TAG,"Clicked on:" + position);
                initWavelengthRange();
                MeasuredValues value= (MeasuredValues) item;
                for (int i = 0; i < values.size(); i++) {
                    mAdapter.notifyItemChanged(i);
                }
                chart.clear();
                initGraph();
                chart.fitScreen();
                current_unit = position;

                tvGraphYLabel.setText(value.getDescription());

            }
        };

        mAdapter = new MyAdapterMeasurements(values, clickListener);
        rvMeasuremnts = (RecyclerView) view.findViewById(R.id.FLM_rv_light_meter);
        rvMeasuremnts.setHasFixedSize(false);
        ((SimpleItemAnimator) rvMeasuremnts.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvMeasuremnts.setLayoutManager(mLayoutManager);
        rvMeasuremnts.setAdapter(mAdapter);

        // The chart shows the connecting message until the first data is set.
        setNoDataText(BleUtils.GRAPH_INFO.CONNECTING);

        rangeSeekbar = (CrystalRangeSeekbar) view.findViewById(R.id.lightmeter_range_selector);
        // Hidden until initLightMeter has the device's wavelength bounds.
        rangeSeekbar.setVisibility(View.INVISIBLE);
        rangeSeekbar.setBarHighlightColor(getResources().getColor(R.color.colorAccent));
        // While dragging, the rows show the new range and a changing flag. The corrections are
        // recomputed only in the final-value listener, which also colours each thumb by its
        // wavelength and clears the flag.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                setLightmeterWavelengthRange(minValue.floatValue(), maxValue.floatValue());
                setRangeChangeStatus(true);
            }
        });
        rangeSeekbar.setOnRangeSeekbarFinalValueListener (new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                light_corrections.updateWavelengthRange(minValue.intValue(), maxValue.intValue());
                rgb = MyUtils.wavelength2rgb(minValue.floatValue());
                rangeSeekbar.setLeftThumbColor(color.rgb(rgb[0],rgb[1],rgb[2]));
                rgb = MyUtils.wavelength2rgb(maxValue.floatValue());
                rangeSeekbar.setRightThumbColor(color.rgb(rgb[0],rgb[1],rgb[2]));
                setRangeChangeStatus(false);
            }
        });
        return view;
    }

    /**
     * The null check matters because a row can be clicked before the first reading creates the
     * corrections; apply() commits the start values to the selector.
     */
    private void initWavelengthRange() {
        if (light_corrections!=null) light_corrections.updateWavelengthRange(light_start_range[0], light_start_range[1]);
        setLightmeterWavelengthRange((float) light_start_range[0], (float) light_start_range[1]);
        rangeSeekbar.setMinStartValue(light_start_range[0]);
        rangeSeekbar.setMaxStartValue(light_start_range[1]);
        rgb=MyUtils.wavelength2rgb(light_start_range[0]);
        rangeSeekbar.setLeftThumbColor(color.rgb(rgb[0],rgb[1],rgb[2]));
        rgb=MyUtils.wavelength2rgb(light_start_range[1]);
        rangeSeekbar.setRightThumbColor(color.rgb(rgb[0],rgb[1],rgb[2]));
        rangeSeekbar.apply();
        setRangeChangeStatus(false);
    }

    public void indicateIntegrationTimeOptimizing(int msg_id) {
        // SpectrumOptimal hides the notice; any other string resource id is shown as the notice
        // text.
        if (msg_id == R.string.SpectrumOptimal) {
            tvSpectrumState.setVisibility(View.GONE);
        } else {
            tvSpectrumState.setText(msg_id);
            tvSpectrumState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the first wavelength as the minimum and the last as the maximum, so the list must be
     * non-empty and in ascending order. The service must already be bound.
     */
    public void initLightMeter() {
        float minWaveLength = myApplication.bluetoothLeService.mySpectraPen.waveLengths.get(0).floatValue();
        float maxWaveLength = myApplication.bluetoothLeService.mySpectraPen.waveLengths.get(myApplication.bluetoothLeService.mySpectraPen.waveLengths.size() - 1).floatValue();
        light_corrections = new LightMeterCorrections(myApplication.bluetoothLeService.mySpectraPen.waveLengths);
        light_corrections.updateWavelengthRange(light_start_range[0], light_start_range[1]);

        rangeSeekbar.setMinValue(minWaveLength);
        rangeSeekbar.setMaxValue(maxWaveLength);
        rangeSeekbar.setSteps(myApplication.bluetoothLeService.mySpectraPen.waveLengths.size());
        rangeSeekbar.setSteps(1);
        rangeSeekbar.setCornerRadius(10);
        initWavelengthRange();
        rangeSeekbar.setVisibility(View.VISIBLE);
        setLightmeterWavelengthRange((float) light_start_range[0], (float) light_start_range[1]);
        setRangeChangeStatus(false);
    }

    /**
     * Starts with an empty LineData so addEntry can create its data set. The axis labels stay
     * hidden until setValues shows them with real data.
     */
    public void initGraph() {
        LineData data = new LineData();
        chart.setData(data);
        tvGraphXLabel.setVisibility(View.INVISIBLE);
        tvGraphYLabel.setVisibility(View.INVISIBLE);
    }

    public void setNoDataText(BleUtils.GRAPH_INFO resource_code) {
        chart.setNoDataText(getContext().getString(resource_code.getStatusMsg()));
        chart.invalidate();
    }

    public void clearGraph(){
        if (chart != null) {
            chart.clear();
            tvGraphXLabel.setVisibility(View.INVISIBLE);
            tvGraphYLabel.setVisibility(View.INVISIBLE);
            tvSpectrumState.setVisibility(View.INVISIBLE);
        }
    }

    public void setValues(List<MeasuredValues> newValues){
        // The chart is empty before the first reading and after clearGraph, so the next reading
        // after a clear rebuilds the data.
        if (chart.isEmpty()) initGraph();
        // Null corrections mark the light meter as not yet set up, so this runs once.
        if (light_corrections == null) initLightMeter();
        if (tvGraphXLabel.getVisibility() != View.VISIBLE) {
            tvGraphXLabel.setVisibility(View.VISIBLE);
            tvGraphYLabel.setVisibility(View.VISIBLE);
        }
        // Copies by position, so a newValues list longer than three throws. The plotted value is
        // parsed from the string at current_unit, and a non-numeric string such as "-" throws
        // NumberFormatException.
        for (int i = 0; i < newValues.size(); i++){
            values.get(i).setValue(newValues.get(i).getValue());
            mAdapter.notifyItemChanged(i);
        }
        addEntry(Float.parseFloat(newValues.get(current_unit).getValue ()));
    }

    /**
     * Only irradiance and photon flux rows carry a wavelength range; illuminance is left
     * untouched.
     */
    public void setLightmeterWavelengthRange(Float minWavelength, Float maxWavelength) {
        values.get(0).setRange (minWavelength, maxWavelength);
        mAdapter.notifyItemChanged(0);
        values.get(1).setRange (minWavelength, maxWavelength);
        mAdapter.notifyItemChanged(1);
    }

    private void setRangeChangeStatus(boolean status) {
        values.get(0).rangeChangedNotification (status);
        mAdapter.notifyItemChanged(0);
        values.get(1).rangeChangedNotification (status);
        mAdapter.notifyItemChanged(1);
    }

    /**
     * Sets up the single plotted series: smoothed line, no circles and no highlight, in the accent
     * colour.
     */
    private LineDataSet createSet() {
        LineDataSet set = new LineDataSet(null, "");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawCircles(false);
        set.setLineWidth(2f);
        set.setDrawCircleHole(false);
        set.setHighlightEnabled(false);
        set.setColor(getResources().getColor(R.color.colorAccent));
        return set;
    }

    private void addEntry(float newData) {

        LineData data = chart.getData();

        if (data != null) {

            // Only data set 0 is used; it is created on the first point.
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            // The X value is the count of existing entries, so points are numbered 0, 1, 2…; after
            // five readings the next one gets x = 5.
            data.addEntry(new Entry(set.getEntryCount(), newData), 0);
            data.notifyDataChanged();

            chart.notifyDataSetChanged();
            // Fits the Y axis with margins, for example data from 10 to 50 gives an axis from 8 to
            // 60.
            chart.getAxisLeft().setAxisMinimum(data.getYMin () * 0.8f);
            chart.getAxisLeft().setAxisMaximum(data.getYMax () * 1.2f);
            // Shows at most 120 points and scrolls to the newest one.
            chart.setVisibleXRangeMaximum(120);
            chart.moveViewToX(data.getEntryCount());
        } else {
            // Without chart data this reading is dropped and only an empty LineData is installed.
            LineData l_data = new LineData((ILineDataSet) null, (ILineDataSet) null);
            chart.clear();
            chart.setData(l_data);
        }
    }

    public void update_measurement_button(int measurement_status) {
        // RUN shows the pause icon; STOPPED and any other status show the play icon.
        if (measurement_status == BleUtils.MEASUREMENT_STATUS_INFO.STOPPED.getStatusMsg()) {
            fabLMRunPause.setImageResource(R.drawable.ic_icon_play);
        } else {
            if (measurement_status == BleUtils.MEASUREMENT_STATUS_INFO.RUN.getStatusMsg()) {
                fabLMRunPause.setImageResource(R.drawable.ic_icon_pause);
            } else {
                fabLMRunPause.setImageResource(R.drawable.ic_icon_play);
            }
        }
    }
}
