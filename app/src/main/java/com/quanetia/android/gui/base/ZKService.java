package com.quanetia.android.gui.base;

import android.app.Service;
import android.text.TextUtils;

/**
 * Base class of all services
 */
public abstract class ZKService extends Service {

    /**
     * Check if a target service is running or not
     *
     * @param className The full class name of the service
     * @return {@code true} if the service is running otherwise {@code false}
     */
    public static boolean isServiceRunning(String className) {
        // An empty name is never reported as running.
        if (TextUtils.isEmpty(className)) return false;

        // State lives in JVM system properties keyed by class name, so it is only seen within this
        // process. Any stored value other than onDestroy counts as running.
        final String state = System.getProperty(className);
        return !TextUtils.isEmpty(state) && !"onDestroy".equalsIgnoreCase(state);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The key is the runtime class, so each subclass gets its own entry.
        System.setProperty(getClass().getName(), "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.setProperty(getClass().getName(), "onDestroy");
    }

    public boolean isServiceRunning() {
        return isServiceRunning(getClass().getName());
    }
}
