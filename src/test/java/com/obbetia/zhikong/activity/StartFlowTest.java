/*
 * Checks the first start of StarPageActivity: its guide pager holds three pages. A leftward drag
 * on the last page must start CodeLoginActivity, set the newApp preference to false and finish the
 * guide screen. drag builds that gesture from synthetic touch events sent straight to the pager.
 */
package com.obbetia.zhikong.activity;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTestSupport {

    @Test
    public void firstStartShowsThreeGuidePagesAndADragPastTheLastOpensCodeLogin() {
        StarPageActivity star = Robolectric.buildActivity(StarPageActivity.class).setup().get();
        ViewPager pager = (ViewPager) star.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());

        // Jumps to index 2, the last of the three pages, without animation, so the drag starts
        // from there.
        pager.setCurrentItem(2, false);
        // A negative dx moves the finger left, the direction that pages forward, and there is no
        // page after index 2.
        drag(pager, -200);
        nextActivity(star, CodeLoginActivity.class);
        assertFalse(PrefsUtil.getBoolean("newApp", true));
        assertTrue(star.isFinishing());
    }

    /**
     * The gesture starts at the pager's centre, read from its laid-out width and height, so it
     * lands inside the pager at any size.
     */
    private static void drag(ViewPager pager, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Step i of 5 puts the finger at x + dx·i/5, 20 ms after the last step. For dx = -200
            // that is 40, 80, 120, 160 and 200 px left of centre, so the pager sees a steady drag
            // rather than one jump.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
        }
        // The up event lands at the full offset, 200 ms after the down.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
