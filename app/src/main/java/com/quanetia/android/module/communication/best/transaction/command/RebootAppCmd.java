/*
 * Handles a remote restart request by broadcasting a restart action from the command's context and
 * reporting success at once, leaving the restart itself to whatever receives that broadcast.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.util.AppUtils;

public class RebootAppCmd extends Command<Void, Void> {

    private void restartApp(final Context context) {
        Intent intent = AppUtils.createLauncherActivityIntent(context, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0x9507, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(restartIntent);
        alarmManager.set(AlarmManager.RTC, SystemClock.elapsedRealtime() + 2000, restartIntent);
        System.exit(0);
    }

    /**
     * No arguments are read from the request.
     */
    @Override
    public Void parseArgs(GenericMessageBody request) throws ProtocolException {
        return null;
    }

    @Override
    public Result exec(Void args) throws ProtocolException {
        Context context = getContext();
        // sendBroadcast returns without waiting for receivers, so SUCCEEDED only means the action
        // was sent, not that the app has restarted.
        Intent intent = new Intent("com.quanetia.android.core.action.RESTART_APP");
        context.sendBroadcast(intent);
        return Result.SUCCEEDED;
    }
}
