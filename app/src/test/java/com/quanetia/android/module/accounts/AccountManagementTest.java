/*
 * Drives the account management screen, reached through the router, against a database seeded with
 * a superuser (role 1) and an admin (role 2). The admin is marked as the logged-in operator. Each
 * test clicks through the screen and then checks both what is shown and what the DAOs report. The
 * cases are deleting the superuser after a confirmation dialog, and disabling then re-enabling the
 * user (role 0) before that user logs in. Others list and rename an admin fingerprint, where
 * deleting it first starts a check screen, and delete security questions only once authentication
 * returns OK.
 */
package com.quanetia.android.module.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.AdminFingerprintDao;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.accounts.activity.AccountFingerprintActivity;
import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.module.accounts.activity.AccountLoginActivity;
import com.quanetia.android.module.accounts.activity.AccountManagementActivity;
import com.quanetia.android.module.accounts.activity.AccountSecurityAuthenticationActivity2;

import org.junit.Before;
import org.junit.Test;
import com.quanetia.android.app.bioid.RoutedAppTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account management screen the admin menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest extends RoutedAppTest {
    /**
     * Reads and writes the test database through the context that RoutedAppTest provides.
     */
    private final OperatorDao operators = new OperatorDao(context);

    @Before
    public void adminAndSuperuserSignedUp() {
        // Inserts roles 1 and 2 with passwords "pw1" and "pw2"; a failed insert stops the test
        // here.
        for (int role = 1; role <= 2; role++) {
            Operator operator = new Operator();
            operator.setRole(role);
            operator.setUserName(Operator.getUserNameByRole(role));
            operator.setPassword("pw" + role);
            assertTrue(operators.insertOperator(operator));
        }
        // Role 2 counts as logged in before each test opens the screen.
        SettingManager.getDefault().setLoginOperatorType(context, 2);
    }

    /**
     * goPage only records a started intent; the activity is built from that same intent so any
     * extras the router adds are kept, then taken through setup.
     */
    private ActivityController<AccountManagementActivity> open() {
        RouterManager.getInstance().goPage("/accounts/activity_main");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountManagementActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AccountManagementActivity.class, intent).setup();
    }

    @Test
    public void adminDeletesTheSuperuser() {
        AccountManagementActivity activity = open().get();
        // The superuser row is shown because @Before signed one up.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sl_superuser).getVisibility());
        click(activity.findViewById(R.id.tv_delete_superuser));
        // The latest dialog is the delete confirmation; its positive button carries out the
        // delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(com.quanetia.android.gui.R.id.btn_positive));

        assertFalse(operators.isSuperuserSignUp());
        assertEquals(View.GONE, activity.findViewById(R.id.sl_superuser).getVisibility());
    }

    @Test
    public void userIsDisabledAndEnabledAgainThenLogsIn() {
        AccountManagementActivity activity = open().get();
        assertTrue(operators.isUserEnabled());
        click(activity.findViewById(R.id.tv_enable_user));
        assertFalse(operators.isUserEnabled());
        // After disabling, the toggle's label switches to the enable text.
        assertEquals(context.getString(R.string.account_enable_user),
                ((TextView) activity.findViewById(R.id.tv_enable_user)).getText().toString());
        click(activity.findViewById(R.id.tv_enable_user));
        assertTrue(operators.isUserEnabled());

        // -1 means nobody is logged in, so the login screen starts with no operator.
        SettingManager.getDefault().setLoginOperatorType(context, -1);
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        click(login.findViewById(R.id.rly_select_operator));
        RecyclerView list = null;
        // The operator drop-down sits in its own window, so every root view is searched for the
        // list; if several match, the last one wins.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.findViewById(R.id.rv_operator) != null) {
                list = root.findViewById(R.id.rv_operator);
            }
        }
        // A RecyclerView only creates view holders once it is laid out, so without this
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Position 0 is the user, as the login type of 0 asserted below shows.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The user logs in with no password typed.
        click(login.findViewById(R.id.btn_login));

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(0, SettingManager.getDefault().getLoginOperatorType(context));
    }

    @Test
    public void adminFingerprintsAreListedRenamedAndDeletedAfterACheck() throws Exception {
        AdminFingerprintDao fingerprints = new AdminFingerprintDao(context);
        AdminFingerprint fingerprint = new AdminFingerprint();
        fingerprint.setName("Thumb");
        fingerprint.setData(new byte[]{1, 2, 3});
        assertEquals(1, fingerprints.insert(fingerprint));
        AccountManagementActivity activity = open().get();
        // The count label reflects the single fingerprint inserted above.
        assertEquals("1", ((TextView) activity.findViewById(R.id.account_finger_count)).getText().toString());
        // No fingerprint sensor among the app's features here: the screen says so and offers no
        // enrolment.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_support_tips).getVisibility());
        // The tips are shown and the add control is hidden, as the comment above describes.
        assertEquals(View.GONE, activity.findViewById(R.id.add_view).getVisibility());

        RecyclerView list = activity.findViewById(R.id.list);
        // Here the height is EXACTLY 800, unlike the AT_MOST used for the drop-down list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Thumb", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        ((SwipeDragLayout) row.findViewById(R.id.sdl_view)).smoothOpen(false);
        // The row's swipe menu is opened first, as a user would do, before its rename button is
        // clicked.
        click(row.findViewById(R.id.tv_rename));
        // The latest dialog is now the rename editor opened by that click.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(com.quanetia.android.gui.R.id.editor)).setText("Index");
        click(editor.findViewById(com.quanetia.android.gui.R.id.btn_positive));
        // The new name must already be stored by the time the dialog's positive button returns.
        assertEquals("Index", fingerprints.queryById(fingerprint.getId()).getName());

        // The holder at position 0 is looked up again rather than reusing the row view from before
        // the rename.
        row = list.findViewHolderForAdapterPosition(0).itemView;
        ((SwipeDragLayout) row.findViewById(R.id.sdl_view)).smoothOpen(false);
        click(row.findViewById(R.id.tv_delete));
        // Delete does not remove the fingerprint directly; it starts AccountFingerprintActivity
        // for a result, in delete-check mode, with the fingerprint's id.
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccountFingerprintActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(AccountFingerprintActivity.MODE_DELETE_AUTH, check.getIntExtra(AccountFingerprintActivity.EXTRA_MODE, -1));
        assertEquals(fingerprint.getId(), check.getLongExtra(AccountFingerprintActivity.EXTRA_FINGERPRINT, 0));
    }

    @Test
    public void securityQuestionsGoOnlyAfterTheyAreAnswered() {
        SecurityQuestionDao questions = new SecurityQuestionDao(context);
        // The RoutedAppTest helper stores three questions for operator 2, as the count asserted
        // below shows.
        storeAdminSecurityQuestions();
        ActivityController<AccountManagementActivity> controller = open();
        AccountManagementActivity activity = controller.get();
        click(activity.findViewById(R.id.tv_delete_security_question));
        Intent auth = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccountSecurityAuthenticationActivity2.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getBooleanExtra(AccountSecurityAuthenticationActivity2.EXTRA_TO_DELETE_SECURITY_QUESTION, false));

        // A cancelled authentication leaves all three questions in place.
        shadowOf(activity).receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertEquals(3, questions.countByOperator(2));

        // Only an OK result deletes them, so the count drops to 0.
        shadowOf(activity).receiveResult(auth, Activity.RESULT_OK, new Intent());
        assertEquals(0, questions.countByOperator(2));
        // After resume the screen shows the add-question action again.
        controller.resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_security_question).getVisibility());
    }
}
