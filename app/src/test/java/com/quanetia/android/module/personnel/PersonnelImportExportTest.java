/*
 * Round-trips people through the export and import menu actions of the routed list screen under
 * Robolectric. The choose helper acts as the user of the file chooser. It takes the request the
 * screen just started and checks that the manifest resolves it to FileExplorerActivity. It runs
 * that activity, taps rows by name, presses the pick button when a folder is wanted, and passes
 * the chooser's result back to the screen. The test stores one person and exports to a folder on
 * external storage. It deletes the person through the repository, imports the written sheet and
 * checks that the fields return. It also checks that a non-sheet file beside the sheet is not
 * offered.
 */
package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.ListView;

import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.fileexplorer.FileExplorerActivity;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Export the people to a folder from the list's menu, and import them back from the sheet. */
@RunWith(RobolectricTestRunner.class)
public class PersonnelImportExportTest {

    /**
     * Application context shared by the store, the router and the built activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // PeopleTestSupport prepares the store here; the matching tearDown runs after each test
        // even when it fails.
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    /**
     * Answers the request the screen just started through the chooser the manifest names for it:
     * taps the rows of the names in turn (folders, then a file) and, for a folder, the pick
     * button, then hands the chooser's result back. Returns the chooser's list as last shown.
     */
    private static ListView choose(Activity activity, String action, String... names) {
        // The requesting screen's shadow is used twice: to read the pending request and to deliver
        // the chooser's answer.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // MATCH_DEFAULT_ONLY resolves the way an implicit start would, so this checks the
        // manifest's intent filter rather than an explicit component.
        ResolveInfo resolved = activity.getPackageManager().resolveActivity(request.intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(FileExplorerActivity.class.getName(), resolved.activityInfo.name);
        // The chooser gets a copy of the request, while the original intent is kept for
        // receiveResult to match.
        Activity chooser = Robolectric.buildActivity(FileExplorerActivity.class, new Intent(request.intent)).setup().get();
        ListView list = chooser.findViewById(R.id.file_list);
        // Names are tapped in order, and each folder tap must open that folder so that the next
        // name is found in the new listing. For example, "people", then the export folder, then
        // the sheet file.
        for (String name : names) {
            shadowOf(list).clickFirstItemContainingText(name);
        }
        // Only a folder request needs the pick button; for a content request, tapping the file
        // must by itself set the result checked below.
        if (FileExplorerActivity.ACTION_PICK_DOCUMENT.equals(action)) {
            chooser.findViewById(R.id.file_pick_folder).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Passing the original request intent lets the shadow match the pending request and call
        // the screen's onActivityResult with the chooser's data.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        // The list is returned so the caller can check which entries were offered.
        return list;
    }

    @Test
    public void exportedPeopleComeBackByImport() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setPin("1001");
        profile.setName("Alice");
        // The identity number is set so the round trip covers a field besides pin and name.
        profile.setIdentityNumber("11010519491231002X");
        PersonnelSource source = new PersonnelSource(context);
        source.insertOrUpdatePersonnel(new Personnel("1001", profile));

        Activity activity = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_main")).setup().get();
        idle();

        // The chooser opens at the storage root; the export goes to a folder below it.
        File folder = new File(Environment.getExternalStorageDirectory(), "people");
        // The folder must exist before the chooser can list and tap it.
        folder.mkdirs();
        shadowOf(activity).clickMenuItem(R.id.action_export);
        choose(activity, "com.quanetia.android.common.action.PICK_DOCUMENT", "people");
        File[] exports = folder.listFiles();
        // The export writes exactly one entry into the chosen folder: a subfolder holding a sheet
        // named after that subfolder plus ".xlsx".
        assertEquals(1, exports.length);
        File sheet = new File(exports[0], exports[0].getName() + ".xlsx");
        assertTrue(sheet.exists());
        // A non-sheet file placed beside the sheet, so that the import chooser's filtering can be
        // checked.
        assertTrue(new File(exports[0], "notes.txt").createNewFile());

        // The person is gone, then the sheet brings them back.
        Personnel stored = source.loadPersonnelByPin("1001");
        java.util.List<Personnel> all = new java.util.ArrayList<>();
        all.add(stored);
        // The person is deleted through the repository singleton, not through the screen, so only
        // the import can restore them; assertNull confirms the deletion.
        com.quanetia.android.module.personnel.provider.PersonnelDataRepository.getInstance().deletePersonList(all);
        assertNull(source.loadPersonnelByPin("1001"));

        shadowOf(activity).clickMenuItem(R.id.action_import);
        // Taps down through the chosen folder and the export folder to the sheet, under the
        // content action.
        ListView shown = choose(activity, "com.quanetia.android.common.action.GET_CONTENT",
                "people", exports[0].getName(), sheet.getName());
        // An index of -1 means no row mentions notes.txt, so the text file was not offered.
        assertEquals(-1, shadowOf(shown).findIndexOfItemContainingText("notes.txt"));

        // Reloaded by pin from the store after the import result has been handled.
        Personnel imported = source.loadPersonnelByPin("1001");
        assertNotNull(imported);
        assertEquals("Alice", imported.getUserProfile().getName());
        assertEquals("11010519491231002X", imported.getUserProfile().getIdentityNumber());
    }
}
