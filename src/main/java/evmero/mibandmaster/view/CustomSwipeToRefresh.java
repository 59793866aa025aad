/*
 * A swipe-to-refresh layout that stops intercepting a gesture once the finger has moved sideways
 * past the touch slop, so horizontally scrolling children keep the gesture.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private float downX;
    private int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // The scaled distance a touch may move before it counts as a scroll.
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start x of the gesture, which each later move is compared against.
                downX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Horizontal swipes are left to the children
                if (Math.abs(ev.getX() - downX) > touchSlop)
                    return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
