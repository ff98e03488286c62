package com.quanetia.android.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns its pages only when told to (setCurrentItem), never by a swipe.
 */
public class NonswipeableViewPager extends ViewPager {

    public NonswipeableViewPager(Context context) {
        super(context);
    }

    public NonswipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
