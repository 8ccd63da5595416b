/*
 * Holds chart colours as packed ARGB ints made with Color.rgb: a palette of sixteen series colours
 * and a single main chart colour.
 */
package cz.zaldevex.spectrapen.other;

import static android.graphics.Color.rgb;

public class PSI_Colors {
    public static final int[] PSI_GRAPH_COLORS = {
            rgb(57, 106, 177), rgb(218, 124, 48), rgb(62, 150, 81),
            rgb(204, 37, 41), rgb(83, 81, 84), rgb(107, 76, 154),
            rgb(146, 36, 40), rgb(148, 139, 61), rgb(114, 147, 203),
            rgb(225, 151, 76), rgb(132, 186, 91), rgb(211, 94, 96),
            rgb(128, 133, 133), rgb(144, 103, 167), rgb(171, 104, 87),
            rgb(204, 194, 16) };

    public static final int[] MAIN_GRAPH_COLOR = {rgb(70,126,1)};
}
