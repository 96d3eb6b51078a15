package telverio.com.telverio.custom;

import telverio.com.telverio.utill.AppUtil;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats the goal label of the right axis in thousands, e.g. 7500 as "7.5K" with the localised
 * thousands suffix. Values below 1000 print without a suffix and 0 prints nothing.
 */
public class GoalAxisValueFormatter implements IAxisValueFormatter {

    private static String mThousand = "K";

    private DecimalFormat mFormat;

    public GoalAxisValueFormatter() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(AppUtil.getCurrentLocale());
        mFormat = new DecimalFormat("###,###,##0.#", symbols);
        mFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Sets the thousands suffix from the app's strings.
     */
    public static void setThousand(String label) {
        mThousand = label;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        if (value == 0.0f) {
            return "";
        }

        if (value < 1000) {
            return mFormat.format(value);
        }

        return mFormat.format(value / 1000) + mThousand;
    }
}
