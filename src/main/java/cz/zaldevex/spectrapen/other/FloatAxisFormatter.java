package cz.zaldevex.spectrapen.other;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FloatAxisFormatter extends ValueFormatter {

    private final DecimalFormat mFormat;

    public FloatAxisFormatter(int minimum_digits) {
        DecimalFormatSymbols mDecimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        // Fixes the separator to '.' whatever the device locale is.
        mDecimalFormatSymbols.setDecimalSeparator('.');
        // default decimals format
        mFormat = new DecimalFormat("###,###,##0.00", mDecimalFormatSymbols);
        mFormat.setDecimalSeparatorAlwaysShown(true);
        // then adjust decimals to minimum possible
        mFormat.setMinimumFractionDigits(minimum_digits);
        // With min and max equal, labels always have exactly minimum_digits decimals, e.g. 2 turns
        // 1234.5 into "1,234.50". With 0, the point still shows: "1,235.".
        mFormat.setMaximumFractionDigits(minimum_digits);
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // "value" represents the position of the label on the axis (x or y)
        return mFormat.format(value);
    }
}
