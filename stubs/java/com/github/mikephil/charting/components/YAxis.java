// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * A y axis: its value range, label spacing and limit lines.
 */
public class YAxis extends AxisBase {

    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;
    protected int mLabelCount = 6;
    protected boolean mDrawZeroLine = false;
    protected List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Labels are spaced by the range divided by this count, but never closer than the granularity.
     */
    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }
}
