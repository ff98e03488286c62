/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.utils.ContextUtils (not
 * served): the application context of the running process.
 */
package com.qihoo.appstore.common.utils;

import android.content.Context;

public class ContextUtils {

    /**
     * The current application, or null when the process has none yet.
     */
    public static Context getAppContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
