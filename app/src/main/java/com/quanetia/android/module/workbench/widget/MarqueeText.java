/*
 * Keeps a text view's marquee scrolling by always reporting itself as focused and passing only
 * focus gains to the base text view, so losing view or window focus does not stop the scroll.
 */
package com.quanetia.android.module.workbench.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * <pre>
 *     desc   : 跑马灯
 * </pre>
 */
public class MarqueeText extends AppCompatTextView {

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losses are dropped so the base view never sees focus leave and keeps the marquee
        // running.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    // 被调用,启用跑马灯效果，这个方法必须返回true，不然就不会滚动
    @Override
    public boolean isFocused() {
        return true;
    }

}
