/*
 * Sets the system clock and keeps it in step with network time. setCurrentTimeMillis takes one of
 * three routes. As the system uid it calls AlarmManager.setTime; with root it runs a "date -s"
 * command; otherwise it broadcasts commands to a separate shell-command app, which UpgradeManager
 * installs silently when it is missing. startAutoTime fetches NTP time on a one-shot executor and
 * applies it. mAutoTimeTask and mSyncTimeInMillis are shared with cancelAutoTime, so a cancel
 * stops a pending update and forces a fresh fetch next time. setAlarm schedules a repeating
 * ACTION_SYNC_RTC broadcast every four hours, and cancelAlarm removes it by rebuilding the same
 * PendingIntent.
 */
package com.quanetia.android.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.DateHelper;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ShellUtils;
import com.quanetia.android.util.SimpleDateFormat;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

public final class RtcClock {

    private static final String TAG = "RtcClock";
    public static final String ACTION_TIME_CHANGED = "com.quanetia.android.common.action.TIME_SET";
    public static final String ACTION_SYNC_RTC = "com.quanetia.android.commom.action.SYNC_RTC";

    private static volatile RtcClock sInstance;

    /**
     * Holds the last accepted NTP time, with 0 meaning none. startAutoTime skips fetching while
     * this is within 5 s of the clock. For example, after a sync at T, a call at T+3000 is skipped
     * and a call at T+6000 fetches again.
     */
    private AtomicLong mSyncTimeInMillis;
    /**
     * The current sync task. When it is null or done, startAutoTime may start a new one; volatile
     * lets the worker thread see cancelAutoTime clear it.
     */
    private volatile Future<?> mAutoTimeTask;

    public static RtcClock getInstance() {
        if (sInstance == null) {
            synchronized (RtcClock.class) {
                if (sInstance == null) {
                    sInstance = new RtcClock();
                }
            }
        }
        return sInstance;
    }

    private RtcClock() {
        mSyncTimeInMillis = new AtomicLong();
    }

    private boolean isShellCommandInstalled(Context context) {
        // Scans every installed package for the shell-command app's package name. An empty list
        // means it is not installed.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (!ListUtils.isEmpty(packageInfoList)) {
            for (PackageInfo packageInfo : packageInfoList) {
                if (packageInfo.packageName.equals("com.quanetia.android.app.shell.command")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs afterInstalled at once when the app is present. Otherwise the callback goes to
     * UpgradeManager's silent install, which decides when it runs.
     */
    private void runShellCommand(final Context context, Runnable afterInstalled) {
        if (isShellCommandInstalled(context)) {
            if (afterInstalled != null) {
                afterInstalled.run();
            }
            return;
        }

        UpgradeManager.getInstance().installShellCommandSilently(context, afterInstalled);
    }

    public void setCurrentTimeMillis(final Context context, final long timeInMillis) {
        // Only the system uid may call AlarmManager.setTime; every other process falls back to
        // shell routes.
        if (android.os.Process.myUid() == android.os.Process.SYSTEM_UID) {
            // 该函数用于设置系统时间。当一个应用进程的用户id值为系统uid时， 才允许该应用修改系统时钟。
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setTime(timeInMillis);

            try {
                // The standard time-changed broadcast carries the 24-hour preference. A failure
                // there is only logged, so the app's own ACTION_TIME_CHANGED is still sent after
                // it.
                boolean is24HourFormat = DateFormat.is24HourFormat(context);
                Intent intent = new Intent(Intent.ACTION_TIME_CHANGED);
                intent.putExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT", is24HourFormat);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            context.sendBroadcast(new Intent(ACTION_TIME_CHANGED));
        }
        else {
            SimpleDateFormat dateFormat;
            // Formats the target time as yyyyMMdd.HHmmss, the form handed to "date -s".
            dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmss");
            String cmd = "date -s " + dateFormat.format(new Date(timeInMillis));
            if (ShellUtils.checkRootPermission()) {
                ShellUtils.execCommand(cmd, true);

                try {
                    boolean is24HourFormat = DateFormat.is24HourFormat(context);
                    Intent intent = new Intent(Intent.ACTION_TIME_CHANGED);
                    intent.putExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT", is24HourFormat);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                context.sendBroadcast(new Intent(ACTION_TIME_CHANGED));
            }
            else {
                // Copied into a final local so the anonymous Runnable can capture it.
                final String dateCommand = cmd;
                runShellCommand(context, new Runnable() {
                    @Override
                    public void run() {
                        String systemTimeCommand;
                        String commonTimeCommand;
                        // From N onward, "--user 0" directs the am broadcast at the primary user.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            systemTimeCommand = "am broadcast --user 0 -a " + Intent.ACTION_TIME_CHANGED;
                            commonTimeCommand = "am broadcast --user 0 -a " + ACTION_TIME_CHANGED;
                        }
                        else {
                            systemTimeCommand = "am broadcast -a " + Intent.ACTION_TIME_CHANGED;
                            commonTimeCommand = "am broadcast -a " + ACTION_TIME_CHANGED;
                        }
                        Intent intent = new Intent("com.quanetia.android.app.shell.action.EXECUTE");
                        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the shell app
                        // even if it has never been started or was force-stopped.
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.putExtra("root", false);
                        // The commands set the date and then send both time-changed broadcasts,
                        // matching the order of the root route.
                        intent.putExtra("commands", new String[]{ dateCommand, systemTimeCommand, commonTimeCommand });
                        context.sendBroadcast(intent);
                    }
                });
            }
        }
    }

    /**
     * 设置时间时不发送广播
     * */
    public void setCurrentTimeMillisOnly(final Context context, final long timeInMillis) {
        // Uses the same three routes as setCurrentTimeMillis but sends no time-changed broadcasts.
        if (android.os.Process.myUid() == android.os.Process.SYSTEM_UID) {
            // 该函数用于设置系统时间。当一个应用进程的用户id值为系统uid时， 才允许该应用修改系统时钟。
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setTime(timeInMillis);
        }
        else {
            SimpleDateFormat dateFormat;
            dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmss");
            String cmd = "date -s " + dateFormat.format(new Date(timeInMillis));
            if (ShellUtils.checkRootPermission()) {
                ShellUtils.execCommand(cmd, true);
            }
            else {
                final String dateCommand = cmd;
                runShellCommand(context, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.quanetia.android.app.shell.action.EXECUTE");
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.putExtra("root", false);
                        intent.putExtra("commands", new String[]{ dateCommand });
                        context.sendBroadcast(intent);
                    }
                });
            }
        }
    }

    public void startAutoTime(Context context) {
        final Context appContext = context.getApplicationContext();

        // Auto time is opt-in and off when the setting is absent.
        final boolean enabled = SettingManager.getDefault().getProperty(appContext, "pref_key_auto_time", false);
        if (!enabled) {
            return;
        }

        // Only one sync task runs at a time; a call while one is pending does nothing.
        if (mAutoTimeTask == null || mAutoTimeTask.isDone()) {
            // Check network state
            if (!NetworkHelper.isConnected(appContext)) {
                return;
            }

            long timeInMillis = mSyncTimeInMillis.get();
            if (timeInMillis > 0 && Math.abs(timeInMillis - System.currentTimeMillis()) < 5000) {
                return;
            }

            // Each run gets its own executor. shutdown after submit lets its thread end once the
            // task finishes.
            ExecutorService service = Executors.newSingleThreadExecutor();
            // The task reads mAutoTimeTask to detect cancellation, so it waits on this latch until
            // the Future is assigned. Without it, the task could see null or a stale handle.
            final CountDownLatch assigned = new CountDownLatch(1);
            mAutoTimeTask = service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        assigned.await();
                        // A null result means the NTP query failed; the task gives up and the next
                        // call retries.
                        Long time = DateHelper.getNtpTime();

                        // may be network error
                        if (time == null) {
                            return;
                        }

                        // Time task has been cancelled
                        if (mAutoTimeTask == null || mAutoTimeTask.isCancelled()) {
                            return;
                        }

                        // Seconds must fit in a 32-bit int
                        if (time / 1000 < Integer.MAX_VALUE) {
                            // Stored even when no change is needed, so calls within the next 5 s
                            // skip fetching.
                            mSyncTimeInMillis.set(time);

                            // Time has not changed
                            if (Math.abs(System.currentTimeMillis() - time) < 1000) {
                                return;
                            }

                            if (android.os.Process.myUid() == android.os.Process.SYSTEM_UID) {
                                AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                                am.setTime(time);
                            } else {
                                // The hardware RTC is written first. Calendar months are 0-based,
                                // so one is added before passing the month.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(time);
                                PeripheralManager.getInstance().setRtc(
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH) + 1,
                                        calendar.get(Calendar.DAY_OF_MONTH),
                                        calendar.get(Calendar.HOUR_OF_DAY),
                                        calendar.get(Calendar.MINUTE),
                                        calendar.get(Calendar.SECOND));

                                // Time task has been cancelled
                                if (mAutoTimeTask == null || mAutoTimeTask.isCancelled()) {
                                    return;
                                }

                                // This process is not the system uid, so setCurrentTimeMillis
                                // takes its root or shell route and sends the time-changed
                                // broadcasts.
                                setCurrentTimeMillis(appContext, time);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including an interrupt from cancel(true), ends the task
                        // with only a log line.
                        Log.e(TAG, "Failed to sync rtc time");
                    }
                }
            });
            // Releases the task now that mAutoTimeTask holds its Future.
            assigned.countDown();

            service.shutdown();
        }
    }

    /**
     * Interrupts a running sync and clears both shared fields, so the next startAutoTime fetches
     * at once.
     */
    public void cancelAutoTime() {
        if (mAutoTimeTask != null && !mAutoTimeTask.isDone()) {
            mAutoTimeTask.cancel(true);
        }
        mAutoTimeTask = null;
        mSyncTimeInMillis.set(0);
    }

    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours and fits in an int.
     */
    private final static int SYNC_TIME_INTERVAL = 4 * 60 * 60 * 1000;

    public void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_SYNC_RTC);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on every call,
        // so calling again replaces the existing alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Before KitKat the repeat is set with setRepeating; from KitKat the inexact form lets the
        // system shift deliveries around the four-hour interval.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SYNC_TIME_INTERVAL, SYNC_TIME_INTERVAL, pi);
        } else {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SYNC_TIME_INTERVAL, SYNC_TIME_INTERVAL, pi);
        }
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(ACTION_SYNC_RTC);
        // Rebuilt with the same action and request code so it matches the PendingIntent that
        // setAlarm scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

}
