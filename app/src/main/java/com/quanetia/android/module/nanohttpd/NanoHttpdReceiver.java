/*
 * Turns four broadcast actions into startService calls on NanoHttpdService. An event-type extra
 * tells the service to stop itself or reboot its server; plain starts carry no extra and only
 * create the service if it is not running.
 */
package com.quanetia.android.module.nanohttpd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NanoHttpdReceiver extends BroadcastReceiver {

    public static final String ACTION_START_SERVICE = "com.quanetia.android.module.nanohttpd.action.START_SERVICE";
    public static final String ACTION_STOP_SERVICE = "com.quanetia.android.module.nanohttpd.action.STOP_SERVICE";
    public static final String ACTION_SERVICE_TERMINATED = "com.quanetia.android.module.nanohttpd.action.SERVICE_TERMINATED";

    public static final String ACTION_SERVER_INFO_CHANGED = "com.quanetia.android.communication.action.SERVER_CONFIG_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions match regardless of case, and a null action matches no branch.
        if (ACTION_START_SERVICE.equalsIgnoreCase(action)) {
            context.startService(new Intent(context, NanoHttpdService.class));
        }

        if (ACTION_STOP_SERVICE.equalsIgnoreCase(action)) {
            Intent intent2 = new Intent(context, NanoHttpdService.class);
            intent2.putExtra(NanoHttpdService.EXTRA_EVENT_TYPE, NanoHttpdService.EVENT_STOP_SELF);
            context.startService(intent2);
        }

        if (ACTION_SERVICE_TERMINATED.equalsIgnoreCase(action)) {
            // The service sends this when it is destroyed without a stop request, so this branch
            // starts it again.
            context.startService(new Intent(context, NanoHttpdService.class));
        }

        // Sent when server settings change; the service rereads them and then reboots or stops the
        // server.
        if (ACTION_SERVER_INFO_CHANGED.equalsIgnoreCase(action)) {
            Intent intent2 = new Intent(context, NanoHttpdService.class);
            intent2.putExtra(NanoHttpdService.EXTRA_EVENT_TYPE, NanoHttpdService.EVENT_REBOOT_SERVER);
            context.startService(intent2);
        }
    }
}
