/*
 * Abstract receiver that turns the close-system-dialogs broadcast into home key and recent apps
 * callbacks for subclasses. Callers pair register with unregister.
 */
package com.quanetia.android.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class HomeReceiver extends BroadcastReceiver {
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason extra is ignored, as is any reason other than home key
            // or recent apps.
            if (reason == null) {
                return;
            }
            if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                onHomeKeyPressed();
            }else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
                onRecentAppsKeyPressed();
            }
        }
    }

    public void register(Context context){
        // Listens only for ACTION_CLOSE_SYSTEM_DIALOGS; onReceive also checks the action.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister(Context context) {
        // Must follow register; Android's unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        context.unregisterReceiver(this);
    }

    public abstract void onHomeKeyPressed();
    public abstract void onRecentAppsKeyPressed();
}
