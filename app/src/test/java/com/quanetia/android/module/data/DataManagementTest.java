/*
 * Exercises data management in Robolectric on top of the shared PeopleTestSupport setup. seed
 * stores one profile and the given number of verification logs, each a minute apart. Backups are
 * written either through BackupManager or through the screen's backup button, and they land in the
 * event backup directory. The backups page is driven by laying out its list and clicking the row
 * actions, and answers from other screens (the new name, the export folder) are fed back with
 * receiveResult. The main test follows one archive from creation through rename and export to
 * deletion, so each step depends on the one before.
 */
package com.quanetia.android.module.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.UserProfileDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.data.activity.DataManagementActivity;
import com.quanetia.android.module.data.provider.BackupManager;
import com.quanetia.android.module.personnel.PeopleTestSupport;

import net.lingala.zip4j.core.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data management: the usage the chart page shows, a backup of the logs to a zipped Excel file,
 * and the backups page's rename, export and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagementTest {

    /**
     * Gives the tests scratch folders, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Shared per-test setup; tearDown undoes it so that no test sees another test's data.
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    private void seed(int count) throws Exception {
        UserProfile alice = new UserProfile();
        alice.setPin("1");
        alice.setName("Alice");
        new UserProfileDao(context).insertIfNotExists(alice);
        VerificationLogDao dao = new VerificationLogDao(context);
        // Each log is dated count - i minutes before now, so with a count of 3 the logs are 3, 2
        // and 1 minutes old, and the last one inserted is the newest.
        for (int i = 0; i < count; i++) {
            // Uses the same event date format the app uses, so the stored text has the shape the
            // app expects.
            String date = SettingManager.sEventDateTimeFormat.format(
                    new com.quanetia.android.util.Date(System.currentTimeMillis() - 60000L * (count - i)));
            dao.insertIfNotExists(new VerificationLog("1", alice, 1, VerificationLog.STATUS_SUCCESS, date, null, "DEV1"));
        }
    }

    private static void positive() {
        // Takes the most recently shown dialog, which is the confirmation the backup button opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_positive));
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // EXACTLY specs give the list a real size of 720 by 1280; without a size the list has no
        // child rows to click or read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void aBackupWithNoArchiveKeepsTheLogsItWouldDelete() throws Exception {
        seed(3);
        // no backup folder, so the archive cannot be written
        FileUtils.deleteDirectory(StorageProfile.getDirectory(SettingManager.EVENT_BACKUP_DIRECTORY), true);
        assertFalse(BackupManager.getInstance().backupCurrentDb(context, false, true));
        // All three seeded logs remain, so a failed archive deletes nothing.
        assertEquals(3, new VerificationLogDao(context).count());
    }

    @Test
    public void lowSpaceBeforeABackupDeletesTheOldestBackup() throws Exception {
        File backupDir = tmp.newFolder("excel");
        File older = new File(backupDir, "eventlog_old.zip");
        File newer = new File(backupDir, "eventlog_new.zip");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // Moves the older file one day back (86400000 ms), so the two files differ in age.
        assertTrue(older.setLastModified(System.currentTimeMillis() - 86400000L));

        // what CurrentDataPresenter.backup does to the backup folder first when the disk is low
        FileUtils.deleteOldestFile(backupDir.getPath(), 1);

        // With a count of 1, only the oldest file by modification time is removed.
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }

    @Test
    public void aRefreshAfterTheScreenIsRebuiltListsANewBackup() throws Exception {
        // The backups page watches its folder, which must exist before the screen is built.
        SettingManager.getDefault().createMediaFolderIfNotExists();
        ActivityController<DataManagementActivity> controller =
                Robolectric.buildActivity(DataManagementActivity.class).setup();
        // a configuration change rebuilds the screen and its page list
        controller.recreate();
        DataManagementActivity activity = controller.get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        File backupDir = new File(StorageProfile.getDirectory(SettingManager.EVENT_BACKUP_DIRECTORY));
        assertTrue(new File(backupDir, "eventlog_refresh.zip").createNewFile());

        // The refresh has to reach the page that exists after recreation; if it reached a page
        // from before, the count check below would fail.
        activity.refreshBackupFragment();
        idle();

        // The list must have one item for every file now in the folder, the new one included.
        assertEquals(backupDir.listFiles().length, laidOut(activity, R.id.list).getAdapter().getItemCount());
    }

    @Test
    public void usageBackupAndBackupsRenameExportDelete() throws Exception {
        seed(3);
        // the media folders a set-up device has (the backups page watches its folder)
        SettingManager.getDefault().createMediaFolderIfNotExists();
        // route turns the data menu's path into an intent that builds the menu activity.
        Activity main = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/data/activity_main")).setup().get();
        click(main.findViewById(R.id.data_management));
        // Robolectric only records the start the menu asks for, so the intent is taken here and
        // its activity built by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DataManagementActivity.class.getName(), open.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DataManagementActivity.class, open).setup().get();
        // Idling lets the usage counts load before they are read.
        idle();

        assertEquals("Used: 3", ((TextView) activity.findViewById(R.id.tv_used_record)).getText().toString());
        // With 3 used and 199997 free, the total capacity is 200000.
        assertEquals("Free: 199997", ((TextView) activity.findViewById(R.id.tv_unused_record)).getText().toString());

        click(activity.findViewById(R.id.btn_backup));
        // Confirming the dialog writes the archive before the folder is listed.
        positive();
        File backupDir = new File(StorageProfile.getDirectory(SettingManager.EVENT_BACKUP_DIRECTORY));
        File[] backups = backupDir.listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("eventlog"));
        ZipFile zip = new ZipFile(backups[0]);
        assertTrue(zip.isValidZipFile());
        boolean hasSheet = false;
        for (Object header : zip.getFileHeaders()) {
            // Either spreadsheet extension is accepted, and one matching entry is enough.
            hasSheet |= ((net.lingala.zip4j.model.FileHeader) header).getFileName().endsWith(".xlsx")
                    || ((net.lingala.zip4j.model.FileHeader) header).getFileName().endsWith(".xls");
        }
        assertTrue(hasSheet);
        // the logs stay after a plain backup
        assertEquals(3, new VerificationLogDao(context).count());

        // The backups page lists the archive.
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        RecyclerView list = laidOut(activity, R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        // With a single archive listed, the first child is its row.
        View row = list.getChildAt(0);

        // Rename through the built-in editor's answer.
        ((SwipeDragLayout) row).smoothOpen(false);
        click(row.findViewById(R.id.tv_edit));
        // The edit action starts an activity for result, and its answer carries the new name in
        // EXTRA_TEXT.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_TEXT, "monday"));
        idle();
        File[] renamed = backupDir.listFiles();
        assertEquals(1, renamed.length);
        // The folder still holds one file, and its name starts with the new text; on failure the
        // message shows the actual name.
        assertTrue(renamed[0].getName(), renamed[0].getName().startsWith("monday"));

        // Export into a chosen folder.
        list = laidOut(activity, R.id.list);
        row = list.getChildAt(0);
        ((SwipeDragLayout) row).smoothOpen(false);
        click(row.findViewById(R.id.tv_export));
        ShadowActivity.IntentForResult export = shadowOf(activity).getNextStartedActivityForResult();
        File target = tmp.newFolder("usb");
        // The export answer is a file Uri of the target folder, which must receive exactly one
        // copy.
        shadowOf(activity).receiveResult(export.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        idle();
        assertEquals(1, target.listFiles().length);

        // Delete takes two taps on the open row.
        list = laidOut(activity, R.id.list);
        row = list.getChildAt(0);
        ((SwipeDragLayout) row).smoothOpen(false);
        click(row.findViewById(R.id.tv_delete));
        click(row.findViewById(R.id.tv_delete));
        // renamed[0] is the archive's current file, so its absence shows the delete reached the
        // disk.
        assertFalse(renamed[0].exists());
    }
}
