package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    /** Picks a file or folder for the request the screen just started. */
    private static void answer(Activity activity, String action, File file) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void exportedPeopleComeBackByImport() {
        UserProfile profile = new UserProfile();
        profile.setPin("1001");
        profile.setName("Alice");
        profile.setIdentityNumber("11010519491231002X");
        PersonnelSource source = new PersonnelSource(context);
        source.insertOrUpdatePersonnel(new Personnel("1001", profile));

        Activity activity = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_main")).setup().get();
        idle();

        File folder = tmp.getRoot();
        shadowOf(activity).clickMenuItem(R.id.action_export);
        answer(activity, "com.quanetia.android.common.action.PICK_DOCUMENT", folder);
        File[] exports = folder.listFiles();
        assertEquals(1, exports.length);
        File sheet = new File(exports[0], exports[0].getName() + ".xlsx");
        assertTrue(sheet.exists());

        // The person is gone, then the sheet brings them back.
        Personnel stored = source.loadPersonnelByPin("1001");
        java.util.List<Personnel> all = new java.util.ArrayList<>();
        all.add(stored);
        com.quanetia.android.module.personnel.provider.PersonnelDataRepository.getInstance().deletePersonList(all);
        assertNull(source.loadPersonnelByPin("1001"));

        shadowOf(activity).clickMenuItem(R.id.action_import);
        answer(activity, "com.quanetia.android.common.action.GET_CONTENT", sheet);

        Personnel imported = source.loadPersonnelByPin("1001");
        assertNotNull(imported);
        assertEquals("Alice", imported.getUserProfile().getName());
        assertEquals("11010519491231002X", imported.getUserProfile().getIdentityNumber());
    }
}
