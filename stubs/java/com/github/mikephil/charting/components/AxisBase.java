// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Settings shared by the x and y axes. An axis draws labels only when it has a value formatter.
 */
public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mValueFormatter = null;
    protected float mGranularity = 1f;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /**
     * The smallest step between two labels, in axis values.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }
}
