// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of bars with their colours (one per bar, repeated if fewer) and their value label formatter.
 */
public class BarDataSet implements IBarDataSet {

    private List<BarEntry> mEntries;
    private List<Integer> mColors = new ArrayList<Integer>();
    private IValueFormatter mValueFormatter = null;
    private Legend.LegendForm mForm = Legend.LegendForm.DEFAULT;
    private float mFormSize = 8f;
    private float mFormLineWidth = 3f;
    private DashPathEffect mFormLineDashEffect = null;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mEntries = yVals;
        mColors.add(Color.GRAY);
    }

    public Legend.LegendForm getForm() {
        return mForm;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public float getFormLineWidth() {
        return mFormLineWidth;
    }

    public DashPathEffect getFormLineDashEffect() {
        return mFormLineDashEffect;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
