/*
 * Robolectric tests that store power-on and power-off alarms in shared preferences, call
 * ScheduledPowerOnOffManager.set and read back the broadcasts it sends. One receiver listens for
 * both outgoing actions, so the list keeps them in send order. The expected power-on moment is
 * recomputed from the current clock in the same way: the next matching weekday at the stored time,
 * pushed a week on when that moment is not in the future.
 */
package com.quanetia.android.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quanetia.android.common.config.DeviceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored power-on/power-off times are handed to the board's power controller as the next
 * moments they fall on (what the core service does once the peripheral is open).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledPowerOnOffTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order by the receiver registered in listen(), and asserted by index.
     */
    private final List<Intent> sent = new ArrayList<>();

    @Before
    public void listen() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        };
        // One receiver registered under two filters, so both actions land in the same list in the
        // order they are sent.
        app.registerReceiver(receiver, new IntentFilter("com.giktech.timeupdown"));
        app.registerReceiver(receiver, new IntentFilter("com.ubox.auto_power_shut"));
        // Scheduling is switched on for every test; only the stored alarms differ between them.
        DeviceConfig.getDefault().enableScheduledPowerOnOff(app, true);
    }

    /**
     * commit() writes synchronously, so the manager reads the new alarms on the very next call.
     */
    private void storeAlarms(String alarms) {
        app.getSharedPreferences("alarms", Context.MODE_PRIVATE).edit()
                .putString("scheduled_power_on_off", alarms).commit();
    }

    @Test
    public void powerOnGoesToTheNextWednesdayAndPowerOffIsSwitchedOff() {
        // power on 07:30 on Wednesdays (bit 2), power off disabled
        storeAlarms("true,7,30,4;false,22,0,31");

        ScheduledPowerOnOffManager.set(app, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Two broadcasts in this order: the auto_power_shut intent with effective false for the
        // disabled power-off, then the timeupdown intent with both times.
        assertEquals(2, sent.size());
        assertEquals("com.ubox.auto_power_shut", sent.get(0).getAction());
        assertFalse(sent.get(0).getBooleanExtra("effective", true));
        Intent times = sent.get(1);
        LocalDateTime now = LocalDateTime.now();
        // If today is Wednesday and now is 08:00, nextOrSame gives today at 07:30, which is not
        // after now, so the expected date moves to next Wednesday; at 07:00 today's date is kept.
        LocalDateTime next = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY))
                .withHour(7).withMinute(30).withSecond(0).withNano(0);
        if (!next.isAfter(now)) {
            next = next.plusWeeks(1);
        }
        assertArrayEquals(new int[]{next.getYear(), next.getMonthValue(), next.getDayOfMonth(), 7, 30},
                times.getIntArrayExtra("timeon"));
        // The disabled power-off time is sent as the fixed array 1970, 12, 1, 0, 0.
        assertArrayEquals(new int[]{1970, 12, 1, 0, 0}, times.getIntArrayExtra("timeoff"));
        assertTrue(times.getBooleanExtra("enable", false));
    }

    @Test
    public void nothingIsSentWhenBothTimesAreOff() {
        // With both entries disabled the manager sends neither broadcast, not even the
        // auto_power_shut one.
        storeAlarms("false,7,30,31;false,22,0,31");

        ScheduledPowerOnOffManager.set(app, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sent.isEmpty());
    }
}
