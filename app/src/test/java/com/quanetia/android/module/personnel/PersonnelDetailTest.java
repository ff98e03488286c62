/*
 * Drives the personnel detail screen under Robolectric, against the store that PeopleTestSupport
 * prepares before each test and tears down after it. The first test stores a person and opens the
 * routed list. It taps the first row and checks that the list starts the detail screen for a
 * result. It then builds that screen from the same intent, switches to editing through the menu,
 * types a new name and phone and saves. The second test opens the detail screen directly in edit
 * mode, hands it a face result holding two templates and one photo path, saves, and counts the
 * stored face records.
 */
package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.quanetia.android.biometric.recognizer.LiveFaceTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.module.personnel.activity.PersonnelDetailActivity;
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
import java.util.ArrayList;
import java.util.Collections;

import static com.quanetia.android.module.personnel.BlacklistTest.shown;
import static com.quanetia.android.module.personnel.BlacklistTest.type;
import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person opened from the list is edited in the detail screen and saved. */
@RunWith(RobolectricTestRunner.class)
public class PersonnelDetailTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; only the face test
     * writes into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The one application context shared by the store, the router and the built activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The matching tearDown below runs after every test, including a failing one, so each test
        // starts from the state set up here.
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    @Test
    public void editNameAndPhoneFromTheDetailScreen() {
        UserProfile profile = new UserProfile();
        profile.setPin("5");
        profile.setName("Erin");
        // The person is stored under pin "5" before the list is built, so the list's first row is
        // this person.
        new PersonnelSource(context).insertOrUpdatePersonnel(new Personnel("5", profile));

        // The screen class comes from the router path rather than a direct class reference, so the
        // route mapping is part of what is tested.
        Activity list = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_main")).setup().get();
        idle();
        shown(list, R.id.list);
        // The tap must start the detail screen with startActivityForResult; the pending request is
        // read back from the list's shadow and its target class checked.
        PeopleTestSupport.tap(((RecyclerView) list.findViewById(R.id.list)).getChildAt(0));
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PersonnelDetailActivity.class.getName(), open.intent.getComponent().getClassName());

        // Building the detail screen from the list's own intent gives it whatever extras the list
        // put there.
        Activity detail = Robolectric.buildActivity(PersonnelDetailActivity.class, open.intent).setup().get();
        idle();
        // The edit menu item is clicked before any typing, and the looper is idled afterwards so
        // the change takes effect before the fields are filled.
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        idle();
        type(detail, R.id.name, "Erin Smith");
        type(detail, R.id.phone_number, "13800138000");
        click(detail.findViewById(R.id.btn_save));

        // A finishing screen with RESULT_OK shows the save completed. The profile is then reloaded
        // by pin through a new PersonnelSource, so the checks read stored data rather than the
        // screen's objects.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        UserProfile saved = new PersonnelSource(context).loadPersonnelByPin("5").getUserProfile();
        assertEquals("Erin Smith", saved.getName());
        assertEquals("13800138000", saved.getPhone());
    }

    @Test
    public void twoFaceTemplatesWithOnePhotoAreSaved() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setPin("6");
        profile.setName("Finn");
        new PersonnelSource(context).insertOrUpdatePersonnel(new Personnel("6", profile));
        // Skips the list and opens pin "6" straight in MODE_EDIT through the two extras.
        Intent open = new Intent(context, PersonnelDetailActivity.class)
                .putExtra(PersonnelDetailActivity.EXTRA_PERSON, "6")
                .putExtra(PersonnelDetailActivity.EXTRA_EDIT, PersonnelDetailActivity.MODE_EDIT);
        PersonnelDetailActivity detail = Robolectric.buildActivity(PersonnelDetailActivity.class, open).setup().get();
        idle();

        // An empty file; only its path is handed over, as the single photo.
        File photo = tmp.newFile("face0.tmp");
        // Two LiveFaceTemplate objects with indices 0 and 1 and one byte each, plus a one-element
        // path list: two templates but only one photo.
        Intent face = new Intent()
                .putExtra("extra_key_face_templates", new LiveFaceTemplate[]{
                        new LiveFaceTemplate(null, 0, new byte[]{1}), new LiveFaceTemplate(null, 1, new byte[]{2})})
                .putStringArrayListExtra("extra_key_facePhoto",
                        new ArrayList<>(Collections.singletonList(photo.getAbsolutePath())));
        // Feeds the result directly, with request code 100 and RESULT_OK, so no capture screen is
        // started.
        detail.onActivityResult(100, Activity.RESULT_OK, face);
        // A crash in the save fails the checks below instead of ending the run.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> { });
        // The error handler must already be installed when the save runs; that is why it is set
        // first.
        click(detail.findViewById(R.id.btn_save));

        assertTrue(detail.isFinishing());
        // Two face records for pin "6": one per template, even though only one photo was given.
        assertEquals(2, new PersonnelSource(context).getFaceCount("6"));
    }
}
