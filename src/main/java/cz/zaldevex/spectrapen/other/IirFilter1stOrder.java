package cz.zaldevex.spectrapen.other;

import java.util.ArrayList;

/**
 * Smooths each element over time: y = y_prev + k * (x - y_prev). With k = 1 the input passes
 * through, and with k = 0 the output stays frozen. For example, prev 10, input 20 and k 0.25 give
 * 12.5.
 */
public class IirFilter1stOrder {
    // ---------------------------------------------------------------------------------------------
    // Constants

    // Log tag
    private static final String LOG_TAG = IirFilter1stOrder.class.getName();


    // ---------------------------------------------------------------------------------------------
    // Variables

    // coefficient of IIR filter
    private float filter_coeff = 1.0f;
    /**
     * The previous output. An empty list means there is no history yet.
     */
    private ArrayList<Float> last_data = new ArrayList<>();


    // ---------------------------------------------------------------------------------------------
    // Methods for filter setup

    /**
     * Clear last data
     */
    public void clear_filter() {
        last_data.clear();
    }

    /**
     * Set filter coefficient
     * @param filter_coeff filter coefficient
     */
    public void set_filt_coeff(float filter_coeff) {
        // Set filter coefficient
        this.filter_coeff = filter_coeff;
    }


    // ---------------------------------------------------------------------------------------------
    // Methods for data filtering

    /**
     * Filter data
     * @param input_data input data array
     * @return filtered data array
     */
    public ArrayList<Float> filter_data(ArrayList<Float> input_data) {
        // Create data array for result
        ArrayList<Float> filt_data = (ArrayList<Float>) input_data.clone();

        // The first call after clearing returns a copy of the input unfiltered.
        if(last_data.isEmpty()) {
            // If last_data array is empty, just store filter input data for next processing.
            last_data = filt_data;
        } else {
            // A change in length restarts the history from this input, which is returned
            // unfiltered.
            if(filt_data.size() == last_data.size()) {
                // Input data array size is valid (same as last_data array size).
                // Let's process it.
                ArrayList<Float> tmp_data = new ArrayList<>();
                // Filter data by filter coefficient
                for(int pos = 0; pos < filt_data.size(); pos++) {
                    tmp_data.add(last_data.get(pos) + (filter_coeff *
                        (filt_data.get(pos) - last_data.get(pos))));
                }
                // Store filter output data and return it
                filt_data = tmp_data;
                // The returned list is the stored history itself, so a caller modifying it changes
                // the next result.
                last_data = filt_data;
            } else {
                // Input data array size is invalid (should be the same as last_data array size).
                // Anyway, just store filter input data for next processing.
                last_data = filt_data;
            }
        }

        // Return result
        return filt_data;
    }
}
