/*
 * Screen listing the account actions and admin fingerprints. updateViews rereads everything from
 * the DAOs on each onResume, so a change made in a child activity shows once the user is back.
 * Direct actions (deleting the superuser, toggling the user, renaming) call updateViews or
 * loadFingerprints themselves. The security-question delete is finished in onActivityResult, which
 * runs before onResume, so the refresh that follows already sees the deletion. mFingerprints is
 * shared with the adapter and refilled in place.
 */
package com.quanetia.android.module.accounts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.data.dao.AdminFingerprintDao;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.dialog.ZKEditorDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.view.OnRecyclerViewMenuItemClickListener;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.adapter.AccountFingerprintAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Account management: passwords of the superuser and the admin, deleting the superuser, enabling
 * the plain user, the logged-in operator's security questions and the admin fingerprints.
 */
@Route(path = "/accounts/activity_main")
public class AccountManagementActivity extends ZKBioIdActivity
        implements OnRecyclerViewMenuItemClickListener<AdminFingerprint> {
    /**
     * Request codes for the child activities. Only the delete-question result is read in
     * onActivityResult; the others rely on the refresh in onResume.
     */
    private static final int REQUEST_CODE_CHANGE_PASSWORD = 100;
    private static final int REQUEST_CODE_SECURITY_QUESTION = 101;
    private static final int REQUEST_CODE_DELETE_SECURITY_QUESTION = 102;

    SwipeDragLayout mSuperuserSwipeLayout;
    SwipeDragLayout mAdminSwipeLayout;
    SwipeDragLayout mUserSwipeLayout;
    SwipeDragLayout mSecurityQuestionSwipeLayout;
    TextView mChangeSuperuserPwdView;
    TextView mDeleteSuperuserView;
    TextView mChangeAdminPwdView;
    TextView mEnableUser;
    TextView mAddSecurityQuestion;
    TextView mChangeSecurityQuestion;
    TextView mDeleteSecurityQuestion;
    TextView mCountView;
    RecyclerView mRecyclerView;
    View mAddView;
    TextView mSupportTips;

    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced.
     */
    private final List<AdminFingerprint> mFingerprints = new ArrayList<>();
    private AccountFingerprintAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_management_activity);
        ButterKnife.bind(this);

        mAdapter = new AccountFingerprintAdapter(this, mFingerprints);
        mAdapter.setOnMenuItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first show and after each child activity returns, so the screen always
        // reflects the DAO state.
        updateViews();
    }

    private void updateViews() {
        OperatorDao operatorDao = new OperatorDao(this);
        boolean superuserSignedUp = operatorDao.isSuperuserSignUp();
        // The superuser row changes the superuser's password; only the admin may delete it.
        mSuperuserSwipeLayout.setVisibility(superuserSignedUp
                && (isSuperuserLoggedIn() || isAdminLoggedIn()) ? View.VISIBLE : View.GONE);
        // Deletion has its own check, separate from the row's visibility above it.
        mDeleteSuperuserView.setVisibility(isDeletable() ? View.VISIBLE : View.GONE);
        mAdminSwipeLayout.setVisibility(isAdminLoggedIn() ? View.VISIBLE : View.GONE);
        mUserSwipeLayout.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        // The label names the action the click will take, the opposite of the current state.
        mEnableUser.setText(operatorDao.isUserEnabled() ? R.string.account_disable_user
                : R.string.account_enable_user);

        long questions = new SecurityQuestionDao(this).countByOperator(getCurrentOperatorType());
        // With no questions only "add" is offered; with any, "change" and "delete" replace it.
        mAddSecurityQuestion.setVisibility(questions > 0 ? View.GONE : View.VISIBLE);
        mChangeSecurityQuestion.setVisibility(questions > 0 ? View.VISIBLE : View.GONE);
        mDeleteSecurityQuestion.setVisibility(questions > 0 ? View.VISIBLE : View.GONE);

        // Admin fingerprints need a fingerprint sensor and the admin logged in.
        boolean fingerprintSupported = DeviceConfig.getDefault().isFingerprintSensorEnabled(this);
        mSupportTips.setVisibility(fingerprintSupported ? View.GONE : View.VISIBLE);
        mAddView.setVisibility(fingerprintSupported && isAdminLoggedIn() ? View.VISIBLE : View.GONE);
        loadFingerprints();
    }

    private void loadFingerprints() {
        mFingerprints.clear();
        try {
            mFingerprints.addAll(new AdminFingerprintDao(this).load());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mCountView.setText(String.valueOf(mFingerprints.size()));
        mAdapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_change_superuser_pwd) {
            // The type values 1 and 2 are passed on to the password screen; the superuser delete
            // below uses the same 1 as the superuser password change.
            changePassword(1);
        } else if (id == R.id.tv_change_admin_pwd) {
            changePassword(2);
        } else if (id == R.id.tv_delete_superuser) {
            new ZKAlertDialog(this).Builder()
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.account_delete_superuser_message)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showResult(new OperatorDao(AccountManagementActivity.this).deleteOperator(1));
                            // Refreshes rows whose visibility depends on whether the superuser is
                            // signed up.
                            updateViews();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (id == R.id.tv_enable_user) {
            OperatorDao operatorDao = new OperatorDao(this);
            // Toggles the user: if enabled, it asks to disable, and the reverse.
            showResult(operatorDao.enableUser(!operatorDao.isUserEnabled()));
            updateViews();
        } else if (id == R.id.tv_add_security_question || id == R.id.tv_change_security_question) {
            Intent intent = new Intent(this, AccountSecurityQuestionActivity.class);
            intent.putExtra(AccountSecurityQuestionActivity.EXTRA_OPERATOR_TYPE, getCurrentOperatorType());
            // Add and change open the same activity; EXTRA_EDIT is true only for change.
            intent.putExtra(AccountSecurityQuestionActivity.EXTRA_EDIT, id == R.id.tv_change_security_question);
            startActivityForResult(intent, REQUEST_CODE_SECURITY_QUESTION);
        } else if (id == R.id.tv_delete_security_question) {
            // The answers are asked for before the questions go.
            Intent intent = new Intent(this, AccountSecurityAuthenticationActivity2.class);
            intent.putExtra(AccountSecurityAuthenticationActivity2.EXTRA_OPERATOR_TYPE, getCurrentOperatorType());
            intent.putExtra(AccountSecurityAuthenticationActivity2.EXTRA_TO_DELETE_SECURITY_QUESTION, true);
            startActivityForResult(intent, REQUEST_CODE_DELETE_SECURITY_QUESTION);
        } else if (id == R.id.add_view) {
            Intent intent = new Intent(this, AccountFingerprintActivity.class);
            intent.putExtra(AccountFingerprintActivity.EXTRA_MODE, AccountFingerprintActivity.MODE_ENROLL);
            // No result is read for enrolment; the list reloads in onResume when this screen
            // returns.
            startActivityForResult(intent, AccountFingerprintActivity.REQUEST_CODE_OPERATE);
        }
    }

    private void changePassword(int operatorType) {
        Intent intent = new Intent(this, AccountChangePasswordActivity.class);
        intent.putExtra(AccountChangePasswordActivity.EXTRA_OPERATOR_TYPE, operatorType);
        startActivityForResult(intent, REQUEST_CODE_CHANGE_PASSWORD);
    }

    private void showResult(boolean success) {
        if (success) {
            ToastUtils.showOk(this, getString(R.string.success));
        } else {
            ToastUtils.showError(this, getString(R.string.failure));
        }
    }

    @Override
    public boolean onMenuItemClick(int position, int menuItemId, final AdminFingerprint fingerprint, long id) {
        if (menuItemId == R.id.tv_enroll || menuItemId == R.id.tv_delete) {
            // Re-enrolling and deleting both start with a fingerprint check of the admin.
            Intent intent = new Intent(this, AccountFingerprintActivity.class);
            intent.putExtra(AccountFingerprintActivity.EXTRA_MODE, menuItemId == R.id.tv_enroll
                    ? AccountFingerprintActivity.MODE_ENENROLL_AUTH : AccountFingerprintActivity.MODE_DELETE_AUTH);
            // Only the fingerprint's id is sent; the child activity works from that.
            intent.putExtra(AccountFingerprintActivity.EXTRA_FINGERPRINT, fingerprint.getId());
            startActivityForResult(intent, AccountFingerprintActivity.REQUEST_CODE_OPERATE);
            return true;
        }
        if (menuItemId == R.id.tv_rename) {
            // The editor hands its text over only when confirmed.
            new ZKEditorDialog(this).Builder()
                    .setTitle(R.string.account_rename_fingerprint)
                    .setText(fingerprint.getName())
                    .setTextLisener(new ZKEditorDialog.OnTextListener() {
                        @Override
                        public void afterTextChanged(String s) {
                            // Every text the editor reports goes to rename, which does the
                            // checking and the saving.
                            rename(fingerprint, s);
                        }
                    })
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        // Any other menu id is not handled here.
        return false;
    }

    private void rename(AdminFingerprint fingerprint, String name) {
        boolean renamed = false;
        // A blank name is rejected without a database write and shows the failure toast.
        if (name != null && !name.trim().isEmpty()) {
            // The list's own object is changed before the update. loadFingerprints then reloads
            // from the database, so a failed update does not leave the new name on screen.
            fingerprint.setName(name.trim());
            try {
                renamed = new AdminFingerprintDao(this).update(fingerprint) > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        showResult(renamed);
        loadFingerprints();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success comes back only after the answers were checked in the authentication screen; a
        // cancel or failure deletes nothing.
        if (requestCode == REQUEST_CODE_DELETE_SECURITY_QUESTION && resultCode == RESULT_OK) {
            SecurityQuestionDao questionDao = new SecurityQuestionDao(this);
            boolean deleted = false;
            try {
                // All questions of the current operator type are deleted; success means at least
                // one row was removed.
                deleted = questionDao.delete(questionDao.queryByOperatorType(getCurrentOperatorType())) > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            showResult(deleted);
        }
    }
}
