/*
 * Sends SpectrumData, DevicesDb and MeasurementType through Parceler wrapping and a real Parcel
 * round trip. Each copy is then compared with its original field by field through Gson JSON. The
 * test also checks some SpectrumData getters on a copy, and that a copy made with the copy
 * constructor gets its own CIE result. Finally it checks that getMaxValue looks only inside the
 * range it is given.
 */
package cz.zaldevex.spectrapen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import cz.zaldevex.spectrapen.ble.MeasurementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    /** Parcels.wrap, a Bundle written to and read back from an android Parcel, Parcels.unwrap. */
    private static <T> T throughParcel(T object) {
        Bundle out = new Bundle();
        out.putParcelable("x", Parcels.wrap(object));
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(out);
            // Rewinds the Parcel so readBundle reads what writeBundle wrote; without this, reading
            // would start at the end of the data.
            parcel.setDataPosition(0);
            Bundle in = parcel.readBundle();
            // The Bundle needs a class loader that knows the Parceler wrapper classes before
            // getParcelable can create them.
            in.setClassLoader(ParcelsTest.class.getClassLoader());
            return Parcels.unwrap(in.getParcelable("x"));
        } finally {
            // Returns the Parcel to its pool even when reading fails.
            parcel.recycle();
        }
    }

    @Test
    public void spectraDevicesAndMeasurementTypesSurviveAParcel() {
        SpectrumData spectrum = new SpectrumData("lamp", new Float[]{1f, 2.5f, 4f}, new Float[]{400f, 401.5f, 403f});
        spectrum.setIntegrationTime_ms(20f);
        spectrum.setCorrectedValue(1, 2.25f);
        spectrum.setId(7);
        spectrum.setLatitude(50.1);
        spectrum.setLongitude(14.4);
        spectrum.setTemperature(23.5f);
        spectrum.cct = 5000f;
        spectrum.setMeasurementDate(new Date(1_600_000_000_000L));

        DevicesDb device = new DevicesDb();
        device.id = 3;
        device.mac = "00:11:22:33:44:55";
        device.waveLengths = new ArrayList<>(Arrays.asList(400f, 401.5f));
        // The null element checks that a list with a null inside survives the round trip.
        device.originalValues = new ArrayList<>(Arrays.asList(10f, null));
        device.integrationTime = 5000;
        device.temperature = 21f;
        device.latitude = 49.2;
        device.longitude = 16.6;
        device.measurementDate = new Date(1_500_000_000_000L);

        // Gson lists every instance field, so equal JSON means equal fields.
        Gson gson = new Gson();
        for (Object original : new Object[]{spectrum, device, new MeasurementType(2, "Illuminance", "lx")}) {
            Object copy = throughParcel(original);
            // Checking for a distinct object makes sure the JSON comparison below is done on a
            // real copy.
            assertNotSame(original, copy);
            assertEquals(gson.toJson(original), gson.toJson(copy));
        }
        SpectrumData copy = throughParcel(spectrum);
        assertEquals("lamp", copy.getName());
        assertEquals(Arrays.asList(400f, 401.5f, 403f), copy.getWaveLengths());
        // setCorrectedValue(1, 2.25f) replaced the middle value 2.5, and the copy keeps that
        // change.
        assertEquals(Arrays.asList(1f, 2.25f, 4f), copy.getCorrectedValues());
        // setIntegrationTime_ms(20f) comes back from getIntegrationTime as 20000, a factor of
        // 1000.
        assertEquals(20000, copy.getIntegrationTime());
    }

    /** A copy gets chromaticity of its own, and a maximum over a range looks only inside it. */
    @Test
    public void aCopyKeepsItsOwnChromaticityAndARangedMaximumItsRange() {
        SpectrumData original = new SpectrumData(new Float[]{1f, 2f, 3f}, new Float[]{400f, 401f, 402f});
        ArrayList<Float>[] xyz = new ArrayList[]{new ArrayList<>(Arrays.asList(1f, 0f, 0f)),
                new ArrayList<>(Arrays.asList(0f, 1f, 0f)), new ArrayList<>(Arrays.asList(0f, 0f, 1f))};
        // Copying the result into a new list means a later change to the list that getCIE returned
        // cannot alter xy.
        List<Float> xy = new ArrayList<>(original.getCIE(xyz));
        SpectrumData copy = new SpectrumData(original);
        copy.setCorrectedValues(new ArrayList<>(Arrays.asList(3f, 2f, 1f)));
        // Reversed values under the same three functions must give the copy a different result.
        assertNotEquals(xy, copy.getCIE(xyz));
        // getCIE() without arguments must still give the original's earlier result, so working out
        // the copy's chromaticity did not overwrite it.
        assertEquals(xy, original.getCIE());

        // The values are 1, 2 and 3, so expecting 2 means index 2, which holds 3, lies outside the
        // range 0 to 2.
        assertEquals(2f, original.getMaxValue(0, 2), 0f);
    }
}
