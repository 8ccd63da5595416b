/*
 * Callback through which adapter rows report a click with their data.
 */
package cz.zaldevex.spectrapen.rv;

import android.view.View;

public interface RecyclerViewClickListener {

    void onClick(View view, int position, Object data);
}
