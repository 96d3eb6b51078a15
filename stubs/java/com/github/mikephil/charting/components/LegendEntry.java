// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * One legend entry. Only the label is kept: the chart draws the legend as text.
 */
public class LegendEntry {

    public String label;

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
        this.label = label;
    }
}
