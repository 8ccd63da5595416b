/*
 * Tests the calibration helpers and the second-order IIR filter directly, with no screens. The
 * dark spectrum is built from one quadratic fit per pixel, each taken through dark levels sampled
 * at five integration times.
 */
package cz.zaldevex.spectrapen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.zaldevex.spectrapen.ble.SpectraPenInfo;
import cz.zaldevex.spectrapen.db.SpectrumData;
import cz.zaldevex.spectrapen.other.IirFilter2ndOrder;

import jamlab.Polyfit;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrationsTest {

    /** The dark level of pixel j after t µs: an offset, a slope and a little curvature. */
    private static double darkLevel(int j, double t) {
        // This is a quadratic in t, so a degree-2 Polyfit through five exact samples gives it back
        // up to rounding. For example, pixel 0 at t = 50000 gives 500 + 0 + 1000 + 25 = 1525.
        return 500 + j + 0.02 * (j + 1) * t + 1e-8 * t * t;
    }

    @Test
    public void darkSpectrumComesFromThePolyfitsAtTheGivenIntegrationTime() {
        double[] times = {300, 1000, 10000, 100000, 1000000};
        SpectraPenInfo pen = new SpectraPenInfo();
        // There are 288 pixels, which is the length the result is checked for below.
        for (int j = 0; j < 288; j++) {
            double[] levels = new double[times.length];
            for (int i = 0; i < times.length; i++) {
                levels[i] = darkLevel(j, times[i]);
            }
            pen.darkCalibrationPolyfits.add(new Polyfit(times, levels, 2));
        }

        // 50000 µs lies between the sample times 10000 and 100000, so the fits are evaluated
        // between their samples.
        SpectrumData dark = Calibrations.CalculateDarkSpectrum(pen, 50000);

        assertEquals(288, dark.getCorrectedValues().size());
        // The step of 41 checks pixels 0, 41, ... up to 287, which is 7 × 41 and the last pixel.
        for (int j = 0; j < 288; j += 41) {
            assertEquals(darkLevel(j, 50000), dark.getCorrectedValue(j), 0.05);
        }
    }

    @Test
    public void withoutPolyfitsThereIsNoDarkSpectrum() {
        assertNull(Calibrations.CalculateDarkSpectrum(new SpectraPenInfo(), 50000));
    }

    @Test
    public void withoutAPenThereAreNoIntensityCoefficients() {
        assertTrue(Calibrations.CalculateIntensityCoefs(null).isEmpty());
    }

    /** A spectrum of another length, as after a range change, restarts the filter from itself. */
    @Test
    public void theFilterRestartsWhenTheSpectrumLengthChanges() {
        IirFilter2ndOrder filter = new IirFilter2ndOrder();
        filter.set_filt_coeff(0.5f);
        // Three two-point spectra come first, so the filter holds state for a different length
        // before the longer spectrum arrives.
        for (int i = 0; i < 3; i++) {
            filter.filter_data(new ArrayList<>(Arrays.asList(10f, 10f)));
        }
        ArrayList<Float> longer = new ArrayList<>(Arrays.asList(20f, 20f, 20f));
        // The three-point spectrum comes back unchanged on both calls, which shows that it was not
        // blended with the earlier values of 10.
        assertEquals(longer, filter.filter_data(longer));
        assertEquals(Arrays.asList(20f, 20f, 20f), filter.filter_data(longer));
    }
}
