/*
 * Callback through which adapter rows report a checkbox change and its state.
 */
package cz.zaldevex.spectrapen.rv;

import android.view.View;

public interface RecyclerViewOnCheckChangeListener {

    void onCheckChanged(View view, int position, Object data, boolean checked);
}
