/*
 * Drives the advertisement settings screen under Robolectric and checks what each action writes
 * through SettingManager. Each test initializes the app and sets operator type 2, builds
 * AdvertiseSettingsActivity, acts on its views and reads the stored values back. The time-window
 * test also follows the Intent to AdvertiseTimePeriodActivity, saves there, and hands RESULT_OK
 * back to the settings screen so its row redraws.
 */
package com.quanetia.android.module.advertise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TimePicker;

import com.quanetia.android.common.base.AppInitialization;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.advertise.activity.AdvertiseSettingsActivity;
import com.quanetia.android.module.advertise.activity.AdvertiseTimePeriodActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The advertisement settings the standby screen plays by: switches stored at once, and the daily
 * time window picked on its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseSettingsTest {

    /**
     * Robolectric's application for the running test; setUp and tearDown both pass it to
     * AppInitialization.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Initialization comes first in each test and is paired with the cleanup in tearDown, so
        // stored settings start over for every test.
        AppInitialization.initialize(app, app.getPackageName());
        // an administrator is logged in
        SettingManager.getDefault().setLoginOperatorType(app, 2);
    }

    @After
    public void tearDown() {
        AppInitialization.cleanup(app);
    }

    @Test
    public void switchingAdvertisingOffIsStoredAndLocksItsRows() {
        AdvertiseSettingsActivity settings = Robolectric.buildActivity(AdvertiseSettingsActivity.class).setup().get();
        ArrowRowView timePeriod = settings.findViewById(R.id.time_period);
        assertTrue(timePeriod.isEnabled());

        // The click goes to the inner root view of the switch row; the row id is only used to find
        // it.
        settings.findViewById(R.id.advertise_enabled).findViewById(R.id.root).performClick();

        // The default passed here is true, so the test passes only if false was actually written.
        assertFalse(SettingManager.getDefault().getProperty(app, "pref_key_advertisement_enabled", true));
        assertFalse(timePeriod.isEnabled());
    }

    @Test
    public void pickedTimeWindowIsStoredAndShown() {
        AdvertiseSettingsActivity settings = Robolectric.buildActivity(AdvertiseSettingsActivity.class).setup().get();
        ArrowRowView timePeriod = settings.findViewById(R.id.time_period);
        // Before any pick the row shows the whole day, 00:00 to 23:59.
        assertEquals("00:00 - 23:59", timePeriod.getValue());

        timePeriod.performClick();
        // Runs any work the click posted to the main looper before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(AdvertiseTimePeriodActivity.class.getName(), pick.getComponent().getClassName());

        AdvertiseTimePeriodActivity picker = Robolectric.buildActivity(AdvertiseTimePeriodActivity.class, pick).setup().get();
        TimePicker start = picker.findViewById(R.id.tp_start);
        TimePicker end = picker.findViewById(R.id.tp_end);
        start.setCurrentHour(8);
        start.setCurrentMinute(30);
        end.setCurrentHour(18);
        end.setCurrentMinute(0);
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);

        // Times are stored as minutes since midnight: 08:30 is 8*60+30 = 510 and 18:00 is 18*60 =
        // 1080.
        assertArrayEquals(new int[] {8 * 60 + 30, 18 * 60}, SettingManager.getDefault().getAdvertiseTimePeriod(app));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Robolectric does not route the picker's result back on its own, so it is delivered by
        // hand with the Intent the settings screen started.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The stored 510 and 1080 minutes come back as zero-padded hours and minutes.
        assertEquals("08:30 - 18:00", timePeriod.getValue());
    }
}
