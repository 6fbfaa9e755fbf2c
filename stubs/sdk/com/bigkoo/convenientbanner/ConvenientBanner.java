/*
 * Stand-in for the ConvenientBanner view (com.bigkoo.convenientbanner.ConvenientBanner; the library
 * is not served): a small banner that builds one page per item through the creator's Holder, shows
 * one page at a time with indicator dots at the chosen side, turns pages every N ms between
 * startTurning and stopTurning while attached, and reports a tapped page's index.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages change only through the timer, setPages or setPageIndicator. There is no swiping, unlike
 * the library's banner, which is built on a looping ViewPager. Touching the banner does not pause
 * turning either, while the library's stops turning on touch down and restarts it on release.
 */
public class ConvenientBanner<T> extends FrameLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final List<View> pages = new ArrayList<View>();
    private final LinearLayout dots;
    private int[] indicatorIds;
    private int current;
    private long interval;
    private boolean turning;
    private OnItemClickListener onItemClickListener;

    private final Runnable turnTask = new Runnable() {
        public void run() {
            if (turning && pages.size() > 1) {
                showPage((current + 1) % pages.size());
                postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        dots = new LinearLayout(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        dots.setPadding(pad, pad, pad, pad);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** One page per item, each made by a Holder from the creator; shows the first. */
    @SuppressWarnings("unchecked")
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        for (View page : pages) {
            removeView(page);
        }
        pages.clear();
        for (int i = 0; i < datas.size(); i++) {
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View page = holder.createView(getContext());
            holder.UpdateUI(getContext(), i, datas.get(i));
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            addView(page, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
        }
        showPage(0);
        if (turning) {
            startTurning(interval);
        }
        return this;
    }

    /** The drawables of a dot: {normal, focused}. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        indicatorIds = pageIndicatorId;
        showPage(current);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        int side = align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) dots.getLayoutParams()).gravity = Gravity.BOTTOM | side;
        dots.requestLayout();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /** Turns pages every autoTurningTime ms while attached, until stopTurning; pages may come later. */
    public ConvenientBanner startTurning(long autoTurningTime) {
        interval = autoTurningTime;
        turning = true;
        removeCallbacks(turnTask);
        if (isAttachedToWindow() && pages.size() > 1) {
            postDelayed(turnTask, interval);
        }
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            startTurning(interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void showPage(int index) {
        current = index;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == current ? VISIBLE : GONE);
        }
        if (indicatorIds == null || pages.size() < 2) {
            dots.removeAllViews();
            return;
        }
        if (dots.getChildCount() != pages.size()) {
            dots.removeAllViews();
            for (int i = 0; i < pages.size(); i++) {
                ImageView dot = new ImageView(getContext());
                dot.setPadding(4, 0, 4, 0);
                dots.addView(dot);
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }
}
