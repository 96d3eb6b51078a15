/*
 * Wraps a BikePedalsView together with increment/decrement buttons and angle labels, and keeps the
 * start and end angles consistent. Angles are stored in the pedal view's frame ("unshifted") and
 * shown to the user offset by 90°. Every change passes through setUnshiftedStartAngle or
 * setUnshiftedEndAngle, which snap the value to 5° steps and keep the clockwise span between
 * minimumStim and maximumStim. They then push the result to the pedal view and the label. Pedal
 * drags come back through didAdjustAnglesOnBikePedalsView and button taps through onClick, and
 * both notify this view's delegate.
 */
package telverio.com.telverio.custom;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import telverio.com.telverio.R;

public class BikeSettingsView extends ConstraintLayout implements BikePedalsView.BikePedalsViewDelegate, View.OnClickListener {

    /**
     * Angle updates are reported only for button taps and completed drags, not for each move
     * during a drag.
     */
    public interface BikeSettingsViewDelegate {
        void bikeSettingsViewXButtonPressed(BikeSettingsView view);
        void bikeSettingsViewDidUpdateAngles(BikeSettingsView view, boolean didUpdateStartAngle, boolean didUpdateEndAngle);
    }



    public BikeSettingsViewDelegate delegate = null;

    /**
     * Converts between the two frames: the shown angle equals the unshifted angle + 90, so shown 0
     * is unshifted 270 (straight up in the pedal view).
     */
    float shift = 90.0f;

    private BikePedalsView mBikePedalsView = null;
    private ImageButton mStartAngleIncrementButton = null;
    private ImageButton mStartAngleDecrementButton = null;
    private ImageButton mEndAngleIncrementButton = null;
    private ImageButton mEndAngleDecrementButton = null;

    private TextView mStartAngleTextView = null;
    private TextView mEndAngleTextView = null;

    /**
     * These defaults show as 90° and 270° through getStartAngle and getEndAngle.
     */
    private float mUnshiftedStartAngle = 0.0f;
    private float mUnshiftedEndAngle = 180.0f;
	
	/**
	 * The limits are stored unshifted. The setters subtract the shift, the getters add it back,
	 * and each setter re-applies the current angle.
	 */
	private float mMinStart = 180.0f;
    private float mMaxStart = 0.0f;
    private float mMinEnd = 0.0f;
    private float mMaxEnd = 180.0f;
	
    /**
     * Allowed range, in degrees, for the clockwise span from the start angle to the end angle.
     */
    private float minimumStim = 50.0f;
    private float maximumStim = 310.0f;

    public BikeSettingsView(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        mBikePedalsView = findViewById(R.id.bike_pedals_view);
        // Registering as delegate sends pedal drags through this view's snapping and span rules.
        mBikePedalsView.delegate = this;

        mStartAngleTextView = findViewById(R.id.start_angle_text_view);
        mEndAngleTextView = findViewById(R.id.end_angle_text_view);

        mStartAngleIncrementButton = findViewById(R.id.start_angle_increment_button);
        mStartAngleDecrementButton = findViewById(R.id.start_angle_decrement_button);

        mEndAngleIncrementButton = findViewById(R.id.end_angle_increment_button);
        mEndAngleDecrementButton = findViewById(R.id.end_angle_decrement_button);

        ImageView xButton = findViewById(R.id.x_button);


        mStartAngleIncrementButton.setOnClickListener(this);
        mStartAngleDecrementButton.setOnClickListener(this);
        mEndAngleIncrementButton.setOnClickListener(this);
        mEndAngleDecrementButton.setOnClickListener(this);
        xButton.setOnClickListener(this);

        mStartAngleTextView.setText(String.format("%.0f°", getStartAngle()));
        mEndAngleTextView.setText(String.format("%.0f°", getEndAngle()));

        // The pedals start disabled, so they ignore touches until setPedalsViewEnabled(true) is
        // called.
        setPedalsViewEnabled(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public boolean isPedalsViewEnabled(){
        return mBikePedalsView.isEnabled();
    }

    public void setPedalsViewEnabled(boolean newEnabledValue){
        mBikePedalsView.setEnabled(newEnabledValue);
    }

	public float getMinStartAngle()
    {
        return mMinStart + shift;
    }

    public void setMinStartAngle(float minStartAngle)
    {
		mMinStart = minStartAngle - shift;
        setUnshiftedStartAngle(mUnshiftedStartAngle);
    }

    public float getMaxStartAngle()
    {
        return mMaxStart + shift;
    }

    public void setMaxStartAngle(float maxStartAngle)
    {
		mMaxStart = maxStartAngle - shift;
        setUnshiftedStartAngle(mUnshiftedStartAngle);
    }

    public float getMinEndAngle()
    {
        return mMinEnd + shift;
    }

    public void setMinEndAngle(float minEndAngle)
    {
		mMinEnd = minEndAngle - shift;
        setUnshiftedEndAngle(mUnshiftedEndAngle);
    }

    public float getMaxEndAngle()
    {
        return mMaxEnd + shift;
    }

    public void setMaxEndAngle(float maxEndAngle)
    {
        mMaxEnd = maxEndAngle - shift;
        setUnshiftedEndAngle(mUnshiftedEndAngle);
    }
	
    /**
     * standardizeAngle keeps the result in 0–360. For example, an unshifted 300 shows as 30.
     */
    public float getStartAngle(){
        return standardizeAngle(mUnshiftedStartAngle + shift );
    }

    public void setStartAngle(float startAngle){
        setUnshiftedStartAngle(startAngle - shift);
    }

    public float getEndAngle(){
        return standardizeAngle(mUnshiftedEndAngle + shift);
    }

    public void setEndAngle(float endAngle){
        setUnshiftedEndAngle(endAngle - shift);
    }

    private void setUnshiftedStartAngle(float startAngle){
        // Rounds down to a multiple of 5 and wraps into 0–360. For example, 73 gives floor(14.6) ×
        // 5 = 70, and -3 gives -5, which becomes 355.
        mUnshiftedStartAngle = standardizeAngle(((float)Math.floor(startAngle*0.2))*5.0f);

        // Clockwise span from start to end. For example, start 350 and end 20 give -330 + 360 =
        // 30.
        float currentStim = mUnshiftedEndAngle - mUnshiftedStartAngle;
        if (currentStim < 0.0f)
        {
            currentStim += 360.0f;
        }

        // A span out of range moves the end angle through its own setter, which snaps it and
        // writes it to the pedal view. For example, start 0 and end 20 give a span of 20, so the
        // end becomes 50.
        if (currentStim < minimumStim) {
            setUnshiftedEndAngle(standardizeAngle(mUnshiftedStartAngle + minimumStim));
        }
        else if (currentStim > maximumStim) {
            setUnshiftedEndAngle(standardizeAngle(mUnshiftedStartAngle + maximumStim));
        }

        // The pedal view is updated with the snapped value, so a dragged pedal jumps in 5° steps.
        mBikePedalsView.setStartAngle(mUnshiftedStartAngle);
        mStartAngleTextView.setText(String.format("%.0f°", getStartAngle()));
    }

    private void setUnshiftedEndAngle(float endAngle){
        mUnshiftedEndAngle = standardizeAngle(((float)Math.floor(endAngle*0.2))*5.0f);

        float currentStim = mUnshiftedEndAngle - mUnshiftedStartAngle;
        if (currentStim < 0.0f)
        {
            currentStim += 360.0f;
        }

        if (currentStim < minimumStim) {
            // This mirrors the start setter: here the start angle is pulled to keep the span
            // within limits.
            setUnshiftedStartAngle(standardizeAngle(mUnshiftedEndAngle - minimumStim));
        }
        else if (currentStim > maximumStim) {
            setUnshiftedStartAngle(standardizeAngle(mUnshiftedEndAngle - maximumStim));
        }

        mBikePedalsView.setEndAngle(mUnshiftedEndAngle);
        mEndAngleTextView.setText(String.format("%.0f°", getEndAngle()));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled){
            setAlpha(1.0f);
        } else {
            // A disabled view is shown at 60% opacity.
            setAlpha(0.6f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // When disabled, every touch is intercepted, so the buttons and the pedal view never
            // receive it.
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.x_button:
                if (delegate != null){
                    delegate.bikeSettingsViewXButtonPressed(this);
                }
                break;
            case R.id.start_angle_increment_button:
                // Button steps match the 5° snap, and the setter wraps the result, so pressing
                // past 355 goes to 0.
                setUnshiftedStartAngle(mUnshiftedStartAngle + 5.0f);
                if (delegate != null) {
                    delegate.bikeSettingsViewDidUpdateAngles(this, true, false);
                }
                break;
            case R.id.start_angle_decrement_button:
                setUnshiftedStartAngle(mUnshiftedStartAngle - 5.0f);
                if (delegate != null) {
                    delegate.bikeSettingsViewDidUpdateAngles(this, true, false);
                }
                break;
            case R.id.end_angle_increment_button:
                setUnshiftedEndAngle(mUnshiftedEndAngle + 5.0f);
                if (delegate != null) {
                    delegate.bikeSettingsViewDidUpdateAngles(this, false, true);
                }
                break;
            case R.id.end_angle_decrement_button:
                setUnshiftedEndAngle(mUnshiftedEndAngle - 5.0f);
                if (delegate != null) {
                    delegate.bikeSettingsViewDidUpdateAngles(this, false, true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void didAdjustAnglesOnBikePedalsView(BikePedalsView view, boolean changedStartAngle, boolean changedEndAngle, boolean finishedTouchGesture) {

        // Both angles are read back and run through the setters, which snap them, enforce the span
        // and redraw the pedal view with the corrected values.
        setUnshiftedStartAngle(view.getStartAngle());
        setUnshiftedEndAngle(view.getEndAngle());

        // During a drag, only the labels and pedals update. The delegate hears about the change
        // once the gesture ends and only if an angle actually changed.
        if ((changedStartAngle || changedEndAngle) && finishedTouchGesture && delegate != null) {
            delegate.bikeSettingsViewDidUpdateAngles(this, changedStartAngle, changedEndAngle);
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results are moved up by 360. For
     * example, -30 % 360 = -30, which becomes 330, and 725 becomes 5.
     */
    static float standardizeAngle(float angle)
    {
        float a = angle % 360.0f;
        if (a < 0.0f) {
            a += 360.0f;
        }
        return a;
    }
}
