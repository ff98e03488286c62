/*
 * Switches whether the app's HomeActivity component is the device's default launcher, using
 * AppUtils helpers through a lazily created singleton. Enabling turns the component on, makes it
 * the default home, and broadcasts a restart request when the default really changed. Disabling
 * turns the component off and hands home to the first candidate AppUtils reports. Any exception is
 * logged, shown as a short toast, and in toggle returned as false.
 */
package com.quanetia.android.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quanetia.android.common.R;
import com.quanetia.android.util.AppUtils;

public class HomeScreenManager {

    private static volatile HomeScreenManager sInstance;

    public static HomeScreenManager getInstance() {
        if (sInstance == null) {
            synchronized (HomeScreenManager.class) {
                if (sInstance == null) {
                    sInstance = new HomeScreenManager();
                }
            }
        }
        return sInstance;
    }

    private HomeScreenManager() {

    }

    /**
     * Returns whether the default home actually changed, so a caller can tell a no-op from a
     * switch.
     */
    public boolean toggle(Context context, boolean enable, boolean hideToast) {
        try {
            if (enable) {
                AppUtils.enableComponent(context, "com.quanetia.android.app.bioid.activity.HomeActivity");
                boolean changed = AppUtils.setDefaultHomeKey(context, AppUtils.getComponentName(context, "com.quanetia.android.app.bioid.activity.HomeActivity"), false);
                // A restart is requested only on a real change. Its extras tell the receiver that
                // the app became default home and whether to suppress its toast.
                if (changed) {
                    Intent restartAppIntent = new Intent("com.quanetia.android.core.action.RESTART_APP");
                    restartAppIntent.putExtra("setAsDefaultHome", true);
                    restartAppIntent.putExtra("hideToast", hideToast);
                    context.sendBroadcast(restartAppIntent);
                }
                return changed;
            }
            else {
                AppUtils.disableComponent(context, "com.quanetia.android.app.bioid.activity.HomeActivity");
                // The replacement launcher is looked up after HomeActivity is disabled.
                String firstCandidateHomeKey = AppUtils.getFirstCandidateHomeKey(context);
                boolean changed = AppUtils.setDefaultHomeKey(context, firstCandidateHomeKey, false);
                return changed;
            }
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, R.string.zkbioid_set_home_app_failed, Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    /**
     * Same as the full toggle, with the toast not suppressed.
     */
    public boolean toggle(Context context, boolean enable) {
        return toggle(context, enable, false);
    }

    public void asDefault(Context context) {
        try {
            AppUtils.enableComponent(context, "com.quanetia.android.app.bioid.activity.HomeActivity");
            // Unlike toggle, this passes true as the last argument, discards the result and sends
            // no restart broadcast.
            AppUtils.setDefaultHomeKey(context, AppUtils.getComponentName(context, "com.quanetia.android.app.bioid.activity.HomeActivity"), true);
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, R.string.zkbioid_set_home_app_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否已将BioIDApp设置为桌面
     */
    public boolean isDefaultHome(Context context) {
        // Delegates entirely to AppUtils.isHomeDefault.
        return AppUtils.isHomeDefault(context);
    }

}
