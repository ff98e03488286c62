/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.utils.DebugUtils (not
 * served): log lines and assertions.
 */
package com.qihoo.appstore.common.utils;

import android.util.Log;

public class DebugUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void assertion(boolean condition) {
        assertion(condition, "assertion failed");
    }

    /**
     * Throws IllegalStateException with message when condition is false.
     */
    public static void assertion(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
