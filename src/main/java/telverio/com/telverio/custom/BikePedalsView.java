/*
 * Shows two bike cranks with pedals around the view centre and lets the user drag either pedal to
 * a new angle. The constructor reads sizes and angles from XML attributes, and init loads the
 * bitmaps and arc paint. Each onDraw call rebuilds the crank and pedal rectangles, and
 * onTouchEvent later uses those pedal rectangles as hit targets. During a drag the dragged angle
 * is set straight from the touch position, and the delegate is told on every move and again when
 * the gesture ends.
 */
package telverio.com.telverio.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import telverio.com.telverio.R;

public class BikePedalsView extends View {

    /**
     * The last flag is false for the calls made during a drag and true for the single call made on
     * ACTION_UP or ACTION_CANCEL after a pedal was held.
     */
    public interface BikePedalsViewDelegate {
        void didAdjustAnglesOnBikePedalsView(BikePedalsView view, boolean changedStartAngle, boolean changedEndAngle, boolean finishedTouchGesture);
    }

    public BikePedalsViewDelegate delegate = null;

    /**
     * Angles are in degrees in screen orientation: 0 points right, and values grow clockwise
     * because y grows downward, so 90 points down.
     */
    private float mStartAngle = 0.0f;
    private float mEndAngle = 50.0f;
    /**
     * Pedal distance from the centre, as a fraction of half the view width (for x) and half the
     * view height (for y).
     */
    private float mRadius = 0.7f;
    private Bitmap mStartCrank = null;
    private Bitmap mEndCrank = null;
    private Bitmap mStartPedal = null;
    private Bitmap mEndPedal = null;
    private RectF mStartPedalRect = null;
    private RectF mEndPedalRect = null;
    private RectF mCrankRect = null;
    private Paint mArcPaint = null;

    /**
     * Fractions of the view width (widths) or height (heights). The crank height is also scaled by
     * mRadius.
     */
    private float mPedalWidth = 0.15f;
    private float mPedalHeight = 0.17f;
    private float mCrankWidth = 0.1f;
    private float mCrankHeight = 0.45f;
    /**
     * Fractions of half the view width that bound the filled ring between the two angles.
     */
    private float mArcInnerRadius = 0.3f;
    private float mArcOuterRadius = 0.4f;

    private boolean mShowArc = true;
	
	/**
	 * At most one of these two flags is set during a gesture, because ACTION_DOWN picks a single
	 * pedal.
	 */
	private boolean mStartPedalSelected = false;
    private boolean mEndPedalSelected = false;
	
	/**
	 * Angles captured at touch-down, so the end of the gesture can report which angle actually
	 * changed.
	 */
	private float mStartAngleCache = 0.0f;
    private float mEndAngleCache = 0.0f;

    /**
     * Pointer id of the gesture being tracked. A value of -1 means no gesture is in progress, and
     * other pointers are ignored while one is.
     */
    private int mTouchID = -1;

    /**
     * Missing XML attributes fall back to the defaults given here. For example, the start angle
     * defaults to 270 (straight up) and the end angle to 90 (straight down).
     */
    public BikePedalsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BikePedalsView,
                0, 0);

        try {
            mStartAngle = a.getFloat(R.styleable.BikePedalsView_startAngle, 270.0f);
            mEndAngle = a.getFloat(R.styleable.BikePedalsView_endAngle, 90.0f);
            mRadius = a.getFloat(R.styleable.BikePedalsView_radius, 0.7f);
            mCrankWidth = a.getFloat(R.styleable.BikePedalsView_crankWidth, 0.1f);
            mCrankHeight = a.getFloat(R.styleable.BikePedalsView_crankHeight, 0.45f);
            mPedalWidth = a.getFloat(R.styleable.BikePedalsView_pedalWidth, 0.15f);
            mPedalHeight = a.getFloat(R.styleable.BikePedalsView_pedalHeight, 0.17f);
            mArcInnerRadius = a.getFloat(R.styleable.BikePedalsView_arcInnerRadius, 0.3f);
            mArcOuterRadius = a.getFloat(R.styleable.BikePedalsView_arcOuterRadius, 0.4f);
        } finally {
            a.recycle();
        }

        init();
    }

    public void setStartAngle(float startAngle)
    {
        mStartAngle = startAngle;
        invalidate();
    }

    public float getStartAngle()
    {
        return mStartAngle;
    }

    public void setEndAngle(float endAngle)
    {
        mEndAngle = endAngle;
        invalidate();
    }

    public float getEndAngle()
    {
        return mEndAngle;
    }

    /**
     * Clamps the radius to the range 0 to 1, then rebuilds the crank rectangle because the crank
     * length depends on the radius.
     */
    public void setRadius(float radius)
    {
        mRadius = Math.min(1.0f, Math.max(0.0f, radius));
        updateCrankRect();
        invalidate();
    }

    public float getRadius()
    {
        return mRadius;
    }

    private void init(){
        mStartCrank = BitmapFactory.decodeResource(getResources(), R.drawable.bike_crank_green);
        mEndCrank = BitmapFactory.decodeResource(getResources(), R.drawable.bike_crank_red);
        mStartPedal = BitmapFactory.decodeResource(getResources(), R.drawable.bike_pedal_green);
        mEndPedal = BitmapFactory.decodeResource(getResources(),R.drawable.bike_pedal_red);

        mArcPaint = new Paint();
        mArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.bike_pedals_arc));
        mArcPaint.setStyle(Paint.Style.FILL);

        invalidate();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateCrankRect();
    }

    /**
     * The crank is built pointing up from the origin (y from -ch to 0). onDraw places it at the
     * centre and rotates it into position.
     */
    void updateCrankRect(){
        float cw = mCrankWidth * getWidth();
        float ch = mRadius * mCrankHeight * getHeight();

        mCrankRect = new RectF(-cw * 0.5f, -ch, cw * 0.5f, 0);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so it does not take the gesture and the parent can handle
        // the touch.
        if (!isEnabled()) {
            return false;
        }
		
		int index = event.getActionIndex();
		int action = event.getActionMasked();
		int id = event.getPointerId(index);
		
		float x = event.getX();
		float y = event.getY();
		
		switch(action) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN while a gesture is tracked is ignored, so only one pedal
                // can be dragged at a time.
                if (mTouchID != -1) {
                    break;
                }

                mTouchID = id;

                float pad = 0.7f;

                // The hit box is centred on the drawn pedal and is 1.4 times its width and 3 times
                // its height, which makes small pedals easier to grab.
                float width = mStartPedalRect.width();
                float height = mStartPedalRect.height();
                float padW = width * pad;
                float padH = height * 1.5f;
                RectF startPedal = new RectF(mStartPedalRect.centerX() - padW, mStartPedalRect.centerY() - padH,
                        mStartPedalRect.centerX() + padW, mStartPedalRect.centerY() + padH);
                RectF endPedal = new RectF(mEndPedalRect.centerX() - padW, mEndPedalRect.centerY() - padH,
                        mEndPedalRect.centerX() + padW, mEndPedalRect.centerY() + padH);

                // The end pedal is tested first, so where the two boxes overlap, the end pedal
                // wins.
                if (endPedal.contains(x, y)) {
                    mEndPedalSelected = true;
                    mStartAngleCache = mStartAngle;
                    mEndAngleCache = mEndAngle;
				}
                else if (startPedal.contains(x, y)) {
                    mStartPedalSelected = true;
                    mStartAngleCache = mStartAngle;
                    mEndAngleCache = mEndAngle;
                }
                break;
			case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the pointer that started the gesture can end it.
                if (mTouchID != id) {
                    break;
                }

                mTouchID = -1;

				if (mStartPedalSelected || mEndPedalSelected){
					if (delegate != null) {
						// The flags compare the current angles with the angles at touch-down, so a
						// drag that returns to the same angle reports no change.
						delegate.didAdjustAnglesOnBikePedalsView(this, mStartAngle != mStartAngleCache, mEndAngle != mEndAngleCache, true);
					}
					mStartPedalSelected = false;
					mEndPedalSelected = false;
				}
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchID != id) {
                    break;
                }
                if (mStartPedalSelected || mEndPedalSelected) {
                    double cx = getWidth() * 0.5;
                    double cy = getHeight() * 0.5;

                    float angle = 0.0f;

                    // a is the horizontal offset from the centre and b is the vertical offset with
                    // up as positive, so each quadrant branch turns atan into a clockwise screen
                    // angle in the range 0 to 360.
                    double a  = x - cx;
                    double b = -(y - cy);

                    // A touch below the centre (b < 0) gives 0–90 on the right or 90–180 on the
                    // left. For example, a point at a = 10, b = -10 gives atan(1) = 45°. A touch
                    // above the centre gives 180–270 on the left or 270–360 on the right, and a
                    // point straight above yields 360 - 90 = 270.
                    if (b < 0.0f) {
                        if (a < 0.0f) {
                            angle = (float) (180.0 * (Math.PI + Math.atan(-b / a)) / Math.PI);
                        }
                        else {
                            angle = (float) ( 180.0 * Math.atan(-b / a) / Math.PI);
                        }
                    }
                    else {
                        if (a < 0.0f) {
                            angle = (float) (180.0 * (Math.PI + Math.atan(-b / a)) / Math.PI);
                        }
                        else {
                            angle = (float) (180.0 * ( 2.0f * Math.PI + Math.atan(-b / a)) / Math.PI);
                        }
                    }

                    // Only the selected pedal's angle is replaced. It is used unrounded here, and
                    // any snapping is left to the delegate.
                    if (mStartPedalSelected) {
                        mStartAngle = angle;
						if (delegate != null)
						{
			                delegate.didAdjustAnglesOnBikePedalsView(this, true, false, false);
						}
                    }
                    else {
                        mEndAngle = angle;
						if (delegate != null)
						{
           		            delegate.didAdjustAnglesOnBikePedalsView(this, false, true, false);
						}
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radians are needed for the cos/sin pedal positions, while the Canvas and Path calls
        // below take degrees.
        float sAngle = mStartAngle * (float) Math.PI / 180.0f;
        float eAngle = mEndAngle * (float) Math.PI / 180.0f;
        float pw = getWidth() * mPedalWidth;
        float ph = getHeight() * mPedalHeight;

        // The crank rectangle is rebuilt on every draw, so changes to width, height or radius show
        // without a separate update.
        updateCrankRect();

        if (mShowArc) {
            float radius = getWidth()*0.5f;

            float innerRadius = radius*mArcInnerRadius;
            float outerRadius = radius*mArcOuterRadius;

            RectF oval1 = new RectF(-innerRadius, -innerRadius, innerRadius, innerRadius);
            RectF oval2 = new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius);

            // The arc always runs clockwise from start to end. For example, start 270 and end 90
            // give an end of 450 and a 180° sweep.
            double endDegrees = mEndAngle > mStartAngle ? mEndAngle : 360.0 + mEndAngle;
            float startDegrees = mStartAngle;
            float sweepAngle = (float) (endDegrees - startDegrees);

            canvas.save();
            canvas.translate(getWidth()*0.5f, getHeight()*0.5f);
            // Outlines a ring segment. The path goes out along the start angle, along the outer
            // arc, in along the end angle, and back along the inner arc with a negative sweep.
            Path p = new Path();
            p.moveTo(innerRadius * (float)Math.cos(sAngle), innerRadius * (float)Math.sin(sAngle));
            p.lineTo(outerRadius * (float)Math.cos(sAngle), outerRadius * (float)Math.sin(sAngle));
            p.arcTo(oval2, startDegrees, sweepAngle);
            p.lineTo(innerRadius * (float)Math.cos(eAngle), innerRadius * (float)Math.sin(eAngle));
            p.arcTo(oval1, mEndAngle, -sweepAngle);
            canvas.drawPath(p, mArcPaint);
            canvas.restore();
        }

        if (mStartCrank != null) {
            canvas.save();
            canvas.translate(getWidth() * 0.5f,  getHeight() * 0.5f);
            // The extra 90° turns the upward-pointing crank rectangle toward the angle. For
            // example, at angle 0 the crank rotates 90° clockwise and points right.
            canvas.rotate(mStartAngle + 90.0f);
            // This shift runs after the rotation, so it moves the crank 2% of the view height
            // along its own axis.
            canvas.translate(0.0f,  getHeight() * -0.02f);
            canvas.drawBitmap(mStartCrank, null, mCrankRect, null);
            canvas.restore();
        }

        if (mEndCrank != null) {
            canvas.save();
            canvas.translate(getWidth() * 0.5f,  getHeight() * 0.5f);
            canvas.rotate(mEndAngle + 90.0f);
            canvas.translate(0.0f,  getHeight() * -0.02f);
            canvas.drawBitmap(mEndCrank, null, mCrankRect, null);
            canvas.restore();
        }

        if (mStartPedal != null) {
            // The pedal is centred on the point at mRadius of the half-size from the view centre,
            // then offset by half its size to get the top-left corner.
            float py = (1.0f + mRadius * (float)Math.sin(sAngle)) * 0.5f * getHeight();
            float px = (1.0f + mRadius * (float)Math.cos(sAngle)) * 0.5f * getWidth();
            py -= 0.5f * ph;
            px -= 0.5f * pw;

            // This rectangle is stored for onTouchEvent, which builds the hit boxes from it. Touch
            // hit-testing uses the position from the most recent draw.
            mStartPedalRect = new RectF(px, py, px + pw, py + ph);

            canvas.drawBitmap(mStartPedal, null, mStartPedalRect, null);
        }

        if (mEndPedal != null) {
            float py = (1.0f + mRadius * (float)Math.sin(eAngle)) * 0.5f * getHeight();
            float px = (1.0f + mRadius * (float)Math.cos(eAngle)) * 0.5f * getWidth();
            py -= 0.5f * ph;
            px -= 0.5f * pw;

            mEndPedalRect = new RectF(px, py, px + pw, py + ph);
            canvas.drawBitmap(mEndPedal, null, mEndPedalRect, null);
        }
    }
}
