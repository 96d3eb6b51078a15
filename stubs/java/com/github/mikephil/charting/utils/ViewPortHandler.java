// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.utils;

/**
 * Only a parameter type of IValueFormatter here; the chart passes null.
 */
public class ViewPortHandler {
}
