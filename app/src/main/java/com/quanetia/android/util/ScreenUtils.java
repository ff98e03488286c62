/*
 * Reads screen density and orientation from the context's current resources, so each call reflects
 * the configuration in force at that moment.
 */
package com.quanetia.android.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen density and orientation.
 */
public class ScreenUtils {

    private ScreenUtils() {
        throw new AssertionError();
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Both isLandscape and isPortrait return false when the orientation is undefined.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
