/*
 * Checks that DatabaseAccess reads model 1 from the shipped asset in pixel order and throws
 * SQLException for an unknown id. It also checks that Calibrations.CalculateModelCoeffs returns
 * those same coefficients, and that it returns 288 ones for an unknown model id or a null pen.
 */
package cz.zaldevex.spectrapen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.SQLException;

import cz.zaldevex.spectrapen.Calibrations;
import cz.zaldevex.spectrapen.ble.SpectraPenInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the shipped asset databases/models.db, whose model 1 holds 288 coefficients. */
@RunWith(RobolectricTestRunner.class)
public class ModelDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The asset's coefficient for pixel 1..288, stored rounded to 6 decimals. */
    private static double coefficient(int pixel) {
        // This is a sine of amplitude 0.1 over pixels 1 to 288. Pixel 1 gives 1.0, pixel 73 gives
        // about 1.1, and pixel 288 gives 1.0 again.
        return 1 + 0.1 * Math.sin(2 * Math.PI * (pixel - 1) / 287);
    }

    private static void assertModelOne(List<Double> model) {
        assertEquals(288, model.size());
        for (int i = 0; i < 288; i++) {
            // The tolerance of 1e-6 covers the rounding of the stored values to 6 decimals, which
            // is at most 5e-7, and the message names the pixel that fails.
            assertEquals("pixel " + (i + 1), coefficient(i + 1), model.get(i), 1e-6);
        }
    }

    @Test
    public void getModelReadsTheRowInPixelOrderAndRejectsUnknownIds() {
        DatabaseAccess access = new DatabaseAccess(context);
        access.open();
        @SuppressWarnings("unchecked")
        ArrayList<Double> model = access.getModel(1);
        assertModelOne(model);
        // An id with no row must throw rather than return an empty list.
        assertThrows(SQLException.class, () -> access.getModel(99));
        access.close();
    }

    @Test
    public void modelCoefficientsComeFromTheDatabaseOrFallBackToOnes() {
        SpectraPenInfo pen = new SpectraPenInfo();
        // Gives 288 wavelengths, starting at 340 and rising in steps of 1.5, one per coefficient.
        for (int i = 0; i < 288; i++) pen.waveLengths.add(340f + 1.5f * i);

        assertModelOne(Calibrations.CalculateModelCoeffs(context, pen, 1));
        // An unknown model id falls back to 288 ones instead of failing.
        assertEquals(Collections.nCopies(288, 1.0), Calibrations.CalculateModelCoeffs(context, pen, 99));
        // A null pen gives the same fallback of 288 ones.
        assertEquals(Collections.nCopies(288, 1.0), Calibrations.CalculateModelCoeffs(context, null, 1));
    }
}
