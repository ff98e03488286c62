/*
 * Shared log tags and thin wrappers over android.util.Log that format a message with
 * String.format, expand any String[] argument into bracketed text and prefix the calling thread's
 * id. Debug output is switched off by a constant.
 */
package com.quanetia.android.communication;

import android.util.Log;

public class LogTag {
    public static final String TAG = "zkcommunication";
    public static final String BEST = "zkbest";
    public static final String PUSH = "zkpush";
    public static final String PULL = "zkpull";
    public static final String THRIFT = "zkthrift";

    /**
     * Constant false, so debug() never logs and skips its formatting work as well.
     */
    private static final boolean DEBUG = false;

    private static String prettyArray(String[] stringArray) {
        if (stringArray.length == 0) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // Joins every element but the last with ", " and then appends the last, e.g. {"a","b"}
        // gives "[a, b]"; an empty array has already returned "[]".
        int endIndex = stringArray.length - 1;
        for (int i = 0; i < endIndex; i++) {
            sb.append(stringArray[i]);
            sb.append(", ");
        }
        sb.append(stringArray[endIndex]);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Replaces String[] entries inside the args array itself before formatting, so the caller's
     * varargs array is changed; e.g. format "%d %s" with 3 and {"a","b"} on thread 12 yields "[12]
     * 3 [a, b]".
     */
    private static String logFormat(String format, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String[]) {
                args[i] = prettyArray(((String[]) args[i]));
            }
        }

        String text = String.format(format, args);
        return "[" + Thread.currentThread().getId() + "] " + text;
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, logFormat(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, logFormat(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        if (DEBUG) {
            Log.d(tag, logFormat(format, args));
        }
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, logFormat(format, args));
    }
}
