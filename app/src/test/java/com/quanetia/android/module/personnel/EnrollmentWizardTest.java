/*
 * Walks the personnel enrollment wizard under Robolectric. openWizardWithBasicInfo routes to the
 * personnel list, takes the intent its add button started, builds the wizard from it and fills pin
 * and name; next presses the wizard's next button. One test steps through to finish and checks the
 * stored person. The other uses fillStore to write 10,000 people straight into the database while
 * the wizard is open, then checks that finishing and the list's add button are both refused with a
 * toast.
 */
package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollmentActivity;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.quanetia.android.module.personnel.BlacklistTest.type;
import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a person through the wizard the list's add button opens, and its 10,000-person limit. */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentWizardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    /** Opens the wizard from the personnel list and fills the first step. */
    private Activity openWizardWithBasicInfo(String pin, String name) {
        Activity list = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_main")).setup().get();
        idle();
        click(list.findViewById(R.id.addView));
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        // The add intent must name the enrollment activity explicitly; for an implicit intent
        // getComponent would return null and this line would throw.
        assertEquals(PersonnelEnrollmentActivity.class.getName(), add.intent.getComponent().getClassName());
        // Built from the list's own intent, so the wizard receives whatever extras the list put in
        // it.
        Activity wizard = Robolectric.buildActivity(PersonnelEnrollmentActivity.class, add.intent).setup().get();
        idle();
        type(wizard, R.id.pin, pin);
        type(wizard, R.id.name, name);
        return wizard;
    }

    private static void next(Activity wizard) {
        click(wizard.findViewById(R.id.btn_next));
    }

    @Test
    public void basicInfoFingerprintFaceCompleteSavesThePerson() {
        // Each next press moves one step: basic info, then fingerprint, then face, then the last
        // step where finish is shown. The container views checked after each press prove which
        // step is on screen.
        Activity wizard = openWizardWithBasicInfo("7", "Carol");
        next(wizard);
        assertNotNull(wizard.findViewById(R.id.fingerprint_container));
        next(wizard);
        assertNotNull(wizard.findViewById(R.id.face_panel));
        next(wizard);
        assertTrue(wizard.findViewById(R.id.btn_finish).isShown());
        click(wizard.findViewById(R.id.btn_finish));

        // Finishing with RESULT_OK, plus a row found by pin 7, shows the wizard stored the person
        // with the typed name.
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        Personnel saved = new PersonnelSource(context).loadPersonnelByPin("7");
        assertNotNull(saved);
        assertEquals("Carol", saved.getUserProfile().getName());
    }

    /**
     * Inserts 10,000 user_profile rows with ids from 1000 and pins p0 to p9999, each with a
     * matching personnel row; for example, i = 0 gives profile 1000 with pin p0. These pins cannot
     * clash with the numeric pins the tests type. One transaction holds all 20,000 inserts, and
     * endTransaction in finally rolls them back if any insert throws.
     */
    private void fillStore() {
        SQLiteDatabase db = WorkDatabaseHelper.getHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < 10000; i++) {
                db.execSQL("insert into user_profile(_id, pin) values(?, ?)", new Object[]{i + 1000, "p" + i});
                db.execSQL("insert into personnel(pin, user_profile_id) values(?, ?)", new Object[]{"p" + i, i + 1000});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Test
    public void aFullStoreRefusesTheNextPerson() {
        // The store fills while the wizard is open: finishing saves nothing.
        Activity wizard = openWizardWithBasicInfo("8", "Dave");
        // The store is filled after the wizard has opened, so only a count check made on finish
        // can catch the limit.
        fillStore();
        next(wizard);
        next(wizard);
        next(wizard);
        click(wizard.findViewById(R.id.btn_finish));

        // The expected toast is the limit message formatted with the string "10000".
        String full = context.getString(R.string.personnel_error_reached_maximum_personnel_count, "10000");
        // A refusal keeps the wizard open and stores nobody under pin 8.
        assertFalse(wizard.isFinishing());
        assertNull(new PersonnelSource(context).loadPersonnelByPin("8"));
        assertEquals(full, PeopleTestSupport.toastText());

        // With the store full, the list's add button opens no wizard.
        Activity list = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_main")).setup().get();
        idle();
        click(list.findViewById(R.id.addView));
        // A null request means the add button started no activity at all.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertEquals(full, PeopleTestSupport.toastText());
    }
}
