/*
 * Robolectric tests of the admin menu that the router opens for a logged-in operator type. The
 * helpers lay out the menu's RecyclerView so every row has a view holder, then read row titles or
 * click a row by its title. The tests cover row order, rows dropped without the edit privilege,
 * rows tied to device switches, routing from a row, and the confirmed exit that kills the process.
 */
package com.quanetia.android.app.bioid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.app.bioid.activity.SettingsActivity;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.router.RouterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The admin menu the workbench opens after an operator logs in, and the shells.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminShellTest extends RoutedAppTest {

    /**
     * Stores the operator type as the logged-in one before routing, so the menu is built for it.
     * The router's started intent is popped, checked to target SettingsActivity, and used to build
     * a visible activity.
     */
    private SettingsActivity openAdminMenu(int operatorType) {
        SettingManager.getDefault().setLoginOperatorType(context, operatorType);
        RouterManager.getInstance().goPage("/admin/activity_main");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView menu(SettingsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // An exact 480 by 4000 pixel layout gives the list room to bind every row. Without it,
        // findViewHolderForAdapterPosition would return null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Titles of the menu rows, section rows as "-". */
    private static List<String> titles(SettingsActivity activity) {
        RecyclerView list = menu(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows without a title view are section rows and are recorded as "-".
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    private static void click(SettingsActivity activity, String title) {
        RecyclerView list = menu(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView view = row.findViewById(R.id.title);
            // Clicks only the first row whose title matches exactly. If no row matches, the helper
            // fails naming the missing title.
            if (view != null && title.equals(view.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void adminMenuEndsWithUpgradeAboutAndExit() {
        List<String> titles = titles(openAdminMenu(2));
        // Operator type 2 gets the full menu: verification data first, exit last, and upgrade
        // somewhere in between.
        assertEquals(context.getString(R.string.zkbioid_verification_data), titles.get(0));
        assertEquals(context.getString(R.string.zkbioid_exit_app), titles.get(titles.size() - 1));
        assertTrue(titles.contains(context.getString(R.string.zkbioid_upgrade_app)));
    }

    @Test
    public void withoutTheEditPrivilegeUpgradeAndExitAreLeftOut() {
        // Operator type -1 lacks the edit privilege. Its menu ends with a section row followed by
        // About, and neither upgrade nor exit appears.
        List<String> titles = titles(openAdminMenu(-1));
        assertEquals(context.getString(R.string.zkbioid_about_us), titles.get(titles.size() - 1));
        assertEquals("-", titles.get(titles.size() - 2));
        assertFalse(titles.contains(context.getString(R.string.zkbioid_upgrade_app)));
        assertFalse(titles.contains(context.getString(R.string.zkbioid_exit_app)));
    }

    @Test
    public void rowsFollowTheDeviceSwitchesAndTheAppFeatures() {
        // Each openAdminMenu builds a fresh activity, so the switch values set just before it
        // apply. The advertisement row appears only while its switch is on.
        DeviceConfig.getDefault().enableAdvertisement(context, false);
        assertFalse(titles(openAdminMenu(2)).contains(context.getString(R.string.zkbioid_advertisement)));

        DeviceConfig.getDefault().enableAdvertisement(context, true);
        DeviceConfig.getDefault().enableFaceIdentification(context, true);
        DeviceConfig.getDefault().enableFingerprintIdentification(context, true);
        List<String> titles = titles(openAdminMenu(2));
        assertTrue(titles.contains(context.getString(R.string.zkbioid_advertisement)));
        // Personnel also needs face or fingerprint identification among the app's features, which
        // only a signed feature configuration grants; none is installed here.
        assertFalse(titles.contains(context.getString(R.string.zkbioid_user_management)));
    }

    @Test
    public void menuRowOpensItsRoute() {
        SettingsActivity activity = openAdminMenu(2);
        click(activity, context.getString(R.string.zkbioid_verification_mode));
        // Pops the intent that the row click started. The intent started while opening the menu
        // was already consumed inside openAdminMenu.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.quanetia.android.module.settings.activity.parameter.SettingsVerificationModeActivity",
                next.getComponent().getClassName());
    }

    @Test
    public void exitAppAsksThenStopsTheApp() throws Exception {
        SettingsActivity activity = openAdminMenu(2);
        click(activity, context.getString(R.string.zkbioid_exit_app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Exit first asks in a dialog; the positive button confirms it.
        dialog.findViewById(com.quanetia.android.gui.R.id.btn_positive).performClick();

        // The menu finishes right away, before the exit thread's work is done.
        assertTrue(activity.isFinishing());
        // The exit runs on its own thread and ends by closing its progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Finds the exit thread by name. If more than one thread matches, the last one found is
        // kept.
        Thread exit = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().contains("ExitApp")) {
                exit = thread;
            }
        }
        // Waits up to 150 rounds of 100 ms, about 15 seconds, and idles the main looper each
        // round. This lets main-thread posts from the exit thread, such as dismissing the progress
        // dialog, run while it works.
        for (int i = 0; i < 150 && exit != null && exit.isAlive(); i++) {
            exit.join(100);
            ShadowLooper.idleMainLooper();
        }
        // A final idle runs anything the thread posted just before it ended.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        boolean sent = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The |= keeps sent true once any broadcast carries the exit action.
            sent |= "com.quanetia.android.core.action.EXIT_APP".equals(intent.getAction());
        }
        assertTrue(sent);
    }
}
