package com.quanetia.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class UIThreadHelper {

    private static volatile Handler sUIHandler;

    private UIThreadHelper() {
        throw new AssertionError();
    }

    /**
     * A handler of the main looper.
     */
    public static Handler getUIHandler() {
        if (sUIHandler == null) {
            synchronized (UIThreadHelper.class) {
                if (sUIHandler == null) {
                    sUIHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sUIHandler;
    }

    /**
     * Runs runnable now when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getUIHandler().post(runnable);
        }
    }
}
