package com.quanetia.android.module.advertise.mediapicker.internal.utils;

import android.content.Context;

/**
 * Layout helpers of the media grids.
 */
public class UIUtils {

    private UIUtils() {
        throw new AssertionError();
    }

    /**
     * How many columns of about expectedSize pixels fit the screen width; at least 1.
     */
    public static int spanCount(Context context, int expectedSize) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float expected = (float) screenWidth / expectedSize;
        int spanCount = Math.round(expected);
        if (spanCount == 0) {
            spanCount = 1;
        }
        return spanCount;
    }
}
