/*
 * Decides whether the current time lies in a daily light-on window, and schedules repeating
 * broadcasts at the window's start and end. Times are minutes since midnight;
 * isTimeInRange(Context) reads the window from SettingManager, with the start at index 0 and the
 * end at index 1. setAlarm registers ON and OFF broadcasts with request codes 0 and 1, and
 * cancelAlarm rebuilds the same actions and codes so the system matches and cancels those
 * PendingIntents.
 */
package com.quanetia.android.module.workbench.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quanetia.android.common.config.SettingManager;

import java.util.Calendar;
import java.util.Locale;

public class LightManager {
    private LightManager() {

    }

    public static boolean isTimeInRange(Context context) {
        int[] interval = SettingManager.getDefault().getLightTimeInterval(context);
        return isTimeInRange(interval[0], interval[1]);
    }

    /**
     * Windows that cross midnight are unwrapped by adding 1440: for 22:00 to 06:00, start 1320 and
     * end 360 make end 1800, and at 02:00 current 120 becomes 1560, so 480 >= 240 returns true.
     * The end minute counts only at its zeroth second.
     */
    public static boolean isTimeInRange(int startM, int endM) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int currentM = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        if (currentM == endM && calendar.get(Calendar.SECOND) > 0) {
            return false;
        } else {
            if (endM < startM) {
                endM += 1440;
            }

            if (currentM < startM) {
                currentM += 1440;
            }
            return endM - startM >= currentM - startM;
        }
    }

    public static void setAlarm(Context context, int startM, int endM) {
        // An empty window schedules nothing, and any earlier alarms are left as they were.
        if (startM == endM) {
            return;
        }

        int hour = startM / 60;
        int minute = startM % 60;
        long midnightTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // reset time of the day
        c.setTimeInMillis(midnightTime);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Comparing against the current time places the first trigger at the next occurrence,
        // today or tomorrow.
        if (c.getTimeInMillis() < midnightTime) {
            // this time has passed, so increase by one day
            c.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_ON");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From KitKat on, the repeating alarm is inexact either way, so delivery may drift; both
        // branches repeat every 24 hours.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
        } else {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
        }

        hour = endM / 60;
        minute = endM % 60;
        c = Calendar.getInstance();
        // reset time of the day
        c.setTimeInMillis(midnightTime);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // The off alarm fires 45 seconds into the end minute, when isTimeInRange already reports
        // false for that minute.
        c.set(Calendar.SECOND, 45);
        c.set(Calendar.MILLISECOND, 0);

        if (c.getTimeInMillis() < midnightTime) {
            // this time has passed, so increase by one day
            c.add(Calendar.DATE, 1);
        }

        intent = new Intent("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_OFF");
        pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
        } else {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
        }
    }

    /**
     * The intents here must keep the same actions and request codes as setAlarm, or cancel will
     * not match the registered alarms.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_ON");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        intent = new Intent("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_OFF");
        pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
