/*
 * Formats chart values for MPAndroidChart with a fixed number of decimals. It uses grouping
 * separators, the number symbols of the locale that AppUtil.getCurrentLocale returns, and half-up
 * rounding. setup builds the pattern and getFormattedValue applies it, showing zero values as an
 * empty string.
 */
package telverio.com.telverio.custom;

import telverio.com.telverio.utill.AppUtil;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class YValueFormatter implements IValueFormatter {

    protected DecimalFormat mFormat;

    protected int mDecimalDigits;

    /**
     * Constructor that specifies to how many digits the value
     * should be formatted.
     */
    public YValueFormatter(int digits) {
        setup(digits);
    }

    public void setup(int digits) {

        this.mDecimalDigits = digits;

        // Adds a decimal point and one 0 per digit. For example, digits = 2 gives ".00", and 0 or
        // a negative count adds nothing, which shows whole numbers.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < digits; i++) {
            if (i == 0){
                b.append(".");
            }
            b.append("0");
        }

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(AppUtil.getCurrentLocale());
        mFormat = new DecimalFormat("###,###,###,##0" + b.toString(), symbols);
        // Ties round away from zero. For example, with one digit, 1.25 formats as "1.3".
        mFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        // Exact zero returns an empty label, so zero-valued entries show no text.
        if (value == 0.0f ){
            return "";
        }

        return mFormat.format(value);
    }

    /**
     * Returns the number of decimal digits this formatter uses.
     */
    public int getDecimalDigits() {
        return mDecimalDigits;
    }
}
