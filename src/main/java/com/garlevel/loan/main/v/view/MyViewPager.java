/*
 * A ViewPager whose drag paging can be switched off and whose one-argument setCurrentItem always
 * jumps without animation.
 */
package com.garlevel.loan.main.v.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    /**
     * Starts true, so dragging pages works until setEnableScroll(false) is called.
     */
    private boolean scrollEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Passing false for smoothScroll makes every one-argument page change instant.
        super.setCurrentItem(item, false);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.scrollEnabled = enableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, both handlers return false, so the pager neither steals nor consumes
        // drags and never scrolls by touch.
        return !scrollEnabled ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !scrollEnabled ? false : super.onTouchEvent(ev);
    }
}
