/*
 * Drives the workbench screen under Robolectric the way a user would: setup binds a real
 * CoreService and starts WorkbenchActivity, then each test clicks, answers dialogs and types into
 * the login, sign-up, security-question, forgotten-password, visitor and visitee panels. Every
 * input is followed by idling the main looper, and conditions that may settle later are polled for
 * up to about five seconds. Outcomes are read from button enabled state, started activities, DAO
 * queries and the joined text of a panel's views.
 */
package com.quanetia.android.module.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.app.bioid.RoutedAppTest;
import com.quanetia.android.app.bioid.activity.SettingsActivity;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.module.workbench.activity.WorkbenchActivity;
import com.quanetia.android.module.workbench.policy.AuthenticateManager;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The workbench's admin login and visitor registration, as a user drives them on screen. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchAdminVisitorTest extends RoutedAppTest {
    private ServiceController<CoreService> coreService;
    private ActivityController<WorkbenchActivity> controller;

    @Before
    public void openWorkbench() {
        // The built service's binder is registered first, so the activity's bind to CoreService
        // made during setup below reaches this instance.
        coreService = Robolectric.buildService(CoreService.class).create();
        Intent intent = new Intent(context, CoreService.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(context, CoreService.class), coreService.get().onBind(intent));
        controller = Robolectric.buildActivity(WorkbenchActivity.class).setup();
        idle();
    }

    @After
    public void closeWorkbench() {
        // The manager comes from getInstance, so a running check would carry into the next test;
        // the activity goes down before the service it binds.
        AuthenticateManager.getInstance().cancel();
        controller.pause().stop().destroy();
        coreService.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 100 tries, 50 ms apart with the looper idled, about five seconds; it returns quietly
     * on timeout, leaving failure to what follows.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private View find(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * Editors are looked up inside the given panel because panels reuse ids such as
     * password_editor; the idle runs the panel's reaction.
     */
    private void type(View panel, int editor, String text) {
        ((WorkbenchEditText) panel.findViewById(editor)).setText(text);
        idle();
    }

    /**
     * Storing one operator of role 2 with password 2468 makes settings open the login panel rather
     * than the sign-up dialog; the given password is then typed.
     */
    private View openAdminLogin(String password) throws Exception {
        Operator admin = new Operator();
        admin.setRole(2);
        // The user name is derived from the same role value rather than written out.
        admin.setUserName(Operator.getUserNameByRole(2));
        admin.setPassword("2468");
        assertTrue(new OperatorDao(context).insertOperator(admin));

        click(find(R.id.workbench_settings));
        View login = find(R.id.workbench_login_panel);
        waitFor(login::isShown);
        assertEquals(View.VISIBLE, find(R.id.workbench_admin_panel).getVisibility());
        assertTrue(login.isShown());
        type(login, R.id.password_editor, password);
        return login;
    }

    @Test
    public void adminPasswordLoginOpensTheAdminScreen() throws Exception {
        View login = openAdminLogin("2468");
        View ok = login.findViewById(R.id.btn_positive);
        // OK turns enabled only once the typed password is accepted, so the test waits for it
        // before tapping.
        waitFor(ok::isEnabled);
        click(ok);

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wrongAdminPasswordIsRefused() throws Exception {
        View login = openAdminLogin("1357");
        String error = context.getString(R.string.workbench_account_error_wrong_password);
        // The error text may appear after background work, so it is polled before the assert.
        waitFor(() -> textOf(login).contains(error));

        assertTrue(textOf(login).contains(error));
        // OK stays disabled, so a tap on it does nothing
        assertFalse(login.findViewById(R.id.btn_positive).isEnabled());
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void firstAdminSignsUpWithPickedQuestionsThatTheForgottenPasswordCheckAsks() throws Exception {
        // No operator exists here, so settings first shows a dialog whose positive button leads to
        // sign-up.
        click(find(R.id.workbench_settings));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)); // "no administrator yet": sign up
        View signUp = find(R.id.workbench_sign_up_panel);
        type(signUp, R.id.password_editor, "2468");
        type(signUp, R.id.confirm_password_editor, "2468");
        View next = signUp.findViewById(R.id.btn_positive);
        waitFor(next::isEnabled);
        click(next);
        // Each tap goes to whichever dialog is latest, so dropping or swapping a tap presses the
        // wrong dialog's button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)); // fingerprint: skip
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)); // set security questions: OK

        View panel = find(R.id.workbench_security_question_panel);
        int[] fields = {R.id.question11, R.id.question22, R.id.question33};
        // picks is the list position chosen in each question field; ids is the id expected in
        // storage for question index 0, 1 and 2.
        int[] picks = {1, 3, 0}, ids = {3, 5, 0};
        String[] asked = new String[3];
        for (int i = 0; i < 3; i++) {
            pick(panel.findViewById(fields[i]), picks[i]);
            asked[i] = ((TextView) panel.findViewById(fields[i])).getText().toString();
            // Answers are a0, a1 and a2 from the loop index; the forgotten-password step types the
            // same values.
            type(panel, new int[]{R.id.answer1, R.id.answer2, R.id.answer3}[i], "a" + i);
        }
        View ok = panel.findViewById(R.id.btn_positive);
        waitFor(ok::isEnabled);
        click(ok);
        // Operator type 2 matches the administrator role used in this class, and exactly three
        // questions must be stored for it.
        List<SecurityQuestion> stored = new SecurityQuestionDao(context).queryByOperatorType(2);
        assertEquals(3, stored.size());
        for (SecurityQuestion question : stored) {
            // The stored index selects the expected id, whatever order the DAO returns questions
            // in.
            assertEquals(ids[question.getQuestionIndex()], question.getQuestionId());
        }

        // Forgotten password: the check asks the picked questions and takes their answers.
        click(find(R.id.workbench_login_panel).findViewById(R.id.forget_password));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral));
        View forget = find(R.id.workbench_forget_password_panel);
        for (int i = 0; i < 3; i++) {
            // The panel's full text is the failure message, showing what was asked when a picked
            // question is missing.
            assertTrue(textOf(forget), textOf(forget).contains(asked[i]));
            type(forget, new int[]{R.id.answer1, R.id.answer2, R.id.answer3}[i], "a" + i);
        }
        View check = forget.findViewById(R.id.btn_positive);
        waitFor(check::isEnabled);
        click(check);
        assertTrue(textOf(signUp).contains(context.getString(R.string.workbench_account_reset_password)));
    }

    @Test
    public void forgottenPasswordCheckTellsNoSingleWrongAnswerAndRefusesThemTogetherOnOk() throws Exception {
        storeAdminSecurityQuestions();
        // An empty password only opens the login panel; its forget-password link is what this test
        // needs.
        View login = openAdminLogin("");
        click(login.findViewById(R.id.forget_password));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral));
        View forget = find(R.id.workbench_forget_password_panel);
        type(forget, R.id.answer1, "a0");
        type(forget, R.id.answer3, "a2");
        // The wrong answer is typed last, yet OK still turns enabled, so no single answer is
        // flagged while typing.
        type(forget, R.id.answer2, "wrong");
        View check = forget.findViewById(R.id.btn_positive);
        waitFor(check::isEnabled);
        assertTrue(check.isEnabled());
        click(check);
        // The forgotten-password panel is still shown after OK, so the three answers were refused
        // as a whole.
        assertTrue(forget.isShown());
    }

    @Test
    public void signUpTurnsOkOffWhenTheFirstPasswordNoLongerMatchesTheConfirmation() throws Exception {
        click(find(R.id.workbench_settings));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)); // sign up
        View signUp = find(R.id.workbench_sign_up_panel);
        type(signUp, R.id.password_editor, "2468");
        type(signUp, R.id.confirm_password_editor, "2468");
        // Retyping only the first field must switch OK off again, so matching is rechecked when
        // either field changes.
        assertTrue(signUp.findViewById(R.id.btn_positive).isEnabled());
        type(signUp, R.id.password_editor, "1357");
        assertFalse(signUp.findViewById(R.id.btn_positive).isEnabled());
    }

    @Test
    public void visitorInfoKeepsOkOffWhileTheIdentityNumberIsInvalid() throws Exception {
        click(find(R.id.workbench_visitor));
        View visitor = find(R.id.workbench_visitor_info_panel);
        type(visitor, R.id.name_editor, "Zhang San");
        type(visitor, R.id.identity_number_editor, "12345");
        type(visitor, R.id.phone_editor, "13800000000");
        assertFalse(visitor.findViewById(R.id.btn_positive).isEnabled());
    }

    @Test
    public void visitorRegistrationShowsTheVisitorAndWaitsForTheIdCard() throws Exception {
        UserProfile host = new UserProfile();
        host.setPin("1001");
        host.setName("Alice");
        host.setIdentityNumber("110101199001011234");
        // insert returns one affected row; this stored person is the one the visitee lookup must
        // find by name.
        assertEquals(1, new PersonnelDao(context).insert(new Personnel("1001", host)));

        click(find(R.id.workbench_visitor));
        View visitor = find(R.id.workbench_visitor_info_panel);
        type(visitor, R.id.name_editor, "Zhang San");
        type(visitor, R.id.identity_number_editor, "11010519491231002X");
        type(visitor, R.id.phone_editor, "13800000000");
        View next = visitor.findViewById(R.id.btn_positive);
        waitFor(next::isEnabled);
        click(next);

        View visitee = find(R.id.workbench_visitee_info_panel);
        assertTrue(visitee.isShown());
        type(visitee, R.id.visitee_editor, "Alice");
        View ok = visitee.findViewById(R.id.btn_positive);
        waitFor(ok::isEnabled);
        click(ok);

        assertTrue(find(R.id.workbench_verify_type_panel).isShown());
        click(find(R.id.btn_id_verify));

        // the visitor is shown with the visitee and the ID card check starts: it waits for the swipe
        assertEquals(View.GONE, find(R.id.workbench_visitor_panel).getVisibility());
        // The manager's proceeding verify type is 16 while that check waits for the card.
        assertEquals(16, AuthenticateManager.getInstance().getProceedingVerifyType());
        waitFor(() -> textOf(find(R.id.authenticate_view)).contains("Zhang San"));
        String shown = textOf(find(R.id.authenticate_view));
        assertTrue(shown, shown.contains("Zhang San") && shown.contains("Alice")
                && shown.contains("13800000000"));
    }

    @Test
    public void visiteeLookupRefusesAnUnknownNameAndTheVisitorHimself() throws Exception {
        UserProfile self = new UserProfile();
        self.setPin("1002");
        self.setName("Zhang San");
        self.setIdentityNumber("11010519491231002X");
        // This stored person has the visitor's own name and identity number, so looking the
        // visitor up as visitee finds this record.
        assertEquals(1, new PersonnelDao(context).insert(new Personnel("1002", self)));

        click(find(R.id.workbench_visitor));
        View visitor = find(R.id.workbench_visitor_info_panel);
        type(visitor, R.id.name_editor, "Zhang San");
        // Typed with a lower-case final x against a stored upper-case X, yet the test expects the
        // same-identity error.
        type(visitor, R.id.identity_number_editor, "11010519491231002x");
        type(visitor, R.id.phone_editor, "13800000000");
        View next = visitor.findViewById(R.id.btn_positive);
        waitFor(next::isEnabled);
        click(next);

        View visitee = find(R.id.workbench_visitee_info_panel);
        String notFound = context.getString(R.string.workbench_visitor_error_visitee_not_found);
        type(visitee, R.id.visitee_editor, "Nobody");
        waitFor(() -> textOf(visitee).contains(notFound));
        assertTrue(textOf(visitee).contains(notFound));
        assertFalse(visitee.findViewById(R.id.btn_positive).isEnabled());

        String same = context.getString(R.string.workbench_visitor_error_the_same_identity_number);
        // The visitor's own name now finds a person, but one with the visitor's identity number,
        // refused with a separate message.
        type(visitee, R.id.visitee_editor, "Zhang San");
        waitFor(() -> textOf(visitee).contains(same));
        assertTrue(textOf(visitee).contains(same));
        assertFalse(visitee.findViewById(R.id.btn_positive).isEnabled());
    }

    /**
     * Joins every TextView's text under a view depth first, one per line, hidden ones included, so
     * a panel can be searched whole.
     */
    private static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(textOf(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
