/*
 * Wraps a 400x400 ScrollView holding a 5000-pixel-tall view in a ScrollSwipeRefreshLayout, marks
 * that ScrollView with setViewGroup and lays everything out at 400x800. It then checks that
 * canChildScrollUp follows the marked view's scroll position and that a mostly sideways move is
 * not intercepted.
 */
package com.fennoro.mashangwan.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollSwipeRefreshLayoutTest {

    private static MotionEvent ev(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    // no pull while the given view is scrolled down; a sideways swipe on it is not taken for a pull
    @Test
    public void leavesTheGivenViewsGesturesAlone() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollSwipeRefreshLayout refresh = new ScrollSwipeRefreshLayout(a);
        LinearLayout content = new LinearLayout(a);
        ScrollView inner = new ScrollView(a);
        View tall = new View(a);
        tall.setMinimumHeight(5000);
        inner.addView(tall);
        content.addView(inner, 400, 400);
        refresh.addView(content);
        refresh.setViewGroup(inner);
        a.setContentView(refresh);
        refresh.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out by hand gives the views real sizes. Without this the heights
        // are 0 and scrollTo would stay at 0.
        refresh.layout(0, 0, 400, 800);

        assertFalse(refresh.canChildScrollUp());
        // 300 lies within the scroll range of 5000 minus 400, so the position holds and the layout
        // must report it can scroll up.
        inner.scrollTo(0, 300);
        assertTrue(refresh.canChildScrollUp());
        inner.scrollTo(0, 0);

        refresh.onInterceptTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        // The move is 200 across and only 40 down from the down event, so it must not be taken as
        // a pull.
        assertFalse(refresh.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, 250, 90)));
    }
}
