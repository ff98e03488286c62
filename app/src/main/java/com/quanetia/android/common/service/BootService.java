/*
 * Runs on the IntentService worker thread and starts the main activity through AppUtils when
 * BootManager does not report the app as booted. A static flag, set by markMainActivityLaunched,
 * records whether MainActivity has started.
 */
package com.quanetia.android.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quanetia.android.common.utils.BootManager;
import com.quanetia.android.util.AppUtils;

/**
 * Launches the main activity unless the app has already booted.
 */
public class BootService extends IntentService {

    /**
     * Volatile so a write from the main thread is seen by the worker thread that runs
     * onHandleIntent.
     */
    private static volatile boolean sMainActivityLaunched;

    public BootService() {
        this(BootService.class.getName());
    }

    public BootService(String name) {
        super(name);
    }

    /**
     * Call it when MainActivity is launched.
     */
    public static void markMainActivityLaunched() {
        sMainActivityLaunched = true;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (BootManager.getInstance().isBooted(this)) {
            return;
        }

        String launcher = AppUtils.getLauncherActivityName(this, getPackageName());
        // By Java precedence this reads as (no activity launched and the launcher is not on top)
        // or main activity not yet marked. So an unmarked flag alone triggers a launch.
        if (!AppUtils.isActivityLaunched(this) && !AppUtils.isTopActivityOfStack(this, launcher)
                || !sMainActivityLaunched) {
            AppUtils.launchMainActivity(this, true);
        }
    }
}
