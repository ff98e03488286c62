/*
 * Drives the upgrade screen under Robolectric. Each test opens the screen through its ARouter
 * path, then either returns an APK as the result of the file chooser that the USB-disk button
 * starts, or presses the network button. It then checks the next started activity or the latest
 * toast. setUp initializes the application and sets the operator type before any screen opens, and
 * tearDown calls the matching cleanup. Where the screen's work may finish later, the test drains
 * the main looper in a polling loop with a five-second deadline.
 */
package com.quanetia.android.module.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.common.base.AppInitialization;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.module.upgrade.activity.UpgradeManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The upgrade screen (/upgrade/activity_main): an APK picked from the USB disk goes to the
 * installer; the network check asks the app store.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagementTest {

    /**
     * The test expects this action on the intent that starts the installer; while polling, intents
     * with other actions are skipped.
     */
    private static final String ACTION_INSTALL_APP = "com.quanetia.android.app.installer.action.INSTALL_APP";

    /**
     * Gives each test its own directory for the copied fixtures and the empty readme.apk; JUnit
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every screen is built on an initialized application; tearDown
        // undoes it with AppInitialization.cleanup.
        AppInitialization.initialize(app, app.getPackageName());
        // an administrator is logged in
        SettingManager.getDefault().setLoginOperatorType(app, 2);
    }

    @After
    public void tearDown() {
        AppInitialization.cleanup(app);
    }

    /**
     * Navigates by route rather than by class, so the route registration is exercised too.
     * Robolectric records the start instead of launching it. That intent is read back, asserted to
     * target UpgradeManagementActivity, and used to build the activity through its lifecycle with
     * setup().
     */
    private UpgradeManagementActivity openScreen() {
        ARouter.getInstance().build("/upgrade/activity_main").navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeManagementActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeManagementActivity.class, intent).setup().get();
    }

    /**
     * Copies the classpath resource /upgrade/<name> into the temporary folder, because the screen
     * receives a file Uri and needs a real file. If the resource is missing, in is null and
     * Files.copy throws.
     */
    private File fixture(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (InputStream in = getClass().getResourceAsStream("/upgrade/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Picks apk in the file chooser the screen opened for the USB disk. */
    private void pickFromUdisk(UpgradeManagementActivity activity, File apk) {
        activity.findViewById(R.id.udisk_update).performClick();
        // lets the click debouncer take clicks again
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the chooser intent off the queue here also keeps later checks of
        // getNextStartedActivity from seeing it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quanetia.android.common.action.GET_CONTENT", chooser.getAction());
        assertArrayEquals(new String[] {"apk"}, chooser.getStringArrayExtra("ext_filter"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(apk)));
    }

    @Test
    public void newerApkFromUdiskGoesToTheInstaller() throws Exception {
        UpgradeManagementActivity activity = openScreen();
        File apk = fixture("bioid-9.9.9.apk");
        pickFromUdisk(activity, apk);

        // The install intent may only appear after work off the main thread. So the loop drains
        // the looper and checks the next started activity every 20 ms, until an INSTALL_APP intent
        // turns up or five seconds pass; other intents are discarded.
        Intent install = null;
        long deadline = System.currentTimeMillis() + 5000;
        while (install == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && ACTION_INSTALL_APP.equals(next.getAction())) {
                install = next;
            } else {
                Thread.sleep(20);
            }
        }
        assertNotNull("installer started", install);
        // The installer is given the absolute file path in the apkPath extra, not the Uri.
        assertEquals(apk.getAbsolutePath(), install.getStringExtra("apkPath"));
    }

    @Test
    public void apkOfAnotherAppOrNoApkIsRefused() throws Exception {
        UpgradeManagementActivity activity = openScreen();

        // Each refusal is checked right after its own pick, because toastShows only looks at the
        // latest toast, and a later toast would hide this one.
        pickFromUdisk(activity, fixture("other-app.apk"));
        assertToast(activity.getString(R.string.upgrade_error_inconsistent_package_name));

        // An empty file with an apk name passes the extension filter but holds no APK content.
        File notApk = folder.newFile("readme.apk");
        pickFromUdisk(activity, notApk);
        assertToast(activity.getString(R.string.upgrade_error_invalid_apk_file));

        // After both refusals nothing else may have started; pickFromUdisk already removed both
        // chooser intents from the queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkCheckTellsThereIsNoUpdate() throws Exception {
        UpgradeManagementActivity activity = openScreen();
        activity.findViewById(R.id.network_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String expected = activity.getString(R.string.upgrade_message_no_update);
        // The no-update toast can only appear after the remote answer. So the looper is drained
        // every 20 ms for up to five seconds; the final assertToast then fails with the expected
        // text in its message.
        long deadline = System.currentTimeMillis() + 5000;
        while (!toastShows(expected) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertToast(expected);
    }

    private static void assertToast(String text) {
        assertTrue("toast \"" + text + "\"", toastShows(text));
    }

    /**
     * Only the most recent toast is examined, and a toast whose getView() is null counts as not
     * showing the text.
     */
    private static boolean toastShows(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() != null && containsText(toast.getView(), text);
    }

    /**
     * Depth-first search that returns true when the view or any descendant is a TextView whose
     * text equals text exactly. contentEquals accepts any CharSequence, so styled text matches on
     * its characters alone.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
