/*
 * Draws the current spectrum and every visible stored spectrum in one chart, above a swipeable
 * list of the stored ones. MainActivity pushes each new spectrum through setCurrentMeasurement and
 * requests a copy through addMeasurement. Every change to the stored list goes through
 * storedMeasurementsChanged, which saves the list as JSON in this fragment's preferences, redraws
 * the chart and asks MainActivity to redraw the colour points. onCreate reloads the saved list and
 * rebuilds each line, since lines are not saved. onCreateView wires the chart gestures and the
 * run/pause and add buttons to the service, and builds the list over the same stored-list object.
 */
package cz.zaldevex.spectrapen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

import cz.zaldevex.spectrapen.ble.BleUtils;
import cz.zaldevex.spectrapen.ble.StoredMeasurement;
import cz.zaldevex.spectrapen.ble.StoredMeasurements;
import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.CustomMarkerView;
import cz.zaldevex.spectrapen.other.FloatAxisFormatter;
import cz.zaldevex.spectrapen.other.IntegerAxisFormatter;
import cz.zaldevex.spectrapen.other.LightMeterCorrections;
import cz.zaldevex.spectrapen.other.MyLegend;
import cz.zaldevex.spectrapen.other.MyUtils;
import cz.zaldevex.spectrapen.other.PSI_Colors;
import cz.zaldevex.spectrapen.other.VerticalTextView;
import cz.zaldevex.spectrapen.rv.MyAdapterStoredMeasurements;

import java.util.ArrayList;
import java.util.List;

/**
 * Spectrum page: the current spectrum and every visible stored one in one chart, above the list of
 * stored measurements. Obtain instances through RealTimeFragment_.builder().
 */
public class RealTimeFragment extends Fragment {
    public final static String FRAGMENT_NAME = RealTimeFragment.class.getSimpleName();
    public final static String LOG_TAG = RealTimeFragment.class.getName();
    /**
     * Key of the stored measurements in this fragment's preferences; MyApplication clears it at
     * each process start, so the list lives only as long as the process.
     */
    private final static String STORED_MEASUREMENTS_KEY = "storedMeasurements";

    /**
     * The current measurement and the stored ones. Each stored one keeps its own copy of the
     * spectrum and the line drawn from it.
     */
    public final StoredMeasurements storedMeasurements = new StoredMeasurements();

    private LineChart chart;
    private VerticalTextView tvGraphYLabel;
    private TextView tvGraphXLabel, tvSpectrumState;
    private FloatingActionButton fabRunPause;
    private MyAdapterStoredMeasurements mAdapter;
    private MyApplication myApplication;
    private SharedPreferences settings;
    /**
     * Id, colour index and list index of the next stored measurement.
     */
    private int nextIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Named after the class's simple name, so every instance reads and writes the same stored
        // list.
        settings = getContext().getSharedPreferences(FRAGMENT_NAME, Context.MODE_PRIVATE);
        // A missing key passes null to Gson, which returns null, so a first start leaves the list
        // empty.
        ArrayList<StoredMeasurement> saved = new Gson().fromJson(settings.getString(STORED_MEASUREMENTS_KEY, null),
                new TypeToken<ArrayList<StoredMeasurement>>() {}.getType());
        if (saved != null) {
            for (StoredMeasurement stored : saved) {
                // Lines are not saved, so each is rebuilt from its spectrum, title and colour.
                stored.line = createLine(stored.measurement, stored.legend.getTitle(), stored.legend.getLineColor());
                // nextIndex ends one past the highest saved index: saved indexes 0, 3 and 1 give
                // 4, so a new measurement never reuses a saved id.
                nextIndex = Math.max(nextIndex, stored.current_index + 1);
            }
            // Added to the existing list object rather than replacing it, since the adapter made
            // in onCreateView holds that same object.
            storedMeasurements.storedMeasurements.addAll(saved);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_real_time, container, false);
        myApplication = (MyApplication) getActivity().getApplication();

        chart = view.findViewById(R.id.RT_mChart);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDoubleTapToZoomEnabled(false);
        // Markers start off; a tap or a long press that pauses the chart turns them on.
        chart.setDrawMarkers(false);
        chart.getDescription().setText("");
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setValueFormatter(new FloatAxisFormatter(2));
        chart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setValueFormatter(new IntegerAxisFormatter());
        chart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
        CustomMarkerView markerView = new CustomMarkerView(getContext(), R.layout.chart_custom_marker);
        markerView.setChartView(chart);
        chart.setMarker(markerView);
        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

            // A long press toggles the measurement; markers show only on a paused chart.
            @Override
            public void onChartLongPressed(MotionEvent me) {
                if (myApplication.bluetoothLeService != null) {
                    boolean running = myApplication.bluetoothLeService.isMeasurementInProgress();
                    // Markers follow the new state: a running chart being paused gets them, a
                    // paused one being resumed loses them.
                    chart.setDrawMarkers(running);
                    myApplication.bluetoothLeService.MeasurementStatusChange(!running);
                }
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                // fitScreen undoes any zoom and pan.
                chart.fitScreen();
            }

            // A tap pauses the measurement, so that the marker reads from a frozen spectrum.
            @Override
            public void onChartSingleTapped(MotionEvent me) {
                if (myApplication.bluetoothLeService != null && myApplication.bluetoothLeService.isMeasurementInProgress()) {
                    myApplication.bluetoothLeService.MeasurementStatusChange(false);
                }
                chart.setDrawMarkers(true);
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {}

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {}
        });

        tvGraphYLabel = view.findViewById(R.id.RT_graph_ylabel);
        tvGraphXLabel = view.findViewById(R.id.RT_graph_xlabel);
        tvSpectrumState = view.findViewById(R.id.RT_inttime_optimizing);

        fabRunPause = view.findViewById(R.id.RT_button_pause);
        // Toggles from the service's present state; while the service is unbound the button does
        // nothing.
        fabRunPause.setOnClickListener(v -> {
            if (myApplication.bluetoothLeService != null) {
                myApplication.bluetoothLeService.MeasurementStatusChange(!myApplication.bluetoothLeService.isMeasurementInProgress());
            }
        });
        view.findViewById(R.id.RT_fabAdd).setOnClickListener(v -> {
            // Only a connected pen is asked; the copy itself is made by addMeasurement when
            // MainActivity receives ACTION_ADD_MEASUREMENT, not here.
            if (myApplication.bluetoothLeService != null && myApplication.bluetoothLeService.isConnected()) {
                myApplication.bluetoothLeService.broadcastAddMeasurement();
                myApplication.DisplayToastMessage(getString(R.string.MeasurementAdded));
            }
        });

        // The adapter works on storedMeasurements.storedMeasurements itself; the visibility
        // checkbox, the position callback and rename each end in storedMeasurementsChanged, while
        // a plain click is only logged.
        mAdapter = new MyAdapterStoredMeasurements(storedMeasurements.storedMeasurements,
                (v, position, item) -> Log.i(LOG_TAG, "Clicked on: " + position),
                (v, position, item, checked) -> {
                    ((MyLegend) item).setVisible(checked);
                    storedMeasurementsChanged();
                },
                position -> storedMeasurementsChanged(),
                this::renameMeasurement);
        RecyclerViewSwipeManager swipeManager = new RecyclerViewSwipeManager();
        RecyclerView rvStoredMeasurements = view.findViewById(R.id.RT_rvStoredMeasurements);
        rvStoredMeasurements.setLayoutManager(new LinearLayoutManager(getContext()));
        // The RecyclerView holds the swipe manager's wrapper, not mAdapter, so item notifications
        // go to mAdapter and reach the view through the wrapper.
        rvStoredMeasurements.setAdapter(swipeManager.createWrappedAdapter(mAdapter));
        swipeManager.attachRecyclerView(rvStoredMeasurements);

        // Until a state arrives from MainActivity, the chart shows the connecting text.
        chart.setNoDataText(getString(BleUtils.GRAPH_INFO.CONNECTING.getStatusMsg()));
        // Draws at once if this fragment already holds a spectrum, as when its view is destroyed
        // and made again while the fragment lives.
        displayMeasurement();
        return view;
    }

    /**
     * The line of one spectrum: its values in the chart units against its wavelengths.
     */
    private static LineDataSet createLine(SpectrumData measurement, String label, int color) {
        List<Entry> entries = new ArrayList<>();
        // Pairs value i with wavelength i; the loop runs over the values, so the wavelength list
        // must be at least as long.
        for (int i = 0; i < measurement.getValuesInUnits().size(); i++) {
            entries.add(new Entry(measurement.getWaveLengths().get(i), measurement.getValuesInUnits().get(i)));
        }
        LineDataSet line = new LineDataSet(entries, label);
        line.setColor(color);
        line.setDrawCircles(false);
        line.setLineWidth(1.5f);
        line.setDrawValues(false);
        line.setDrawHorizontalHighlightIndicator(false);
        return line;
    }

    public void setCurrentMeasurement(SpectrumData measurement) {
        StoredMeasurement current = storedMeasurements.currentMeasurement;
        current.measurement = measurement;
        // The current line is rebuilt for each spectrum in the main colour, and its legend id is
        // -1, outside the stored ids that start at 0.
        current.line = createLine(measurement, measurement.getName(), PSI_Colors.MAIN_GRAPH_COLOR[0]);
        current.legend = new MyLegend(-1, measurement.getName(), MyUtils.formatDate(measurement.getMeasurementDate()),
                PSI_Colors.MAIN_GRAPH_COLOR[0], true);
        displayMeasurement();
    }

    /**
     * Stores a copy of the current measurement under the next name, with the next colour.
     */
    public void addMeasurement() {
        // Before the first spectrum there is nothing to copy.
        if (storedMeasurements.currentMeasurement.measurement == null) {
            return;
        }
        List<StoredMeasurement> list = storedMeasurements.storedMeasurements;
        // The name follows the last stored title, or is made from "Measurement" when the list is
        // empty.
        String name = MyUtils.MakeNextMeasurementName(list.isEmpty() ? "Measurement" : list.get(list.size() - 1).legend.getTitle());
        // Colours cycle with nextIndex: with N palette colours, index N takes colour 0 again.
        int color = PSI_Colors.PSI_GRAPH_COLORS[nextIndex % PSI_Colors.PSI_GRAPH_COLORS.length];
        StoredMeasurement stored = new StoredMeasurement(storedMeasurements.currentMeasurement);
        stored.legend = new MyLegend(nextIndex, name, MyUtils.getCurrentDateTime(), color, true);
        stored.line = createLine(stored.measurement, name, color);
        // nextIndex only grows, here and in onCreate, so an index is not reused after a removal.
        stored.SetCurrentIndex(nextIndex++);
        list.add(stored);
        // The list is already changed; the notify tells the adapter about the new last row.
        mAdapter.notifyItemInserted(list.size() - 1);
        storedMeasurementsChanged();
    }

    private void renameMeasurement(final int position) {
        // The legend is taken when the dialog opens, so the rename applies to that item and then
        // refreshes that position.
        final MyLegend legend = storedMeasurements.storedMeasurements.get(position).legend;
        new MaterialDialog.Builder(getActivity())
                .title(R.string.RT_renameTitle)
                .positiveText("OK")
                .negativeText("Cancel")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("", legend.getTitle(), (dialog, input) -> {
                    // Any input, including an empty one, becomes the title.
                    legend.setTitle(input.toString());
                    mAdapter.notifyItemChanged(position);
                    storedMeasurementsChanged();
                }).show();
    }

    /**
     * Converts the current and the stored spectra to the units, labels the axis with their title
     * and redraws.
     */
    public void updateUnits(MyUtils.ChartUnits units, String unitsTitle, LightMeterCorrections lightMeterCorrections) {
        // The axis title changes at once; the data is converted only when there is a current
        // spectrum and corrections are given.
        tvGraphYLabel.setText(unitsTitle);
        StoredMeasurement current = storedMeasurements.currentMeasurement;
        if (current.measurement != null && lightMeterCorrections != null) {
            // The spectra are converted; the lines still hold entries made from the old values, so
            // each is rebuilt after it.
            storedMeasurements.UpdateUnits(units, lightMeterCorrections);
            for (StoredMeasurement stored : storedMeasurements.storedMeasurements) {
                stored.line = createLine(stored.measurement, stored.legend.getTitle(), stored.legend.getLineColor());
            }
            current.line = createLine(current.measurement, current.measurement.getName(), PSI_Colors.MAIN_GRAPH_COLOR[0]);
            storedMeasurementsChanged();
        }
    }

    /**
     * Saves the stored list (without its lines, which are drawn again from the spectra) and
     * redraws the spectrum and the colour page's points.
     */
    private void storedMeasurementsChanged() {
        // Copies with a null line are saved, so the saved JSON carries spectra, legends and
        // indexes but no chart objects.
        ArrayList<StoredMeasurement> toSave = new ArrayList<>();
        for (StoredMeasurement stored : storedMeasurements.storedMeasurements) {
            toSave.add(new StoredMeasurement(stored.measurement, stored.legend, null, stored.current_index));
        }
        // apply saves in the background without blocking the UI thread.
        settings.edit().putString(STORED_MEASUREMENTS_KEY, new Gson().toJson(toSave)).apply();
        displayMeasurement();
        // The colour points are redrawn only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showColorData();
        }
    }

    public void displayMeasurement() {
        // chart is null before onCreateView; with no current spectrum nothing is drawn, so stored
        // lines never show alone.
        if (chart == null || storedMeasurements.currentMeasurement.measurement == null) {
            return;
        }
        List<ILineDataSet> lines = new ArrayList<>();
        for (StoredMeasurement stored : storedMeasurements.storedMeasurements) {
            if (stored.legend.isVisible()) {
                lines.add(stored.line);
            }
        }
        // Added last, so the current line is drawn over the stored ones.
        lines.add(storedMeasurements.currentMeasurement.line);
        chart.setData(new LineData(lines));
        tvGraphXLabel.setVisibility(View.VISIBLE);
        tvGraphYLabel.setVisibility(View.VISIBLE);
        chart.invalidate();
    }

    public void refreshRecyclerView() {
        if (mAdapter != null) {
            // Before onCreateView there is no adapter and nothing to rebind.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setNoDataText(BleUtils.GRAPH_INFO graphInfo) {
        // The text shows only while the chart has no data; invalidate redraws it.
        chart.setNoDataText(getString(graphInfo.getStatusMsg()));
        chart.invalidate();
    }

    public void clearGraph() {
        if (chart != null) {
            // clear removes the data, so the no-data text shows again; the axis labels and the
            // state banner are hidden with it.
            chart.clear();
            tvGraphXLabel.setVisibility(View.INVISIBLE);
            tvGraphYLabel.setVisibility(View.INVISIBLE);
            tvSpectrumState.setVisibility(View.INVISIBLE);
        }
    }

    public void indicateIntegrationTimeOptimizing(int msgId) {
        // SpectrumOptimal hides the banner; any other message is shown.
        if (msgId == R.string.SpectrumOptimal) {
            // GONE rather than INVISIBLE, so the banner leaves no gap.
            tvSpectrumState.setVisibility(View.GONE);
        } else {
            tvSpectrumState.setText(msgId);
            tvSpectrumState.setVisibility(View.VISIBLE);
        }
    }

    public void update_measurement_button(int measurementStatus) {
        // Only RUN shows the pause icon.
        fabRunPause.setImageResource(measurementStatus == BleUtils.MEASUREMENT_STATUS_INFO.RUN.getStatusMsg()
                ? R.drawable.ic_icon_pause : R.drawable.ic_icon_play);
    }
}
