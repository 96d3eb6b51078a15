// Stand-in for the chart library (com.github.mikephil.charting), written from this app's calls
// in ActivityFragment, YValueFormatter and GoalAxisValueFormatter; only the members they use.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart view. It draws the bars with their value labels, the left axis' limit lines, the
 * axis lines, the labels of each axis that has a value formatter, the legend and the description.
 * The left axis range maps onto the content area. The right axis maps its own range onto the same
 * area and moves its labels down by its y offset. Sizes and offsets given to the parts are in dp.
 */
public class BarChart extends View {

    /** Share of a slot that a bar fills. */
    private static final float BAR_WIDTH = 0.85f;
    /** Gap in dp between a text and what it labels. */
    private static final float SPACE = 4f;
    /** Margin in dp on a side with no labels. */
    private static final float EDGE = 10f;

    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis();
    private YAxis mAxisRight = new YAxis();
    private Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private BarData mData = null;

    /** Empty until the view has a size. */
    private RectF mContentRect = new RectF();
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;

    public BarChart(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    /**
     * The chart handles no touches, so there is nothing to switch.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        calculateOffsets();
        invalidate();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    /**
     * Bars grow from the left over durationMillisX and upwards over durationMillisY.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int durationMillis, final boolean isX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isX) {
                    mPhaseX = (float) animation.getAnimatedValue();
                } else {
                    mPhaseY = (float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    /**
     * The content area is the view less room for the y labels on the sides, and for the x labels
     * and the legend at the bottom.
     */
    private void calculateOffsets() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float bottom = dp(SPACE);
        if (mXAxis.isEnabled() && mXAxis.getValueFormatter() != null) {
            bottom += textHeight(mXAxis) + dp(mXAxis.getYOffset() + SPACE);
        }
        if (mLegend.isEnabled() && !mLegend.getEntries().isEmpty()) {
            bottom += textHeight(mLegend) + dp(SPACE);
        }
        mContentRect.set(sideOffset(mAxisLeft), dp(EDGE), getWidth() - sideOffset(mAxisRight), getHeight() - bottom);
    }

    private float sideOffset(YAxis axis) {
        float widest = 0f;
        applyText(axis);
        for (float value : labelValues(axis)) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(value, axis)));
        }
        return (widest > 0f) ? widest + dp(axis.getXOffset() + SPACE) : dp(EDGE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateOffsets();
        // Without data or entries, this stub draws nothing, whereas the library's chart writes its
        // no-data text ("No chart data available." by default).
        if (mData == null || slotCount() == 0 || mContentRect.width() <= 0 || mContentRect.height() <= 0) {
            return;
        }
        drawBars(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        drawLimitLines(canvas);
        drawLegendAndDescription(canvas);
    }

    private void drawBars(Canvas canvas) {
        float barWidth = mContentRect.width() / slotCount() * BAR_WIDTH;
        float base = yFor(mAxisLeft, 0f);
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        // Value text is always black here; the library takes the value text colour from each data
        // set.
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTypeface(null);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = xFor(entry.getX());
                float top = yFor(mAxisLeft, entry.getY() * mPhaseY);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x - barWidth / 2, top, x + barWidth / 2, base, mPaint);
                if (set.getValueFormatter() != null) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY(), entry, s, null), x, top - dp(SPACE), mTextPaint);
                }
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF c = mContentRect;
        float edge = isLeft ? c.left : c.right;
        if (axis.isDrawAxisLineEnabled()) {
            linePaint(Color.GRAY, 1f);
            canvas.drawLine(edge, c.top, edge, c.bottom, mPaint);
        }
        if (axis.isDrawZeroLineEnabled()) {
            linePaint(Color.GRAY, 1f);
            canvas.drawLine(c.left, yFor(axis, 0f), c.right, yFor(axis, 0f), mPaint);
        }
        applyText(axis);
        mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = isLeft ? edge - dp(axis.getXOffset()) : edge + dp(axis.getXOffset());
        float centre = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        for (float value : labelValues(axis)) {
            float y = yFor(axis, value);
            if (axis.isDrawGridLinesEnabled()) {
                // Grid lines are always light grey here; the library takes their colour from the
                // axis, grey by default.
                linePaint(Color.LTGRAY, 1f);
                canvas.drawLine(c.left, y, c.right, y, mPaint);
            }
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), x, y + centre + dp(axis.getYOffset()), mTextPaint);
        }
    }

    /**
     * Label values from the minimum up to the maximum, spaced by the range over the label count
     * but at least by the granularity. None without a formatter.
     */
    private List<Float> labelValues(YAxis axis) {
        List<Float> values = new ArrayList<Float>();
        if (!axis.isEnabled() || axis.getValueFormatter() == null) {
            return values;
        }
        // Labels here step by the raw range over the label count; the library first rounds the
        // interval to a round number.
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float step = Math.max(axis.getGranularity(), range / axis.getLabelCount());
        int count = (step > 0f) ? (int) Math.floor(range / step + 0.0001f) : 0;
        for (int i = 0; i <= count; i++) {
            values.add(axis.getAxisMinimum() + i * step);
        }
        return values;
    }

    /**
     * One label per slot; where labels would overlap only every n-th slot is labelled.
     */
    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF c = mContentRect;
        if (mXAxis.isDrawAxisLineEnabled()) {
            linePaint(Color.GRAY, 1f);
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
        }
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        if (formatter == null) {
            return;
        }
        int slots = slotCount();
        applyText(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        String[] labels = new String[slots];
        float widest = 0f;
        for (int i = 0; i < slots; i++) {
            labels[i] = formatter.getFormattedValue(i, mXAxis);
            widest = Math.max(widest, mTextPaint.measureText(labels[i]));
        }
        int step = Math.max(1, (int) Math.ceil(mXAxis.getGranularity()));
        while (step < slots && step * c.width() / slots < widest + dp(SPACE)) {
            step++;
        }
        // X labels always go below the content area here, while the library's XAxis sits at the
        // top unless setPosition moves it.
        float baseline = c.bottom + dp(mXAxis.getYOffset() + SPACE) - mTextPaint.ascent();
        for (int i = 0; i < slots; i += step) {
            float x = xFor(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                linePaint(Color.LTGRAY, 1f);
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
            canvas.drawText(labels[i], x, baseline, mTextPaint);
        }
    }

    /**
     * Limit lines sit on the left axis' scale; a label goes above the line's left end.
     */
    private void drawLimitLines(Canvas canvas) {
        RectF c = mContentRect;
        applyText(mAxisLeft);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = yFor(mAxisLeft, line.getLimit());
            // Always red here, at the LimitLine's width; the library draws each limit line in its
            // own line colour.
            linePaint(Color.RED, line.getLineWidth());
            canvas.drawLine(c.left, y, c.right, y, mPaint);
            if (!line.getLabel().isEmpty()) {
                canvas.drawText(line.getLabel(), c.left + dp(SPACE), y - dp(SPACE), mTextPaint);
            }
        }
    }

    private void drawLegendAndDescription(Canvas canvas) {
        if (mLegend.isEnabled() && !mLegend.getEntries().isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (LegendEntry entry : mLegend.getEntries()) {
                if (text.length() > 0) {
                    text.append("   ");
                }
                text.append(entry.label);
            }
            applyText(mLegend);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // The legend here is label text only, centred; the library also draws each entry's
            // colour form and aligns the legend left by default.
            canvas.drawText(text.toString(), getWidth() / 2f, getHeight() - dp(SPACE) - mTextPaint.descent(), mTextPaint);
        }
        if (mDescription.isEnabled() && !mDescription.getText().isEmpty()) {
            applyText(mDescription);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - dp(SPACE), getHeight() - dp(SPACE) - mTextPaint.descent(), mTextPaint);
        }
    }

    private int slotCount() {
        int slots = 0;
        if (mData != null) {
            for (IBarDataSet set : mData.getDataSets()) {
                slots = Math.max(slots, set.getEntryCount());
            }
        }
        return slots;
    }

    private float xFor(float x) {
        return mContentRect.left + (x + 0.5f) * mContentRect.width() / slotCount();
    }

    private float yFor(YAxis axis, float value) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return mContentRect.bottom - (value - axis.getAxisMinimum()) / range * mContentRect.height();
    }

    private void applyText(ComponentBase component) {
        mTextPaint.setTextSize(dp(component.getTextSize()));
        mTextPaint.setColor(component.getTextColor());
        mTextPaint.setTypeface(component.getTypeface());
    }

    private float textHeight(ComponentBase component) {
        applyText(component);
        return mTextPaint.descent() - mTextPaint.ascent();
    }

    private void linePaint(int color, float widthDp) {
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
    }

    private float dp(float value) {
        return value * mDensity;
    }
}
