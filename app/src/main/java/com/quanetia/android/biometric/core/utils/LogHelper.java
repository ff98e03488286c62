package com.quanetia.android.biometric.core.utils;

import android.util.Log;

/**
 * Logging of the biometric layer. setLevel takes an android.util.Log priority; messages below it
 * are dropped (a level above Log.ASSERT silences everything).
 */
public class LogHelper {
    private static final String TAG = "Biometric";
    private static volatile int sLevel = Log.VERBOSE;

    private LogHelper() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void i(String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(TAG, msg);
        }
    }
}
