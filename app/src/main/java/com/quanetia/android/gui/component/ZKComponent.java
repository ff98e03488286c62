package com.quanetia.android.gui.component;

import android.app.Application;
import android.content.Context;

import com.quanetia.android.gui.util.ToastUtils;

/**
 * The abstract class of component.
 *
 */
public abstract class ZKComponent {
    /**
     * Static, so all components share it: the last attachProxyApp wins. It is kept through
     * onTerminate, since every component's onTerminate still reaches the application through it.
     */
    private static Application sDelegateApp;

    protected void attachBaseContext(Context base) {
    }

    protected void onCreate() {
    }

    public void onTerminate() {
        ToastUtils.destroy();
    }

    public void attachProxyApp(Application application) {
        sDelegateApp = application;
    }

    public static Application getApp() {
        return sDelegateApp;
    }
}
