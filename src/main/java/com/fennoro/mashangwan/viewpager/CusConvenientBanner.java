/*
 * Extends the ConvenientBanner so that, once a parent ViewGroup is set, each of the three touch
 * hooks asks that parent to stop intercepting before handing the event on to the superclass. With
 * no parent set, it behaves as the plain banner.
 */
package com.fennoro.mashangwan.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.ConvenientBanner;

/**
 * 设置父View后，除ACTION_UP外的触摸事件都会请求父View不拦截事件，
 * 然后交给ConvenientBanner原有的处理。
 */
public class CusConvenientBanner<T> extends ConvenientBanner {
    /**
     * Null until setParentView is called, and while it is null none of the overrides touch the
     * parent.
     */
    private ViewGroup mView;

    public void setParentView(ViewGroup v) {
        mView = v;
    }

    public CusConvenientBanner(Context context) {
        super(context);
    }

    public CusConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN, ACTION_MOVE, ACTION_CANCEL and pointer actions all differ from ACTION_UP,
        // so each of them makes the request.
        if (mView != null && ev.getAction() != MotionEvent.ACTION_UP) {
            mView.requestDisallowInterceptTouchEvent(true);
        }
        // The result always comes from the superclass, so this override only adds the request to
        // the parent.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mView != null && ev.getAction() != MotionEvent.ACTION_UP) {
            mView.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mView != null && ev.getAction() != MotionEvent.ACTION_UP) {
            mView.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
