// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.components;

/**
 * A horizontal line across the chart at one y value, with an optional label.
 */
public class LimitLine {

    public enum LimitLabelPosition {
        LEFT_TOP
    }

    private float mLimit;
    private String mLabel;
    private float mLineWidth = 1f;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.LEFT_TOP;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Width in dp.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLabelPosition(LimitLabelPosition pos) {
        mLabelPosition = pos;
    }
}
