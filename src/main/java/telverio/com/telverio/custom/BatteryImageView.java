/*
 * Draws a solid bar over the image whose width follows a percentage. setPercentage stores the
 * value and requests a redraw, onSizeChanged records the current view size, and onDraw paints a
 * rectangle from the left edge using both.
 */
package telverio.com.telverio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import telverio.com.telverio.R;

public class BatteryImageView extends AppCompatImageView {

    private int mPercent = 0;

    /**
     * A 100% value fills only 84% of the view width.
     */
    private float scale = 84.0f/100.0f;

    int viewWidth = 0;
    int viewHeight = 0;

    public BatteryImageView(Context context) {
        super(context);
    }

    public BatteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPercentage(int percent){
        mPercent = percent;

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.battery_color));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(10);

        // Zero or negative percentages draw nothing. For example, 50% on a 200 px wide view gives
        // a bar 200 × 0.5 × 0.84 = 84 px wide, and the 10 px stroke adds about 5 px on each edge.
        if (mPercent > 0){
            canvas.drawRect(0, 0, viewWidth * (mPercent / 100f) * scale, viewHeight, paint);
        }
    }

}
