/*
 * Keeps the pull-to-refresh gesture from taking over mostly sideways drags. Once a gesture moves
 * horizontally beyond the touch slop, interception is declined for the rest of that gesture, so
 * children that scroll horizontally receive it.
 */
package telverio.com.telverio.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private int mTouchSlop;
    private float mPrevX;
    private boolean mDeclined;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = ev.getX(); // save previous x
                mDeclined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // Example with a 16px slop: a down at x=100 followed by a move to x=120 gives
                // xDiff 20 > 16, so the layout stops intercepting until the next ACTION_DOWN
                // resets mDeclined.
                if (mDeclined || xDiff > mTouchSlop) {
                    mDeclined = true; // keep declining until the next down event
                    return false; // ignore horizontal gesture
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
