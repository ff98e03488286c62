/*
 * Tests the media picker against a ContentProvider registered under the MediaStore authority. Its
 * query returns the rows each setUp places in the static sMedia cursor. Of the four rows, only the
 * JPEG and the MP4 in the camera folder should be offered: the PNG sits in the excluded advertise
 * folder and the text file is neither picture nor video. openPicker builds the picker Intent with
 * MediaPicker's builder from a bare Activity and starts MediaPickerActivity with it. The tests
 * then click grid cells and read the paths from the result Intent.
 */
package com.quanetia.android.module.advertise.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.quanetia.android.module.advertise.R;
import com.quanetia.android.module.advertise.mediapicker.ui.MediaPickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Adding advertisements starts with the picker: it offers the media of the device's media store
 * (less what already sits in the advertise folder) and returns the files the user ticks.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * Supplies the DCIM and advertise folders; no files are written, and the rows only name paths
     * inside them.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static because Robolectric builds the provider through its no-argument constructor; each
     * setUp assigns a fresh cursor before registering the provider.
     */
    private static MatrixCursor sMedia;

    /** The media store of the device under test: rows set by each test. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same cursor whatever the Uri, projection or selection, so any
            // filtering seen in the grid is done by the picker itself.
            return sMedia;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private String mPicture;
    private String mVideo;
    private File mAdvertiseDir;

    @Before
    public void setUp() throws Exception {
        File camera = folder.newFolder("DCIM");
        mAdvertiseDir = folder.newFolder("advertise");
        mPicture = new File(camera, "a.jpg").getAbsolutePath();
        mVideo = new File(camera, "b.mp4").getAbsolutePath();
        // Columns for id, path, MIME type, size and duration; durations are in milliseconds, so
        // the video row's 61000 is 61 seconds.
        sMedia = new MatrixCursor(new String[] {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, "duration"});
        sMedia.addRow(new Object[] {1L, mPicture, "image/jpeg", 100L, 0L});
        sMedia.addRow(new Object[] {2L, mVideo, "video/mp4", 2000L, 61000L});
        sMedia.addRow(new Object[] {3L, new File(mAdvertiseDir, "c.png").getAbsolutePath(), "image/png", 50L, 0L});
        sMedia.addRow(new Object[] {4L, new File(camera, "d.txt").getAbsolutePath(), "text/plain", 5L, 0L});
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY makes media store queries reach
        // MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
    }

    private MediaPickerActivity openPicker(int maxSelectable) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // maxSelectable caps how many cells may be ticked, and excludeFolder keeps files already
        // in the advertise folder out of the grid. forResult starts the picker from caller with
        // request code 100, and the Intent is captured from the caller's shadow.
        MediaPicker.from(caller)
                .choose(MimeType.ofAll(), false)
                .theme(R.style.Matisse_Dracula)
                .maxSelectable(maxSelectable)
                .excludeFolder(mAdvertiseDir.getAbsolutePath())
                .forResult(100);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
    }

    @Test
    public void tickedMediaComeBackAsPaths() {
        MediaPickerActivity picker = openPicker(8);
        GridView grid = picker.findViewById(R.id.media_grid);
        // the advertise folder's own file and the text file are not offered
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        picker.findViewById(R.id.button_apply).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> paths = MediaPicker.obtainPathResult(shadowOf(picker).getResultIntent());
        // Paths come back in grid order: picture, then video.
        assertEquals(Arrays.asList(mPicture, mVideo), paths);
    }

    @Test
    public void selectionStopsAtMaxSelectable() {
        MediaPickerActivity picker = openPicker(1);
        GridView grid = picker.findViewById(R.id.media_grid);
        Button apply = picker.findViewById(R.id.button_apply);
        // Nothing is ticked yet, so apply starts disabled.
        assertFalse(apply.isEnabled());
        shadowOf(grid).performItemClick(0);
        // With a cap of 1 this second tick is refused, so only the picture comes back.
        shadowOf(grid).performItemClick(1);
        apply.performClick();
        assertEquals(Arrays.asList(mPicture), MediaPicker.obtainPathResult(shadowOf(picker).getResultIntent()));
    }
}
