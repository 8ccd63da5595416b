package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.zaldevex.spectrapen.ble.SpectraPenInfo;
import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.LightMeterCorrections;
import cz.zaldevex.spectrapen.other.MyCombinedChart;
import cz.zaldevex.spectrapen.pen.ShadowPenGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The light meter and colour pages, automatic integration time, pause and resume. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPenGatt.class)
public class PagesTest {
    private static final int[] BANNERS = {R.id.RT_inttime_optimizing, R.id.FLM_inttime_optimizing, R.id.FCM_inttime_optimizing};
    private static final int[] PAUSE_BUTTONS = {R.id.RT_button_pause, R.id.LM_button_pause, R.id.CM_button_pause};
    private AppDriver driver;
    private MainActivity main;
    private SpectraPenInfo pen;

    /** From the start, under a white LED, to a measuring main screen (as in MainScreenTest). */
    private void connect() {
        driver = new AppDriver();
        driver.pen.setWhiteLed();
        driver.connectPen();
        main = (MainActivity) driver.front();
        pen = ((MyApplication) driver.app).bluetoothLeService.mySpectraPen;
    }

    private void showPage(int position) {
        ((ViewPager) main.findViewById(R.id.MA_viewPager)).setCurrentItem(position);
        driver.run(Duration.ofMillis(500));
    }

    /** A copy of the spectrum the pages show now. */
    private SpectrumData shown() {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof RealTimeFragment) {
                return new SpectrumData(((RealTimeFragment) page).storedMeasurements.currentMeasurement.measurement);
            }
        }
        throw new AssertionError("no spectrum page");
    }

    private View row(int list, int position) {
        return ((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int list, int position, int view) {
        return ((TextView) row(list, position).findViewById(view)).getText().toString();
    }

    private static String format(String format, double value) {
        return String.format(Locale.US, format, value);
    }

    private LightMeterCorrections range(int from, int to) {
        LightMeterCorrections range = new LightMeterCorrections(pen.waveLengths);
        range.updateWavelengthRange(from, to);
        return range;
    }

    /** Under a steady light, every point on the light meter's chart (since the start or the row's choice). */
    private void assertCharted(float expected) {
        ILineDataSet line = ((LineChart) main.findViewById(R.id.FLM_mChart)).getData().getDataSetByIndex(0);
        assertTrue(line.getEntryCount() > 3);
        for (int i = 0; i < line.getEntryCount(); i++) {
            assertEquals(expected, line.getEntryForIndex(i).getY(), 0.051);
        }
    }

    /** Drags a thumb of the range selector from one wavelength to another with a finger. */
    private void drag(CrystalRangeSeekbar bar, float fromNm, float toNm) {
        float min = pen.waveLengths.get(0);
        float max = pen.waveLengths.get(pen.waveLengths.size() - 1);
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] nm = {fromNm, toNm, toNm};
        for (int i = 0; i < 3; i++) {
            float x = bar.getPaddingLeft() + (nm[i] - min) / (max - min) * width;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], x, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void lightMeterAndColourPagesShowTheSpectrum() {
        connect();
        // At first irradiance and photon flux over 400-700 nm, illuminance over the whole spectrum.
        showPage(1);
        SpectrumData spectrum = shown();
        float irradiance = spectrum.getIrradiance(range(400, 700));
        assertEquals(format("%.1f", irradiance), text(R.id.FLM_rv_light_meter, 0, R.id.RLM_tvValue));
        assertEquals("Range: 400nm to 700nm", text(R.id.FLM_rv_light_meter, 0, R.id.RLM_tvFromRange));
        assertEquals(format("%.1f", spectrum.getPhotonFlux(range(400, 700))), text(R.id.FLM_rv_light_meter, 1, R.id.RLM_tvValue));
        assertEquals(format("%.0f", spectrum.getIlluminance(new LightMeterCorrections(pen.waveLengths))),
                text(R.id.FLM_rv_light_meter, 2, R.id.RLM_tvValue));
        assertCharted(irradiance); // from the first spectrum on, which comes before the range is known

        // Choosing the photon flux row charts photon flux from then on.
        row(R.id.FLM_rv_light_meter, 1).performClick();
        driver.run(Duration.ofSeconds(1));
        assertCharted(shown().getPhotonFlux(range(400, 700)));
        assertEquals(text(R.id.FLM_rv_light_meter, 1, R.id.RLM_tvDescription),
                ((TextView) main.findViewById(R.id.LM_graph_ylabel)).getText().toString());

        // Dragging the upper end of the range to 550 nm narrows the band: less irradiance.
        drag(main.findViewById(R.id.lightmeter_range_selector), 700, 550);
        driver.run(Duration.ofSeconds(1));
        assertEquals("Range: 400nm to 550nm", text(R.id.FLM_rv_light_meter, 0, R.id.RLM_tvFromRange));
        float narrower = shown().getIrradiance(range(400, 550));
        assertEquals(format("%.1f", narrower), text(R.id.FLM_rv_light_meter, 0, R.id.RLM_tvValue));
        assertTrue(narrower < irradiance - 1);

        // CCT and x, y of the current spectrum, in the list and as the chart's last point.
        showPage(2);
        spectrum = shown();
        ArrayList<Float> xy = spectrum.getCIE(pen.xyz_CIE);
        float x = xy.get(0);
        float y = xy.get(1);
        assertEquals(format("%.0f", spectrum.getCCT(xy)), text(R.id.FLM_rv_color_meter, 0, R.id.RLM_tvValue));
        assertEquals("CIE 1931: x=" + format("%.2f", x) + ", y=" + format("%.2f", y),
                text(R.id.FLM_rv_color_meter, 0, R.id.RLM_tvFromRange));
        ScatterData points = ((MyCombinedChart) main.findViewById(R.id.FCM_mChart)).getData().getScatterData();
        Entry current = points.getDataSetByIndex(points.getDataSetCount() - 1).getEntryForIndex(0);
        assertEquals(x, current.getX(), 1e-6);
        assertEquals(y, current.getY(), 1e-6);
    }

    /** Moves the clock by the given time in steps; gives, page by page, the banner texts shown meanwhile. */
    private List<Set<String>> bannersDuring(Duration time) {
        List<Set<String>> shown = Arrays.asList(new HashSet<>(), new HashSet<>(), new HashSet<>());
        for (long t = 0; t < time.toMillis(); t += 50) {
            driver.run(Duration.ofMillis(50));
            for (int page = 0; page < 3; page++) {
                TextView banner = main.findViewById(BANNERS[page]);
                if (banner.isShown()) {
                    shown.get(page).add(banner.getText().toString());
                }
            }
        }
        return shown;
    }

    private void assertEachPageShowed(List<Set<String>> shown, int... messages) {
        for (Set<String> page : shown) {
            boolean any = false;
            for (int message : messages) {
                any |= page.contains(main.getString(message));
            }
            assertTrue(shown.toString(), any);
        }
    }

    private String bannerText() {
        return ((TextView) main.findViewById(R.id.FLM_inttime_optimizing)).getText().toString();
    }

    private void assertBannersShown(boolean shown) {
        for (int banner : BANNERS) {
            assertEquals(shown, main.findViewById(banner).isShown());
        }
    }

    @Test
    public void integrationTimeFollowsTheLight() {
        connect();
        int start = driver.pen.getIntegrationTime();
        assertBannersShown(false);

        // A weak light: the time goes up, with a banner, until the signal is optimal and the banner goes.
        driver.pen.setLightBand(600, 30, 50);
        List<Set<String>> shown = bannersDuring(Duration.ofSeconds(5));
        int weak = driver.pen.getIntegrationTime();
        assertTrue(start + " -> " + weak, weak > 10 * start);
        assertEachPageShowed(shown, R.string.SpectrumLowSignal, R.string.SpectrumOptimizing);
        assertBannersShown(false);

        // A light that saturates the sensor: the time goes down, again until optimal.
        driver.pen.setLightBand(600, 30, 5000);
        shown = bannersDuring(Duration.ofSeconds(3));
        assertTrue(weak + " -> " + driver.pen.getIntegrationTime(), driver.pen.getIntegrationTime() < weak / 10);
        assertEachPageShowed(shown, R.string.SpectrumSaturated, R.string.SpectrumOptimizing);
        assertBannersShown(false);

        // Too strong even at the shortest time: it stays at 300 us and the banner says saturated.
        driver.pen.setLightBand(600, 30, 1e6);
        driver.run(Duration.ofSeconds(2));
        assertEquals(300, driver.pen.getIntegrationTime());
        assertBannersShown(true);
        assertEquals(main.getString(R.string.SpectrumSaturated), bannerText());
    }

    private void assertPauseIcons(int icon) {
        for (int button : PAUSE_BUTTONS) {
            assertEquals(icon, shadowOf(((FloatingActionButton) main.findViewById(button)).getDrawable()).getCreatedFromResId());
        }
    }

    private int chartedPoints() {
        return ((LineChart) main.findViewById(R.id.FLM_mChart)).getData().getEntryCount();
    }

    @Test
    public void pauseAndResume() {
        connect();
        showPage(1);
        assertPauseIcons(R.drawable.ic_icon_pause);

        // Pause: the pen stops, no new points, every page shows the play icon and "stopped".
        main.findViewById(R.id.LM_button_pause).performClick();
        driver.run(Duration.ofSeconds(1));
        int points = chartedPoints();
        driver.run(Duration.ofSeconds(1));
        assertEquals(0, driver.pen.getMode());
        assertEquals(points, chartedPoints());
        assertPauseIcons(R.drawable.ic_icon_play);
        assertBannersShown(true);
        assertEquals(main.getString(R.string.SpectrumStopped), bannerText());

        // The second press resumes: new points, the pause icon, and the banners go (the signal is optimal).
        main.findViewById(R.id.LM_button_pause).performClick();
        driver.run(Duration.ofSeconds(1));
        assertTrue(chartedPoints() > points + 5);
        assertPauseIcons(R.drawable.ic_icon_pause);
        assertBannersShown(false);

        // The chart's gestures: a tap pauses, a long press resumes.
        touch(0);
        assertEquals(0, driver.pen.getMode());
        assertPauseIcons(R.drawable.ic_icon_play);
        touch(1000);
        assertPauseIcons(R.drawable.ic_icon_pause);

        // A fling pauses it again.
        View chart = main.findViewById(R.id.FLM_mChart);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, 50 + 60 * i, 50, 0));
        }
        driver.run(Duration.ofSeconds(1));
        assertEquals(0, driver.pen.getMode());
        assertPauseIcons(R.drawable.ic_icon_play);
    }

    /** A finger on the light meter's chart, lifted after the given time. */
    private void touch(long heldMs) {
        View chart = main.findViewById(R.id.FLM_mChart);
        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        driver.run(Duration.ofMillis(heldMs));
        chart.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        driver.run(Duration.ofSeconds(1));
    }
}
