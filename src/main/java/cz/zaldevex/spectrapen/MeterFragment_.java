package cz.zaldevex.spectrapen;

/**
 * Subclass of MeterFragment made by MeterFragment.newInstance(). The light meter has no methods to
 * route to the UI thread, so it adds nothing.
 */
public final class MeterFragment_ extends MeterFragment {
}
