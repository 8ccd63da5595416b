/*
 * Formats chart axis labels as whole numbers with comma grouping and no decimal point, so 12345.8
 * becomes "12,345".
 */
package cz.zaldevex.spectrapen.other;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class IntegerAxisFormatter extends ValueFormatter {

    private final DecimalFormat mFormat;

    public IntegerAxisFormatter() {
        DecimalFormatSymbols mDecimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        mDecimalFormatSymbols.setDecimalSeparator('.');
        mFormat = new DecimalFormat("###,###,##0", mDecimalFormatSymbols);
        mFormat.setDecimalSeparatorAlwaysShown(false);
        mFormat.setMaximumFractionDigits(0);
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // The cast truncates toward zero before formatting, so 2.9 is labelled "2" and -2.9 is
        // labelled "-2".
        return mFormat.format((int)value);
    }
}
