/*
 * Robolectric tests that start each shell with the core service bound and inspect its fragments.
 * The manifest's launch entry must be the shell that adds a workbench fragment with a built view.
 * The tabbed shell must open a three-page pager on page 1 and leave no operator logged in.
 */
package com.quanetia.android.app.bioid;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.quanetia.android.app.bioid.activity.BottomTabMainActivity;
import com.quanetia.android.app.bioid.activity.ElvesMainActivity;
import com.quanetia.android.common.config.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The two shells: the launcher shell that hosts the workbench, and the tabbed shell reached by an
 * explicit intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellsTest extends RoutedAppTest {

    @Test
    public void launcherShellHostsTheWorkbench() {
        // The shells bind the core service while starting, so its binder has to be registered
        // before setup.
        bindCoreService();
        // The launch intent comes from the manifest, so this asserts which activity is the
        // launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ElvesMainActivity.class.getName(), launch.getComponent().getClassName());
        ElvesMainActivity activity = Robolectric.buildActivity(ElvesMainActivity.class, launch).setup().get();

        Fragment workbench = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertNotNull(workbench);
        assertTrue(workbench.isAdded());
        assertNotNull(workbench.getView());
    }

    @Test
    public void tabbedShellOpensOnTheWorkbenchAndLogsOut() {
        bindCoreService();
        // Operator type 2 is logged in first, so the -1 read at the end proves that opening the
        // shell logged out.
        SettingManager.getDefault().setLoginOperatorType(context, 2);
        BottomTabMainActivity activity = Robolectric.buildActivity(BottomTabMainActivity.class,
                new Intent(context, BottomTabMainActivity.class)).setup().get();

        ViewPager pages = activity.findViewById(R.id.viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // Item 1, the middle of the three pages, is the page shown first.
        assertEquals(1, pages.getCurrentItem());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        // The startup page is the workbench: whoever was logged in is logged out through the
        // accounts module's provider.
        assertEquals(-1, SettingManager.getDefault().getLoginOperatorType(context));
    }
}
