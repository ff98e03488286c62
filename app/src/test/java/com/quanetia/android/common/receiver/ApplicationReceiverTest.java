/*
 * Covers the actions the app broadcasts to itself. Redundant folders are set aside at once and
 * deleted later by EliminatorService, and a running eliminator can be stopped. SYNC_TIME hands
 * server seconds to SyncTimeService as milliseconds. RESTART_APP with setAsDefaultHome shows a
 * toast, sends EXIT_APP and starts a home intent. Before each test the main looper is idled and
 * the services and activities started by the app's start are cleared, so each getNextStarted call
 * returns only what that test caused.
 */
package com.quanetia.android.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.quanetia.android.common.R;
import com.quanetia.android.common.service.EliminatorService;
import com.quanetia.android.common.service.SyncTimeService;
import com.quanetia.android.gui.util.RedundantDataEliminator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The application-wide actions the app broadcasts to itself (com.quanetia.android.core.action.*).
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void forgetWhatTheStartStarted() {
        // The idle lets the start's pending work run first, so the clears below remove its starts
        // and nothing from the start arrives later.
        shadowOf(Looper.getMainLooper()).idle();
        shadowApp.clearStartedServices();
        shadowApp.clearNextStartedActivities();
    }

    @Test
    public void redundantFolderIsSetAsideAndDeletedByTheEliminator() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "zkbioid/user_photo");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "1_card.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }

        // eliminateSync moves the folder's files aside straight away; deleting them is left to the
        // service started afterwards.
        RedundantDataEliminator.eliminateSync(app, folder.getAbsolutePath());
        String[] setAside = RedundantDataEliminator.getRedundantFilePath(app);
        assertEquals(1, setAside.length);
        // the live folder is empty at once, its old files wait in the set-aside folder
        assertEquals(0, folder.list().length);
        assertTrue(new File(setAside[0], "1_card.jpg").exists());

        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(EliminatorService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so its effects can be checked
        // right after.
        Robolectric.buildIntentService(EliminatorService.class, started).create().handleIntent();

        // The set-aside copy is deleted, the live folder stays in place, and no set-aside path
        // remains recorded.
        assertFalse(new File(setAside[0]).exists());
        assertTrue(folder.isDirectory());
        assertNull(RedundantDataEliminator.getRedundantFilePath(app));
    }

    @Test
    public void terminateStopsTheRunningEliminator() {
        // Eliminating by entity name and ids also starts EliminatorService, which gives terminate
        // something to stop.
        RedundantDataEliminator.eliminate(app, "UserProfile", new String[]{"1"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EliminatorService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        RedundantDataEliminator.terminate(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadowApp.getNextStoppedService();
        assertNotNull("eliminator not stopped", stopped);
        assertEquals(EliminatorService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void syncTimeHandsTheServerSecondsOnAsMilliseconds() {
        // The extra is a long because 1700000000 seconds times 1000 gives 1700000000000 ms, which
        // does not fit in an int.
        app.sendBroadcast(new Intent("com.quanetia.android.core.action.SYNC_TIME").putExtra("timestamp", 1700000000L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(SyncTimeService.class.getName(), started.getComponent().getClassName());
        assertEquals(1700000000000L, started.getLongExtra("timestamp", -1));

        // without a timestamp nothing is set
        app.sendBroadcast(new Intent("com.quanetia.android.core.action.SYNC_TIME"));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a timestamp no service is started, so nothing is queued.
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void restartAsHomeAppClosesTheScreensAndGoesHome() throws Exception {
        // Counts down when the EXIT_APP broadcast arrives; the assertion after the loop waits on
        // it.
        final CountDownLatch exit = new CountDownLatch(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exit.countDown();
            }
        }, new IntentFilter("com.quanetia.android.app.action.EXIT_APP"));

        app.sendBroadcast(new Intent("com.quanetia.android.core.action.RESTART_APP").putExtra("setAsDefaultHome", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.zkbioid_set_as_home_app), ShadowToast.getTextOfLatestToast());

        Intent home = null;
        // The home intent can arrive after the first idle, so the loop idles and polls up to 50
        // times, 100 ms apart, which is about five seconds in all.
        for (int i = 0; i < 50 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowApp.getNextStartedActivity();
            if (home == null) {
                Thread.sleep(100);
            }
        }
        // The exit broadcast must have arrived as well; a home start without closing the screens
        // would fail here.
        assertTrue(exit.await(1, TimeUnit.SECONDS));
        assertNotNull(home);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
