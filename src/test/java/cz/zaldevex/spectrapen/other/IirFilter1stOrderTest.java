package cz.zaldevex.spectrapen.other;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IirFilter1stOrderTest {

    @Test
    public void firstSpectrumPassesThenEachFollowsThePreviousByTheCoefficient() {
        IirFilter1stOrder filter = new IirFilter1stOrder();
        filter.set_filt_coeff(0.25f);

        assertEquals(Arrays.asList(10f, 40f), filter.filter_data(new ArrayList<>(Arrays.asList(10f, 40f))));
        assertEquals(Arrays.asList(12.5f, 30f), filter.filter_data(new ArrayList<>(Arrays.asList(20f, 0f))));
        // A spectrum of another length starts the history again.
        assertEquals(Arrays.asList(7f), filter.filter_data(new ArrayList<>(Arrays.asList(7f))));
    }
}
