// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.components;

/**
 * A text drawn in the chart's bottom right corner; nothing is drawn while it is empty.
 */
public class Description extends ComponentBase {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
