/*
 * Checks that the pull-to-refresh layout claims only mostly vertical drags. Each probe builds a
 * new layout with one child view and sends a down event at (100, 100). It then returns whether the
 * following move, shifted by dx and dy, is intercepted.
 */
package evmero.mibandmaster.view;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pull to refresh takes vertical pulls and leaves sideways drags to the pages inside it. */
@RunWith(RobolectricTestRunner.class)
public class CustomSwipeToRefreshTest {

    private static boolean intercepts(float dx, float dy) {
        CustomSwipeToRefresh layout = new CustomSwipeToRefresh(RuntimeEnvironment.getApplication(), null);
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        return layout.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void sidewaysDragsAreNotTaken() {
        int slop = ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledTouchSlop();
        // Adding 40 to the touch slop makes either move count as a drag: sideways with 5 px of
        // vertical travel is refused, and straight down is taken.
        assertFalse(intercepts(slop + 40, 5));
        assertTrue(intercepts(0, slop + 40));
    }
}
