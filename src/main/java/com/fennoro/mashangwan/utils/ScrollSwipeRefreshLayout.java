package com.fennoro.mashangwan.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A pull-to-refresh layout that leaves the gestures of one given view alone: it does not refresh
 * while that view is scrolled down (a WebView under a header), and a sideways swipe that starts on
 * it (the banner's pages) is not taken for a pull.
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private ViewGroup mViewGroup;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mInView;

    public ScrollSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewGroup(ViewGroup v) {
        mViewGroup = v;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mViewGroup != null && (mViewGroup.getScrollY() > 0 || mViewGroup.canScrollVertically(-1))) {
            return true;
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                Rect r = new Rect();
                mInView = mViewGroup != null && mViewGroup.getGlobalVisibleRect(r)
                        && r.contains((int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (mInView && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
