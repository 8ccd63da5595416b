package cz.zaldevex.spectrapen.other;

import android.util.Log;

import java.util.ArrayList;

/**
 * Two cascaded first-order stages that share one coefficient. The first call passes the input
 * through, the second applies one stage, and later calls apply both. An input whose length
 * differs from the last output restarts the history from that input, as the first call does.
 */
public class IirFilter2ndOrder {
    // ---------------------------------------------------------------------------------------------
    // Constants

    // Log tag
    private final static String LOG_TAG = IirFilter2ndOrder.class.getName();


    // ---------------------------------------------------------------------------------------------
    // Variables

    // coefficient of IIR filter
    private float filter_coeff = 1.0f;
    /**
     * Previous outputs, oldest first. From the second call on with one input length, this list
     * holds exactly two entries.
     */
    private final ArrayList<ArrayList<Float>> last_data = new ArrayList<>();


    // ---------------------------------------------------------------------------------------------
    // Methods for filter setup

    /**
     * Set filter coefficient
     * @param filter_coeff filter coefficient
     */
    public void set_filt_coeff(float filter_coeff) {
        // Set filter coefficient
        this.filter_coeff = filter_coeff;
    }

    /**
     * Clear last data
     */
    public void clear_filter() {
        Log.d(LOG_TAG, "Clear filter");
        last_data.clear();
    }


    // ---------------------------------------------------------------------------------------------
    // Methods for data filtering

    /**
     * Filter data
     * @param input_data input data array
     * @param last_data previous filter output
     * @return filtered data array
     */
    private ArrayList<Float> filter_data_1st_order(ArrayList<Float> input_data, ArrayList<Float> last_data) {
        // Create filtered data array
        ArrayList<Float> filt_data = (ArrayList<Float>) input_data.clone();
        ArrayList<Float> tmp_data = new ArrayList<>();
        // Filter data by filter coefficient
        for(int pos = 0; pos < filt_data.size(); pos++) {
            // The input must be at least as long as last_data, or this throws
            // IndexOutOfBoundsException.
            tmp_data.add(last_data.get(pos) + (filter_coeff * (filt_data.get(pos) - last_data.get(pos))));
        }
        // Store filter output data and return it
        filt_data = tmp_data;

        // Return result
        return filt_data;
    }

    /**
     * Filter data
     * @param input_data input data array
     * @return filtered data array
     */
    public ArrayList<Float> filter_data(ArrayList<Float> input_data) {
        // Create data array for result
        ArrayList<Float> filt_data = (ArrayList<Float>) input_data.clone();
        ArrayList<Float> tmp_data = new ArrayList<>();



        // The first call, or one with another input length, stores a copy of the input and returns
        // it unfiltered.
        if(last_data.isEmpty() || filt_data.size() != last_data.get(last_data.size() - 1).size()) {
            // If last_data array is empty or of another size, just store filter input data for next
            // processing.
            last_data.clear();
            last_data.add(filt_data);
        } else {
            // Only one past output exists, so a single stage is applied.
            if(last_data.size() < 2) {
                // Filter data with 1st order
                tmp_data = filter_data_1st_order(filt_data, last_data.get(0));
                // Store filtered data output and return it
                filt_data = tmp_data;
                last_data.add(filt_data);
            } else {
                // Calculate input data for 2nd level 1st order filter
                for(int pos = 0; pos < filt_data.size(); pos++) {
                    // This modifies the clone, not the caller's list. get(1) is the newest output,
                    // so x' = 2x - y[n-1]. For example, x 20, y[n-1] 10, y[n-2] 10 and k 0.5 give
                    // x' 30, then stage one 20, then stage two 15.
                    filt_data.set(pos, (2 * filt_data.get(pos)) - last_data.get(1).get(pos));
                }
                // Filter data with 1st order (2nd level)
                tmp_data = filter_data_1st_order(filter_data_1st_order(filt_data, last_data.get(0)), last_data.get(1));
                // Store filtered data output and return it
                filt_data = tmp_data;
                last_data.add(filt_data);
                // Add before remove keeps the newest two outputs. The returned list is also stored
                // history.
                last_data.remove(0);
            }
        }

        // Return result
        return filt_data;
    }
}
