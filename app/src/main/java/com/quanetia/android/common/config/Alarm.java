package com.quanetia.android.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A time of day that repeats on some days of the week (the scheduled power on/off times). The
 * alarms of one kind are stored together under a name, in the "alarms" preferences file, one alarm
 * as "enabled,hour,minutes,days" and alarms separated by ';'.
 */
public class Alarm {
    private static final String PREF_FILE = "alarms";

    public boolean enabled;
    public int hour;
    public int minutes;
    private DaysOfWeek daysOfWeek = new DaysOfWeek(0);

    public int getHour() {
        return hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public DaysOfWeek getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * @param name          name the alarms are stored under
     * @param defaultAlarms returned when nothing is stored under the name (null for an empty list)
     */
    public static List<Alarm> getAlarms(Context context, String name, List<Alarm> defaultAlarms) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String value = preferences.getString(name, null);
        if (TextUtils.isEmpty(value)) {
            return defaultAlarms != null ? defaultAlarms : new ArrayList<Alarm>();
        }
        List<Alarm> alarms = new ArrayList<>();
        for (String item : value.split(";")) {
            String[] parts = item.split(",");
            if (parts.length != 4) {
                continue;
            }
            Alarm alarm = new Alarm();
            alarm.enabled = Boolean.parseBoolean(parts[0]);
            alarm.hour = Integer.parseInt(parts[1]);
            alarm.minutes = Integer.parseInt(parts[2]);
            alarm.daysOfWeek = new DaysOfWeek(Integer.parseInt(parts[3]));
            alarms.add(alarm);
        }
        return alarms;
    }

    /**
     * Stores the alarms under the name, replacing those stored before.
     */
    public static void setAlarms(Context context, String name, List<Alarm> alarms) {
        StringBuilder value = new StringBuilder();
        for (Alarm alarm : alarms) {
            if (value.length() > 0) {
                value.append(';');
            }
            value.append(alarm.enabled).append(',').append(alarm.hour).append(',')
                    .append(alarm.minutes).append(',').append(alarm.daysOfWeek.mDays);
        }
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString(name, value.toString()).apply();
    }

    /**
     * Forgets every stored alarm.
     */
    public static void reset(Context context) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * The days an alarm repeats on: bit 0 is Monday ... bit 6 is Sunday. No bit set means the alarm
     * does not repeat.
     */
    public static final class DaysOfWeek {
        private final int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        private boolean isSet(int day) {
            return (mDays & (1 << day)) != 0;
        }

        /**
         * @return how many days after the given day the alarm next falls (0 when on that day),
         * or -1 when it does not repeat
         */
        public int calculateDaysToNextAlarm(Calendar current) {
            if (mDays == 0) {
                return -1;
            }
            // Calendar counts Sunday as 1 ... Saturday as 7; here Monday is 0.
            int today = (current.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int dayCount = 0;
            while (dayCount < 7 && !isSet((today + dayCount) % 7)) {
                dayCount++;
            }
            return dayCount;
        }
    }
}
