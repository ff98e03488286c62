/*
 * Covers the account screens one by one: login, sign-up, password reset through security
 * questions, and password change. Operators are stored directly through OperatorDao, and each
 * screen is built from an intent and driven by typing into its fields and clicking. The tests then
 * check whether the screen finished, its result code, the latest toast and what the DAO reports.
 * Role 0 is the user, 1 the superuser and 2 the admin. -1 as the login operator type means nobody
 * is logged in.
 */
package com.quanetia.android.module.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.quanetia.android.app.bioid.RoutedAppTest;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.gui.toast.ToastLayout;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.module.accounts.activity.AccountChangePasswordActivity;
import com.quanetia.android.module.accounts.activity.AccountLoginActivity;
import com.quanetia.android.module.accounts.activity.AccountManagementActivity;
import com.quanetia.android.module.accounts.activity.AccountSecurityAuthenticationActivity2;
import com.quanetia.android.module.accounts.activity.AccountSecurityQuestionActivity;
import com.quanetia.android.module.accounts.activity.AccountSignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, sign up, password reset by security questions and password change, each on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends RoutedAppTest {

    /** Text of the last message the app showed (its toasts carry an icon and a label). */
    static String toast() {
        // Returns null when no toast has been shown. Otherwise it reads the label from the toast's
        // ToastLayout view, so a toast with any other view would fail the cast.
        return ShadowToast.getLatestToast() == null ? null
                : String.valueOf(((ToastLayout) ShadowToast.getLatestToast().getView()).getLabel());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Bypasses the sign-up screen and inserts the operator directly; a failed insert stops the
     * test.
     */
    private void signUp(int role, String password) {
        Operator operator = new Operator();
        operator.setRole(role);
        operator.setUserName(Operator.getUserNameByRole(role));
        operator.setPassword(password);
        assertTrue(new OperatorDao(context).insertOperator(operator));
    }

    /** Picks an operator in the drop-down under the operator row, as a user does. */
    private static void selectOperator(Activity activity, int position) {
        // Clicking the operator row opens the drop-down in its own window, which is found by
        // searching every root view for the list.
        click(activity.findViewById(R.id.rly_select_operator));
        RecyclerView list = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.findViewById(R.id.rv_operator) != null) {
                list = root.findViewById(R.id.rv_operator);
            }
        }
        // The list is laid out by hand so that its view holders exist before one is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // The positions used here match the roles: 1 selects the superuser and 2 the admin, as the
        // label check in the admin test shows.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void adminLogsInThroughTheLoginRoute() {
        signUp(2, "2468");
        RouterManager.getInstance().goPage("/accounts/activity_login");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<AccountLoginActivity> controller =
                Robolectric.buildActivity(AccountLoginActivity.class, intent).setup();
        AccountLoginActivity activity = controller.get();
        // Position 2 must show the admin label in the operator row.
        selectOperator(activity, 2);
        assertEquals(context.getString(R.string.account_admin),
                ((TextView) activity.findViewById(R.id.tv_operator)).getText().toString());
        type(activity, R.id.et_password, "2468");
        click(activity.findViewById(R.id.btn_login));

        // A correct password finishes the screen with RESULT_OK and records role 2 as the
        // logged-in operator.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, SettingManager.getDefault().getLoginOperatorType(context));
    }

    @Test
    public void wrongPasswordKeepsTheOperatorLoggedOut() {
        signUp(1, "1357");
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        selectOperator(activity, 1);
        type(activity, R.id.et_password, "0000");
        click(activity.findViewById(R.id.btn_login));

        // A wrong password keeps the screen open, shows the password error toast and leaves the
        // login type at -1.
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.account_error_password_message), toast());
        assertEquals(-1, SettingManager.getDefault().getLoginOperatorType(context));
    }

    @Test
    public void signUpStoresTheAdminWhosePasswordThenLogsIn() {
        Intent intent = new Intent(context, AccountSignUpActivity.class)
                .putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_OPERATOR_TYPE, 2);
        AccountSignUpActivity activity = Robolectric.buildActivity(AccountSignUpActivity.class, intent).setup().get();
        type(activity, R.id.et_password, "9876");
        type(activity, R.id.et_confirm_password, "9876");
        click(activity.findViewById(R.id.btn_sign_up));

        // The latest toast is the failure message, so a refused sign-up explains itself.
        assertEquals(toast(), Activity.RESULT_OK, shadowOf(activity).getResultCode());
        OperatorDao dao = new OperatorDao(context);
        // isOperatorMatched is the check used for the password, because the stored value is not
        // the text typed.
        assertTrue(dao.isOperatorMatched(2, "9876"));
        // Passwords of the admin are stored hashed, never as typed.
        assertFalse("9876".equals(dao.queryOperator(2).getPassword()));
    }

    @Test
    public void signUpRefusesAConfirmationThatDiffers() {
        Intent intent = new Intent(context, AccountSignUpActivity.class)
                .putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_OPERATOR_TYPE, 1);
        AccountSignUpActivity activity = Robolectric.buildActivity(AccountSignUpActivity.class, intent).setup().get();
        type(activity, R.id.et_password, "1111");
        type(activity, R.id.et_confirm_password, "1112");
        click(activity.findViewById(R.id.btn_sign_up));

        // Mismatched confirmation fields keep the screen open, and no superuser is stored.
        assertFalse(activity.isFinishing());
        assertFalse(new OperatorDao(context).isSuperuserSignUp());
    }

    @Test
    public void passwordIsResetAfterTheSecurityQuestionsAreAnswered() {
        // The full reset flow: set the questions as the admin, answer them from the login screen,
        // then choose a new password.
        signUp(2, "1111");
        // The admin sets the questions in account management, picking them in the three fields.
        SettingManager.getDefault().setLoginOperatorType(context, 2);
        RouterManager.getInstance().goPage("/accounts/activity_main");
        AccountManagementActivity management = Robolectric.buildActivity(AccountManagementActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        // The add action starts the question screen for a result; that screen is built from the
        // intent the management screen started.
        click(management.findViewById(R.id.tv_add_security_question));
        AccountSecurityQuestionActivity set = Robolectric.buildActivity(AccountSecurityQuestionActivity.class,
                shadowOf(management).getNextStartedActivityForResult().intent).setup().get();
        int[] fields = {R.id.question1, R.id.question2, R.id.question3};
        // picks[i] is the entry chosen in field i, and ids[i] is the question id expected for the
        // question stored at index i. For example, field 1 is picked at entry 3 and must be stored
        // with id 5.
        int[] picks = {1, 3, 0}, ids = {3, 5, 0};
        String[] asked = new String[3];
        for (int i = 0; i < 3; i++) {
            pick(set.findViewById(fields[i]), picks[i]);
            // The text shown in each field is kept so the authentication screen can be checked to
            // ask the same questions.
            asked[i] = ((TextView) set.findViewById(fields[i])).getText().toString();
        }
        type(set, R.id.answer1, "red");
        type(set, R.id.answer2, "paris");
        type(set, R.id.answer3, "rex");
        click(set.findViewById(R.id.btn_commit));
        // The question screen finishes on success; on failure its toast becomes the assertion
        // message.
        assertTrue(toast(), set.isFinishing());
        List<SecurityQuestion> stored = new SecurityQuestionDao(context).queryByOperatorType(2);
        assertEquals(3, stored.size());
        for (SecurityQuestion question : stored) {
            // Each stored question is matched by its index, so the order in which the DAO returns
            // them does not matter.
            assertEquals(ids[question.getQuestionIndex()], question.getQuestionId());
        }

        ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        selectOperator(login.get(), 2);
        // The reset link works on the selected operator, so the admin is picked first; it starts
        // the authentication screen for a result.
        click(login.get().findViewById(R.id.tv_reset_password));
        Intent authIntent = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(AccountSecurityAuthenticationActivity2.class.getName(), authIntent.getComponent().getClassName());

        AccountSecurityAuthenticationActivity2 auth =
                Robolectric.buildActivity(AccountSecurityAuthenticationActivity2.class, authIntent).setup().get();
        for (int i = 0; i < 3; i++) {
            // The authentication screen must show the same question text in the same field as was
            // chosen when setting them.
            assertEquals(asked[i], ((TextView) auth.findViewById(fields[i])).getText().toString());
        }
        type(auth, R.id.answer1, "red");
        type(auth, R.id.answer2, "paris");
        type(auth, R.id.answer3, "rex");
        click(auth.findViewById(R.id.btn_next));
        // All three answers right gives RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // The login screen is handed the authentication result directly, which makes it start the
        // reset screen with the reset flag set.
        shadowOf(login.get()).receiveResult(authIntent, Activity.RESULT_OK, new Intent());
        Intent resetIntent = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertTrue(resetIntent.getBooleanExtra(AccountSignUpActivity.EXTRA_SIGN_UP_RESET_PASSWORD, false));
        AccountSignUpActivity reset = Robolectric.buildActivity(AccountSignUpActivity.class, resetIntent).setup().get();
        type(reset, R.id.et_password, "2222");
        type(reset, R.id.et_confirm_password, "2222");
        click(reset.findViewById(R.id.btn_sign_up));

        // The new password works and the old one no longer matches.
        assertTrue(new OperatorDao(context).isOperatorMatched(2, "2222"));
        assertFalse(new OperatorDao(context).isOperatorMatched(2, "1111"));
    }

    @Test
    public void wrongAnswerKeepsTheSecurityCheckOpen() {
        signUp(2, "1111");
        // The third answer is wrong, which alone must keep the check from passing.
        storeAdminSecurityQuestions();
        Intent intent = new Intent(context, AccountSecurityAuthenticationActivity2.class)
                .putExtra(AccountSecurityAuthenticationActivity2.EXTRA_OPERATOR_TYPE, 2);
        AccountSecurityAuthenticationActivity2 auth =
                Robolectric.buildActivity(AccountSecurityAuthenticationActivity2.class, intent).setup().get();
        type(auth, R.id.answer1, "a0");
        type(auth, R.id.answer2, "a1");
        type(auth, R.id.answer3, "wrong");
        click(auth.findViewById(R.id.btn_next));

        assertFalse(auth.isFinishing());
    }

    @Test
    public void resetRefusesAConfirmationInOtherCase() {
        // The two new passwords differ only in letter case, so the confirmation is refused and
        // "old1" still matches.
        signUp(2, "old1");
        Intent intent = new Intent(context, AccountSignUpActivity.class)
                .putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_OPERATOR_TYPE, 2)
                .putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_RESET_PASSWORD, true);
        AccountSignUpActivity reset = Robolectric.buildActivity(AccountSignUpActivity.class, intent).setup().get();
        type(reset, R.id.et_password, "NewPass");
        type(reset, R.id.et_confirm_password, "newpass");
        click(reset.findViewById(R.id.btn_sign_up));

        assertFalse(reset.isFinishing());
        assertTrue(new OperatorDao(context).isOperatorMatched(2, "old1"));
    }

    @Test
    public void changePasswordNeedsTheOldOneAndStoresTheNew() {
        signUp(1, "abcd");
        Intent intent = new Intent(context, AccountChangePasswordActivity.class)
                .putExtra(AccountChangePasswordActivity.EXTRA_OPERATOR_TYPE, 1);
        AccountChangePasswordActivity activity =
                Robolectric.buildActivity(AccountChangePasswordActivity.class, intent).setup().get();
        // A wrong old password keeps the screen open and leaves "abcd" valid.
        type(activity, R.id.et_old_password, "zzzz");
        type(activity, R.id.et_new_password, "efgh");
        type(activity, R.id.et_confirm_new_password, "efgh");
        click(activity.findViewById(R.id.btn_ok));
        assertFalse(activity.isFinishing());
        assertTrue(new OperatorDao(context).isOperatorMatched(1, "abcd"));

        // Only the old password is retyped; the new and confirm fields still hold "efgh" from the
        // first attempt.
        type(activity, R.id.et_old_password, "abcd");
        click(activity.findViewById(R.id.btn_ok));
        assertEquals(toast(), Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With the right old password the change succeeds and "efgh" becomes the password.
        assertTrue(new OperatorDao(context).isOperatorMatched(1, "efgh"));
    }
}
