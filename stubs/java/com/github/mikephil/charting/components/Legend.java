// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * The legend under the chart: a line of entry labels.
 */
public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment {
        CENTER
    }

    public enum LegendForm {
        DEFAULT
    }

    private List<LegendEntry> mEntries = new ArrayList<LegendEntry>();
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.CENTER;

    public void resetCustom() {
        mEntries.clear();
    }

    public void setCustom(List<LegendEntry> entries) {
        mEntries = new ArrayList<LegendEntry>(entries);
    }

    public List<LegendEntry> getEntries() {
        return mEntries;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }
}
