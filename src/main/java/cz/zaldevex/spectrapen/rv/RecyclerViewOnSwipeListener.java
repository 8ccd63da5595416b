/*
 * Callback that receives the position of a swiped list row.
 */
package cz.zaldevex.spectrapen.rv;

public interface RecyclerViewOnSwipeListener {
    void onItemSwipe(int position);
}
