/*
 * Singleton default handler for uncaught exceptions. init must run first: it installs the handler
 * and stores the application context and id. On a crash it logs the thread name and stack trace,
 * runs AppTermination.complete with exit-on-crash set, then schedules a relaunch of the launcher
 * activity 500 ms later and exits the process.
 */
package com.quanetia.android.common.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.Logger;

import java.lang.ref.SoftReference;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler sCrashHandler = new CrashHandler();
    /**
     * Holds the application context, not the caller's, through a soft reference.
     */
    private SoftReference<Context> mContextRef;
    private String mApplicationId;

    private CrashHandler() {
    }

    public static CrashHandler getInstance(){
        return sCrashHandler;
    }

    public void init(Context context, String applicationId) {
        Thread.setDefaultUncaughtExceptionHandler(this);
        // getApplicationContext is taken so the handler does not keep an activity alive.
        mContextRef = new SoftReference<Context>(context.getApplicationContext());
        mApplicationId = applicationId;
    }

    public void restartApp() {
        Intent intent =
            AppUtils.createLauncherActivityIntent(mContextRef.get(), mApplicationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Fixed request code 0x987 with FLAG_UPDATE_CURRENT gives the same PendingIntent each
        // time, so cancel below drops any restart already scheduled before the new one is set.
        PendingIntent restartIntent = PendingIntent.getActivity(mContextRef.get(),
            0x987,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager pendingMgr = (AlarmManager)mContextRef.get().getSystemService(Context.ALARM_SERVICE);
        pendingMgr.cancel(restartIntent);
        // ELAPSED_REALTIME counts from boot and does not wake the device; the alarm fires 500 ms
        // after now, after System.exit has ended this process.
        pendingMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, restartIntent);
        // force quit the app.
        System.exit(0);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuilder baseInfo = new StringBuilder();

        String msg = Log.getStackTraceString(e);

        baseInfo.append("\n********************************************************\nVer:3.0.5-1017\n********************************************************\n")
            .append("Thread ")
            .append(t.getName())
            .append(" has crashed")
            .append("\n")
            .append(msg);

        Logger.info(baseInfo.toString());

        // Devices are released and services stopped before the restart is scheduled.
        AppTermination.complete(mContextRef.get(), false, true);

        restartApp();
    }
}
