/*
 * Keeps the running Application in a static field so code without a Context can reach it.
 */
package com.quanetia.android.gui.base;

import android.app.Application;

public class ZKApplication extends Application {
    private static Application sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }

    @Override
    public void onTerminate() {
        sApp = null;
        super.onTerminate();
    }

    public static Application getApp() {
        // Returns null before onCreate runs and after onTerminate.
        return sApp;
    }
}
