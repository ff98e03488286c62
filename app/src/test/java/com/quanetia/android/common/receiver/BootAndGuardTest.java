/*
 * Robolectric tests that fire the boot broadcast and run the guard service through its lifecycle,
 * then check what the shadow application recorded as started services and activities. Both tests
 * pop intents from those recorded queues in start order, so each test begins with the queues
 * emptied. The boot test runs the boot intent service by hand, because the shadow only records the
 * start. The guard test destroys the service twice, once before and once after the exit broadcast,
 * and compares what each destroy starts.
 */
package com.quanetia.android.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.BootService;
import com.quanetia.android.common.service.GuardService;
import com.quanetia.android.common.service.NavBarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * After the device boots the app brings up its launcher screen; the guard service keeps itself
 * running until the app asks it to let go.
 */
@RunWith(RobolectricTestRunner.class)
public class BootAndGuardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void forgetWhatTheStartStarted() {
        // Running the main looper first lets anything posted during application start-up record
        // its starts now, so clearing drops them instead of leaving them ahead of the test's own
        // intents.
        shadowOf(Looper.getMainLooper()).idle();
        shadowApp.clearStartedServices();
        shadowApp.clearNextStartedActivities();
    }

    @Test
    public void bootCompletedLaunchesTheLauncherScreen() {
        // The auto-boot setting is switched on before the broadcast, and the test expects the boot
        // broadcast to start both services with it on.
        DeviceConfig.getDefault().enableAutoBootApplication(app, true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService pops in start order, so the navigation bar service must have been
        // started before the boot service for both assertions to pass.
        Intent navBar = shadowApp.getNextStartedService();
        assertEquals(NavBarService.class.getName(), navBar.getComponent().getClassName());
        Intent boot = shadowApp.getNextStartedService();
        assertEquals(BootService.class.getName(), boot.getComponent().getClassName());

        // The shadow only records the boot service's start; building it with that same intent and
        // calling handleIntent runs its work synchronously here, which is where the launcher
        // activity start is expected to come from.
        Robolectric.buildIntentService(BootService.class, boot).create().handleIntent();

        Intent launched = shadowApp.getNextStartedActivity();
        assertNotNull(launched);
        assertEquals("com.quanetia.android.app.bioid.activity.ElvesMainActivity",
                launched.getComponent().getClassName());
    }

    @Test
    public void guardServiceRestartsItselfUntilTheAppExits() {
        GuardService.start(app);
        Intent start = shadowApp.getNextStartedService();
        assertEquals("com.quanetia.android.core.action.GUARD_SERVICE", start.getAction());

        // killed while the app runs: it starts itself again
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class, start).create();
        // No exit broadcast has been sent yet, so destroying the guard is expected to queue a
        // fresh start of the guard service.
        guard.destroy();
        Intent restart = shadowApp.getNextStartedService();
        assertEquals(GuardService.class.getName(), restart.getComponent().getClassName());

        // the app exits: the guard lets itself go
        guard = Robolectric.buildService(GuardService.class, start).create();
        // The exit broadcast only reaches the guard's receiver when the main looper runs, so the
        // idle must come before destroy or the guard would restart as in the first half.
        app.sendBroadcast(new Intent(GuardService.ACTION_EXIT_APP));
        shadowOf(Looper.getMainLooper()).idle();
        guard.destroy();
        // An empty queue (null) is how the test sees that no restart was asked for.
        assertNull(shadowApp.getNextStartedService());
    }
}
