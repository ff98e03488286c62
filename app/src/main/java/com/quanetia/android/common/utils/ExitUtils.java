/*
 * Shuts the app down. It shows a non-cancelable progress dialog, then on a worker thread
 * broadcasts an exit action and runs AppTermination. It waits about three seconds at most for
 * three named services to stop, then kills its own process. A 15-second Timer is the fallback: it
 * dismisses the dialog and calls System.exit(1) if the worker has not cancelled it first.
 */
package com.quanetia.android.common.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.quanetia.android.common.R;
import com.quanetia.android.common.base.AppTermination;
import com.quanetia.android.common.base.ZKBioIdService;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ExitUtils {

    private ExitUtils() {
    }

    public static void exitApp(final Context context, int messageRes) {
        // The dialog is built on the application context, so it needs the system-level window type
        // set below to be shown outside any activity.
        final ProgressDialog progressDialog = new ProgressDialog(
                context.getApplicationContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        progressDialog.setMessage(context.getString(messageRes));
        progressDialog.setCancelable(false);
        // The window type is chosen by API level: TYPE_TOAST from M onward, TYPE_SYSTEM_ALERT
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        progressDialog.show();

        final Timer timer = new Timer();
        final TimerTask exitTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.exit(1);
            }
        };
        // The fallback fires after 15000 ms only if the worker has not cancelled it by then.
        timer.schedule(exitTask, 15000);

        ThreadFactory.startNewThread("ExitApp", new Runnable() {
            @Override
            public void run() {
                Context appContext = AppUtils.getApplicationContext();
                // Caps the service wait at 30 polls of 100 ms, about 3 seconds.
                int maxWaitTimes = 30;

                try {
                    appContext.sendBroadcast(new Intent("com.quanetia.android.core.action.EXIT_APP"));
                    AppTermination.complete(appContext, true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Running in finally means the wait, the dialog cleanup and the kill still
                    // happen if the broadcast or AppTermination throws.
                    while (ZKBioIdService.isServiceRunning(CoreService.class.getName())
                            || ZKBioIdService.isServiceRunning("com.quanetia.android.module.communication.CommunicationService")
                            || ZKBioIdService.isServiceRunning("com.quanetia.android.module.nanohttpd.NanoHttpdService")) {
                        ThreadHelper.sleep(100);

                        // The counter is decremented before the test, so the loop breaks after its
                        // thirtieth sleep even while a service is still running.
                        if (--maxWaitTimes <= 0) {
                            break;
                        }
                    }
                    // Cancels the fallback so System.exit cannot race with the process kill below.
                    if (exitTask != null) {
                        exitTask.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }

                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

}
