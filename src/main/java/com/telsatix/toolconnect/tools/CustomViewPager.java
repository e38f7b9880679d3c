/*
 * ViewPager whose paging by touch can be switched off: while canSwipe is false both touch hooks
 * return false, so the pager neither intercepts nor handles swipes and child views keep their
 * events.
 */
package com.telsatix.toolconnect.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public boolean canSwipe = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canSwipe == true)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canSwipe)
            return super.onTouchEvent(event);
        else
            return false;
    }

    /**
     * Takes effect on the next touch event; page changes made from code are not blocked.
     */
    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

}
