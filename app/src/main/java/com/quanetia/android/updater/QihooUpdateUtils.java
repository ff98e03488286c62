/*
 * Runs a manual update check for this app through the store's UpdateEngine. The engine is
 * initialised once per process, a progress toast is shown, and a query for the app's own package
 * is queued and started. When the query returns, the listener adds the installed version and sets
 * the cancel flag if nothing newer is found. When the query finishes, the task is cancelled and
 * the toast is swapped, on the UI thread, for a no-update notice where there is none.
 */
package com.quanetia.android.updater;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qihoo.appstore.common.product.ApkUpdateInfo;
import com.qihoo.appstore.common.update.UpdateEngine;
import com.qihoo.appstore.common.update.UpdateQueryListener;
import com.qihoo.appstore.common.update.UpdateQueryTask;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.upgrade.R;

/**
 * Asks the app store, through its updater SDK, whether a newer version of this app is offered.
 */
public class QihooUpdateUtils {

    /**
     * This flag is read and set only under the class lock, so init runs at most once per process
     * even if two checks start together.
     */
    private static boolean sEngineStarted;

    private QihooUpdateUtils() {
        throw new AssertionError();
    }

    /**
     * The check the user starts from the upgrade screen: runs an update query for this app and
     * tells the user when there is no update. A found update is downloaded and installed by the
     * store's updater.
     */
    public static void checkUpdateManual(final Activity activity) {
        // The engine and its query get the application context; the activity is used only for the
        // toasts and for reaching the UI thread.
        final Context appContext = activity.getApplicationContext();
        final UpdateEngine engine = UpdateEngine.getInstance();
        synchronized (QihooUpdateUtils.class) {
            if (!sEngineStarted) {
                engine.init(appContext);
                sEngineStarted = true;
            }
        }
        ToastUtils.showIndeterminate(activity, R.string.upgrade_checking_update);
        int id = engine.enqueueQuery(appContext.getPackageName(), new UpdateQueryListener() {
            @Override
            public int onQueryResult(UpdateQueryTask task, Boolean[] cancelFlag) {
                ApkUpdateInfo installed = getInstalledInfo(appContext, task.packageName);
                task.updateInfos.add(installed);
                // If checkUpdate finds nothing newer than the installed version, the cancel flag
                // and RESULT_NO_UPDATE end the query; returning 0 lets it go on.
                if (!engine.checkUpdate(installed)) {
                    cancelFlag[0] = true;
                    return RESULT_NO_UPDATE;
                }
                return 0;
            }

            @Override
            public void onQueryFinished(final boolean hasUpdate, int resultCode, UpdateQueryTask task, Object updateInfo) {
                // The task is cancelled by id whatever the outcome, and the toast work is posted
                // to the UI thread with runOnUiThread.
                engine.cancel(task.id);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress toast is dismissed in both cases, but only the absence of
                        // an update is reported here.
                        ToastUtils.cancel();
                        if (!hasUpdate) {
                            ToastUtils.showInfo(activity, R.string.upgrade_message_no_update);
                        }
                    }
                });
            }
        });
        engine.startQuery(appContext, id);
    }

    private static ApkUpdateInfo getInstalledInfo(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return new ApkUpdateInfo(packageName, info.versionCode, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package the manager cannot find is described with version code 0 and no version
            // name instead of failing the query.
            return new ApkUpdateInfo(packageName, 0, null);
        }
    }
}
