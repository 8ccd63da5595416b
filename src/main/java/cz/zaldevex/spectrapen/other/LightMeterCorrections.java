/*
 * Precomputes per-wavelength factors for a list of wavelengths: a bell-shaped lux weight and a
 * photon-flux factor equal to the wavelength divided by h_c_avo. updateWavelengthRange then picks
 * the wavelengths between two integer bounds, fills matching lists (the min_max ones padded with
 * the bounds themselves) and records the index of the first picked wavelength.
 */
package cz.zaldevex.spectrapen.other;

import java.util.ArrayList;

public class LightMeterCorrections {
    private final ArrayList<Float> waveLengths;
    public ArrayList<Double> waveLengths_lux_range = new ArrayList<>();
    public ArrayList<Double> wavelengths_irr_range = new ArrayList<>();
    public ArrayList<Double> wavelengths_irr_range_min_max = new ArrayList<>();
    public ArrayList<Double> wavelengths_pfd_correction = new ArrayList<>();
    public ArrayList<Double> wavelengths_pfd_correction_min_max = new ArrayList<>();

    public ArrayList<Double> pfd_correction = new ArrayList<>();
    public ArrayList<Double> lux_exp_correction = new ArrayList<>();

    private final static double avo  = 6.022142e23;  // Avogadro constant, number of photons in 1 mol
    private final static double c = 2.99792458e8;  // Speed of light
    private final static double h = 6.626068e-34;  // Planck's constant

    private final static double h_c_avo = 119.62655145468146;  // h * c * avo, scaled for wavelengths in nm
    /**
     * Index into waveLengths of the first wavelength inside the current range, or -1 when none
     * falls in it.
     */
    public Integer wavelengths_range_start_idx;

    public LightMeterCorrections(ArrayList<Float> waveLengths) {
        this.waveLengths = waveLengths;
        // The list must be non-empty and ascending. The first value truncated to int and the last
        // rounded up set the initial range, so both ends are in it.
        updateWavelengthRange(waveLengths.get(0).intValue(), (int) Math.ceil(waveLengths.get(waveLengths.size()-1)));
        computeLuxCorrection();
        computePfdCorrection();
    }

    /**
     * For each wavelength x = (wave - 559) / 1000 and the weight is b * exp(a * x^2) / 100; at 559
     * x is 0, giving 695.977, and the weight falls off equally on both sides.
     */
    private void computeLuxCorrection() {
        waveLengths_lux_range.clear();
        for (Float wave:waveLengths) {
            double x = (wave.doubleValue() - 559)/1000;
            double a = -285.4;
            double b = 69597.7;
            lux_exp_correction.add((b*(Math.exp(a*(x*x))))/100);
            waveLengths_lux_range.add(wave.doubleValue());
        }
    }

    /**
     * Each factor is the wavelength divided by h_c_avo, so 500 gives about 4.18.
     */
    public void computePfdCorrection() {
        pfd_correction.clear();
        double d;
        for(Float wave: waveLengths){
            d = wave;
            pfd_correction.add((d/h_c_avo));
        }
    }

    /**
     * Bounds are inclusive and compared against the raw float values. For waveLengths {399.6,
     * 400.2, 400.9} and range 400 to 401, the plain lists get 400.2 and 400.9, the start index
     * becomes 1, and the min_max list is {400, 400.2, 400.9, 401}.
     */
    public void updateWavelengthRange(Integer from, Integer to) {
        wavelengths_irr_range.clear();
        wavelengths_irr_range_min_max.clear();

        wavelengths_pfd_correction.clear();
        wavelengths_pfd_correction_min_max.clear();

        this.wavelengths_range_start_idx = -1;

        // minimal wavelength range
        wavelengths_irr_range_min_max.add((double)from);
        wavelengths_pfd_correction_min_max.add((double)from/h_c_avo);

        double d;
        int iterator = 0;
        for(Float wave:waveLengths){
            d = wave;
            if (d >= from && d <= to) {
                wavelengths_irr_range.add(d);

                wavelengths_irr_range_min_max.add(d);
                wavelengths_pfd_correction_min_max.add(d/h_c_avo);

                wavelengths_pfd_correction.add(d/h_c_avo);

                if (wavelengths_range_start_idx == -1) {
                    wavelengths_range_start_idx = iterator;
                }
            }
            iterator++;
        }
        // maximal wavelength range
        wavelengths_irr_range_min_max.add((double)to);
        wavelengths_pfd_correction_min_max.add((double)to/h_c_avo);

    }
}
