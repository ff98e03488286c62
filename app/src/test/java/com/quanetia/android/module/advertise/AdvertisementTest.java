/*
 * Walks the advertising screen end to end. It reaches the screen through an ARouter route and
 * feeds it a picker result of two files from a temporary folder. It then checks that the files are
 * copied into the advertise directory and listed, that the video opens its preview chain, and that
 * ticked files are deleted. setUp swaps the static SettingManager.ADVERTISE_DIRECTORY for a fresh
 * folder under java.io.tmpdir. tearDown empties and removes that folder and restores the saved
 * path, so later tests see the original value. Work finished off the main thread is awaited with
 * waitFor.
 */
package com.quanetia.android.module.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.common.base.AppInitialization;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.module.advertise.activity.AdvertisementActivity;
import com.quanetia.android.module.advertise.mediapicker.MediaPicker;
import com.quanetia.android.module.advertise.mediapicker.internal.ui.AlbumPreviewActivity;
import com.quanetia.android.module.advertise.mediapicker.ui.MediaPickerActivity;
import com.quanetia.android.module.advertise.mediapicker.ui.VideoPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The advertising screen (/advertise/activity_main): media picked from storage are copied into
 * the advertise folder and listed; a listed video opens its preview; ticked files are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    /**
     * Holds the source media that the picker result points at; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Advertise folder for this test, one level below a uniquely named parent so tearDown can
     * remove both.
     */
    private File mAdvertiseDir;
    /**
     * Static path as it stood before setUp, written back in tearDown.
     */
    private String mSavedAdvertiseDirectory;

    @Before
    public void setUp() {
        AppInitialization.initialize(app, app.getPackageName());
        // an administrator is logged in
        SettingManager.getDefault().setLoginOperatorType(app, 2);
        // The screen lists the folder with lower-cased paths, as device storage paths are; the
        // sandbox's storage path has capitals, so the folder is put on a lower-case path here.
        mSavedAdvertiseDirectory = SettingManager.ADVERTISE_DIRECTORY;
        // nanoTime gives each run its own folder, so files left by an earlier run cannot show up
        // in the list.
        mAdvertiseDir = new File(System.getProperty("java.io.tmpdir"), "zkbioid-" + System.nanoTime() + "/advertise");
        mAdvertiseDir.getParentFile().mkdirs();
        SettingManager.ADVERTISE_DIRECTORY = mAdvertiseDir.getAbsolutePath();
    }

    @After
    public void tearDown() {
        // listFiles returns null when the folder does not exist, hence the check.
        File[] files = mAdvertiseDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // A folder can only be deleted once it is empty, so the files go first, then the advertise
        // folder, then its parent.
        mAdvertiseDir.delete();
        mAdvertiseDir.getParentFile().delete();
        // Restored before cleanup so no later test inherits the temporary path.
        SettingManager.ADVERTISE_DIRECTORY = mSavedAdvertiseDirectory;
        AppInitialization.cleanup(app);
    }

    /**
     * Polls the condition for up to 5000 ms, running queued main-looper work and sleeping 20 ms
     * between checks, because copies and deletes finish off the main thread. An unmet condition
     * throws AssertionError. The final idle runs work posted together with the last change.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates a three-byte file with the given name; only its existence and copyability matter to
     * the screen.
     */
    private File media(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    /**
     * Depth-first search for the first TextView whose text equals the string. It returns null when
     * nothing matches, and the caller's performClick then throws.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedMediaAreCopiedListedPreviewedAndDeleted() throws Exception {
        // Going through the route also checks that it is registered to AdvertisementActivity; the
        // Intent it starts is taken from the application and used to build the activity.
        ARouter.getInstance().build("/advertise/activity_main").navigation(app);
        Intent start = shadowOf(app).getNextStartedActivity();
        final AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class, start).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter is not yet attached right after setup, so the count is read only after this
        // wait.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());

        // Add -> "Select pictures or videos" opens the picker
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        // The add action opens a dialog sheet; its option is found by its text, since the test has
        // no id for it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        findText(sheet.getWindow().getDecorView(), activity.getString(R.string.advertise_select_file)).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());

        // the picker returns two files
        File picture = media("poster.jpg");
        File video = media("clip.mp4");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        paths.add(video.getAbsolutePath());
        // Delivers what the picker returns: absolute paths in a string list under
        // EXTRA_RESULT_SELECTION_PATH.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MediaPicker.EXTRA_RESULT_SELECTION_PATH, paths));

        // Both rows appear only after the background copy ends.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(new File(mAdvertiseDir, "poster.jpg").exists());
        assertTrue(new File(mAdvertiseDir, "clip.mp4").exists());
        // The flag defaults to false here, so this passes only if the screen wrote true.
        assertTrue(SettingManager.getDefault().getProperty(app, "pref_key_advertisement_added", false));

        // a tap on the video opens its preview, whose play button opens the video player
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Without a measure and layout pass the RecyclerView has no child cells to click.
        list.layout(0, 0, 720, 1280);
        // Only a video cell shows its duration label, which is how the loop finds the clip. The
        // value stays -1 if no cell shows one.
        int videoPosition = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            if (cell.findViewById(R.id.video_duration).getVisibility() == View.VISIBLE) {
                videoPosition = i;
            }
        }
        list.getChildAt(videoPosition).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), preview.getComponent().getClassName());
        AlbumPreviewActivity previewActivity = Robolectric.buildActivity(AlbumPreviewActivity.class, preview).setup().get();
        previewActivity.findViewById(R.id.preview_play).performClick();
        Intent play = shadowOf(previewActivity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), play.getComponent().getClassName());
        // The player's Uri must point at the copy in the advertise folder, not at the picked
        // source file.
        assertEquals(new File(mAdvertiseDir, "clip.mp4").getAbsolutePath(), play.getData().getPath());

        // Delete -> select all -> delete removes both files
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Select all ticks both rows, which is what must enable the delete button checked below.
        activity.findViewById(R.id.lly_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = activity.findViewById(R.id.button_delete);
        assertTrue(delete.isEnabled());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deletion is also asynchronous; the list empties only when it has finished.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(new File(mAdvertiseDir, "poster.jpg").exists());
        assertFalse(new File(mAdvertiseDir, "clip.mp4").exists());
    }
}
