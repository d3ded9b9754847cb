/*
 * ViewPager whose touch handling is switched off by one flag checked in both touch hooks.
 */
package com.hd123.tms.zjlh.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的 ViewPager。默认可以滑动；setScanScroll(false) 只禁止手势，setCurrentItem 仍然有效。
 */
public class ControlledViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public ControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views keep their touches while paging is off.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super makes the pager ignore the gesture entirely.
        return isCanScroll && super.onTouchEvent(ev);
    }
}
