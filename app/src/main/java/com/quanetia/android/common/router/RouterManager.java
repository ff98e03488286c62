package com.quanetia.android.common.router;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.common.config.IConfig;
import com.quanetia.android.gui.base.ZKFragment;

/**
 * Singleton over ARouter. Every call builds a fresh Postcard. The fragment and provider getters
 * return null when the route yields nothing or an object of another type.
 */
public final class RouterManager {
    /**
     * volatile is required for the double-checked locking below, so no thread sees a partly built
     * instance.
     */
    private volatile static RouterManager sInstance;

    private RouterManager() {
    }

    public static RouterManager getInstance() {
        if (sInstance == null) {
            synchronized (RouterManager.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // only one may create the instance.
                if (sInstance == null) {
                    sInstance = new RouterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * With a null or empty group, ARouter takes the group from the path's first segment, e.g.
     * "data" for "/data/fragment_event_log". An explicit group must match the one the target was
     * registered under.
     */
    private Postcard buildPostCard(String path, String group) {
        return (!TextUtils.isEmpty(group)) ? ARouter.getInstance().build(path, group) :
                ARouter.getInstance().build(path);
    }

    /**
     * @param path   Path to the page or fragment.
     * @param group  The Module it belonged to.
     * @param flags  To add flags to intent.
     * @param extras To add parameters. or null.
     */
    public void goPage(String path, String group, int flags, Bundle extras) {
        Postcard card = buildPostCard(path, group);
        // Flags reach the Intent only when the target is an activity.
        card.withFlags(flags);
        if (extras != null) {
            card.with(extras);
        }

        // With no context given, ARouter navigates using its own application context.
        card.navigation();
    }

    /**
     * @param path   Path to the page or fragment.
     * @param group  The Module it belonged to. or null.
     * @param extras To add parameters. or null.
     */
    public void goPage(String path, String group, Bundle extras) {
        Postcard card = buildPostCard(path, group);
        if (extras != null) {
            card.with(extras);
        }

        card.navigation();
    }

    /**
     * @param path   Path to the page or fragment.
     * @param flags  To add flags to intent.
     * @param extras To add parameters. or null.
     */
    public void goPage(String path, int flags, Bundle extras) {
        goPage(path, null, flags, extras);
    }

    /**
     * @param path   Path to the page or fragment.
     * @param extras To add parameters. or null.
     */
    public void goPage(String path, Bundle extras) {
        goPage(path, null, extras);
    }

    /**
     * @param path  Path to the page or fragment.
     * @param flags To add flags to intent.
     */
    public void goPage(String path, int flags) {
        goPage(path, null, flags, null);
    }

    /**
     * @param path Path to the page or fragment.
     */
    public void goPage(String path) {
        goPage(path, null, null);
    }

    /**
     * @param activity    Root activity
     * @param path        Path to the page or fragment.
     * @param group       The Module it belonged to.
     * @param requestCode Argument to anonymous page.
     * @param flags       To add flags to intent.
     * @param extras      To add parameters. or null.
     * @param callback    Callback when ARouter interceptor a page calling.
     */
    public void goPageForResult(Activity activity, String path, String group, int requestCode, int flags, Bundle extras,
                                NavCallback callback) {
        Postcard card = buildPostCard(path, group);
        card.withFlags(flags);
        if (extras != null) {
            card.with(extras);
        }

        // requestCode takes effect only when activity is non-null and the target is an activity.
        // The callback reports found, lost, arrival or interception.
        card.navigation(activity, requestCode, callback);
    }

    /**
     * @param activity    Root activity
     * @param path        Path to the page or fragment.
     * @param group       The Module it belonged to.
     * @param requestCode Argument to anonymous page.
     * @param extras      To add parameters. or null.
     * @param callback    Callback when ARouter interceptor a page calling.
     */
    public void goPageForResult(Activity activity, String path, String group, int requestCode, Bundle extras,
                                NavCallback callback) {
        Postcard card = buildPostCard(path, group);
        if (extras != null) {
            card.with(extras);
        }

        card.navigation(activity, requestCode, callback);
    }

    /**
     * @param activity    Root activity
     * @param path        Path to the page or fragment.
     * @param requestCode Argument to anonymous page.
     * @param flags       To add flags to intent.
     * @param extras      To add parameters. or null.
     * @param callback    Callback when ARouter interceptor a page calling.
     */
    public void goPageForResult(Activity activity, String path, int requestCode, int flags, Bundle extras, NavCallback callback) {
        goPageForResult(activity, path, null, requestCode, flags, extras, callback);
    }

    /**
     * @param activity    Root activity
     * @param path        Path to the page or fragment.
     * @param requestCode Argument to anonymous page.
     * @param extras      To add parameters. or null.
     * @param callback    Callback when ARouter interceptor a page calling.
     */
    public void goPageForResult(Activity activity, String path, int requestCode, Bundle extras, NavCallback callback) {
        goPageForResult(activity, path, null, requestCode, extras, callback);
    }

    /**
     * Get a fragment.
     *
     * @param path   Path to the page or fragment.
     * @param group  The Module it belonged to. or null.
     * @param extras To add parameters. or null.
     */
    public ZKFragment findFragment(String path, String group, Bundle extras) {
        Postcard card = buildPostCard(path, group);
        if (extras != null) {
            card.with(extras);
        }

        // For a fragment route this creates a new fragment instance with the extras as its
        // arguments. Any route that doesn't yield a ZKFragment gives null.
        Object object = card.navigation();
        if ((object != null) && (object instanceof ZKFragment)) {
            return (ZKFragment) object;
        }

        return null;
    }

    /**
     * Get a fragment.
     *
     * @param path   Path to the page or fragment.
     * @param extras To add parameters. or null.
     */
    public ZKFragment findFragment(String path, Bundle extras) {
        return findFragment(path, null, extras);
    }

    /**
     * Get a fragment.
     *
     * @param path  Path to the page or fragment.
     * @param group The Module it belonged to. or null.
     */
    public ZKFragment findFragment(String path, String group) {
        return findFragment(path, group, null);
    }

    /**
     * Get a fragment.
     *
     * @param path Path to the page or fragment.
     */
    public ZKFragment findFragment(String path) {
        return findFragment(path, null, null);
    }

    /**
     * Get device config provider {@link IDeviceProvider}.
     */
    public IDeviceProvider getDeviceConfig() {
        // Callers must handle null, which comes back when nothing is registered at this path or
        // the object isn't an IDeviceProvider.
        Object object = ARouter.getInstance().build(RouterConstants.SettingsModule.URL_DEVICE_CONFIG).navigation();
        if ((object != null) && (object instanceof IDeviceProvider)) {
            return (IDeviceProvider) object;
        }

        return null;
    }

    /**
     * Get application config provider {@link IConfig}.
     */
    public IConfig getSettingManager() {
        // Same lookup as getDeviceConfig, at "/settings/app_config"; null when missing or not an
        // IConfig.
        Object object = ARouter.getInstance().build(RouterConstants.SettingsModule.URL_APP_CONFIG).navigation();
        if ((object != null) && (object instanceof IConfig)) {
            return (IConfig) object;
        }

        return null;
    }

    /**
     * Get account provider {@link IAccountProvider}.
     */
    public IAccountProvider getAccountProvider() {
        // Null when the accounts module registers no provider at "/accounts/account_provider".
        Object object = ARouter.getInstance().build(RouterConstants.AccountManagementModule.URL_ACCOUNT_PROVIDER).navigation();
        if ((object != null) && (object instanceof IAccountProvider)) {
            return (IAccountProvider) object;
        }

        return null;
    }
}
