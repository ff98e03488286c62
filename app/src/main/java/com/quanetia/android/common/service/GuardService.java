/*
 * Keeps a long-lived service running in the foreground; the service also registers itself as a
 * periodic JobScheduler job. start launches it unless a service with its class name is already
 * running. onCreate posts the notification, schedules the job and listens for launch and exit
 * broadcasts. onDestroy starts the service again unless an exit broadcast arrived first, and
 * START_STICKY asks the system to recreate it after it is killed.
 */
package com.quanetia.android.common.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quanetia.android.common.R;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.ListUtils;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GuardService extends JobService {
    public static final String ACTION_LAUNCHER_APP_IF_NEEDED = "com.quanetia.android.core.action.LAUNCH_APP";
    public static final String ACTION_EXIT_APP = "com.quanetia.android.core.action.EXIT_APP";
    /**
     * Job id used both to schedule in onCreate and to cancel in onDestroy, so both calls must see
     * the same value.
     */
    private static int sJobWakeUpId = 1;
    private BroadcastReceiver mReceiver = null;
    private JobScheduler mJobScheduler;
    /**
     * Set by the exit broadcast so that onDestroy skips its self-restart. It is reset once
     * onDestroy has read it.
     */
    private boolean mExitAppRequested = false;

    public GuardService() {
    }

    public static void start(Context context) {
        boolean serviceAlive = isServiceAlive(context, GuardService.class.getName());
        if (serviceAlive)
            return;
        Intent intent = new Intent();
        intent.setAction("com.quanetia.android.core.action.GUARD_SERVICE");
        intent.setClassName(context, GuardService.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    /**
     * Scans at most 100 running services and compares full class names. An empty or null list
     * means the service is not running.
     */
    public static boolean isServiceAlive(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(100);
        if(ListUtils.isEmpty(serviceInfos)){
            return false;
        }

        int size = serviceInfos.size();
        boolean isServiceRunning = false;
        for (int i =0;i < size;i++){
            if (serviceInfos.get(i).service.getClassName().equals(serviceName)){
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, GuardService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.core_notify_guard_service_title))
                .setContentText(getString(R.string.core_notify_guard_service_content))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.core_ic_stat_guard)
                .build();

        int NOTIFICATION_ID = 6000;
        // Running in the foreground with a notification makes the system less likely to kill the
        // service.
        startForeground(NOTIFICATION_ID, notification);

        JobInfo.Builder builder = new JobInfo.Builder(GuardService.sJobWakeUpId,
                new ComponentName(this, GuardService.class));
        // JobScheduler enforces a minimum period on newer platform versions, so the real interval
        // may be longer than one minute.
        builder.setPeriodic(1000 * 60);//At least 60s
        mJobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mJobScheduler.schedule(builder.build());

        // Registered once per instance. onDestroy unregisters it and clears the field, so a
        // recreated instance registers again.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (ACTION_LAUNCHER_APP_IF_NEEDED.equalsIgnoreCase(action)) {
                        // The launch action restarts the app through AppUtils. The exit action
                        // only sets the flag; the service is not stopped here.
                        AppUtils.restartApp(context);
                    } else if (ACTION_EXIT_APP.equalsIgnoreCase(action)) {
                        mExitAppRequested = true;
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_LAUNCHER_APP_IF_NEEDED);
            intentFilter.addAction(ACTION_EXIT_APP);
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Returning true tells JobScheduler that the job's work is still in progress until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks JobScheduler not to retry a run that was stopped early.
        return false;
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mJobScheduler != null) {
            mJobScheduler.cancel(sJobWakeUpId);
        }

        stopForeground(true);
        // The restart happens after the receiver and the job are torn down, so the new instance's
        // onCreate sets them up again.
        if (!mExitAppRequested) {
            startService(new Intent(this, this.getClass()));
        }
        mExitAppRequested = false;
        super.onDestroy();
    }

}
