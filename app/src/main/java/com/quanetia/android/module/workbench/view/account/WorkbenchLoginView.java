/*
 * Shows a password login screen with two fallbacks: fingerprint verification and a
 * forgotten-password menu, and it reports each outcome through the nested Callback.
 * validateEditorAsync checks the typed password against OperatorDao for operator 2. onEditorError
 * then enables OK only when that check passes. The "other ways" button and the fingerprint choice
 * in the recovery menu both open a ZKAdminDialog, but only when AdminFingerprintDao counts at
 * least one record. setFingerImage, setFingerProgress, isVerify and onLogin let the owner drive
 * that dialog while it is open, and both dialogs are closed when the view hides.
 */
package com.quanetia.android.module.workbench.view.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.quanetia.android.common.data.dao.AdminFingerprintDao;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.gui.dialog.ZKAdminDialog;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.policy.AuthenticateManager;
import com.quanetia.android.module.workbench.view.InactivityTimeoutHandler;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

public class WorkbenchLoginView extends WorkbenchTimeoutView implements View.OnClickListener {
    private WorkbenchEditText mPasswordView;
    private Button mBtnOk;

    private Callback mCallback;
    /**
     * Fingerprint dialog set by showVerifyFingerprintDialog. dismiss nulls it only if it was still
     * shown, so each method here checks isShown before touching it.
     */
    private ZKAdminDialog zkAdminDialog;

    /**
     * Recovery menu, rebuilt each time it is opened and dropped when the view hides.
     */
    private ZKAlertDialog mAlertDialog;

    public WorkbenchLoginView(Context context) {
        super(context);
    }

    public WorkbenchLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WorkbenchLoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_login;
    }

    @Override
    public void onLayoutInflated() {
        mPasswordView = (WorkbenchEditText) findViewById(R.id.password_editor);
        mPasswordView.setUserInteractionListener(this);
        mPasswordView.setOnEditorListener(this);

        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.btn_negative).setOnClickListener(this);
        findViewById(R.id.other_ways).setOnClickListener(this);

        mBtnOk = (Button) findViewById(R.id.btn_positive);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onPrepareShow() {
        // Resets the form on every show: the editor is emptied and OK stays disabled until a
        // password is accepted.
        mPasswordView.setText(null);

        mBtnOk.setEnabled(false);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onPrepareHide() {
        // Closes the editor's dialog, the recovery menu and the fingerprint dialog. onHidden
        // repeats the last two, which does no harm because each step checks for null and isShown
        // first.
        mPasswordView.dismissDialog();

        if (mAlertDialog != null) {
            if (mAlertDialog.isShown())
                mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        //make sure finger dialog exit
        dismiss();
    }

    @Override
    public void onHidden() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShown())
                mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        //make sure finger dialog exit
        dismiss();
    }

    @Override
    public int getInactivityTimeout() {
        // Opts this screen out of the inactivity timeout through the NEVER_TIMEOUT constant.
        return InactivityTimeoutHandler.NEVER_TIMEOUT;
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editText, String text) {
        // Does no synchronous checking, so the password is judged only in validateEditorAsync.
        return false;
    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editText, String text) {
        OperatorDao dao = new OperatorDao(getContext());
        // Returns null on a match and the localized wrong-password string otherwise, so the error
        // text also serves as the failure signal.
        return dao.isOperatorMatched(2, text) ? null
                : getResources().getString(R.string.workbench_account_error_wrong_password);
    }

    @Override
    public void onEditorError(WorkbenchEditText editText, boolean valid, String error) {
        editText.setError(error);
        // Ties OK to the latest validation result, so it is enabled only while the text is valid.
        mBtnOk.setEnabled(valid);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_negative) {
            if (mCallback != null)
                mCallback.onCancel();
        } else if (id == R.id.btn_positive) {
            if (mCallback != null)
                mCallback.onLogin(mPasswordView.getText());
        } else if (id == R.id.forget_password) {
            showForgetPasswardDialog();
        } else if (id == R.id.other_ways) {
            // Zero records means no fingerprint is enrolled. For example, a count of 0 shows the
            // unenrolled toast and a count of 1 opens the dialog.
            int count = new AdminFingerprintDao(getContext()).getCount();
            if (0 < count) {
                showVerifyFingerprintDialog();
            } else {
                ToastUtils.showInfo(getContext(), getResources().getString(R.string.workbench_account_unenroll_fingerprint));
            }
        }
    }

    /**
     * Password forgotten, shows the ways to recover it.
     */
    private void showForgetPasswardDialog() {
        // Closes a still-visible earlier menu before building a new one, so two menus never stack.
        // A menu that is no longer shown is simply overwritten.
        if (mAlertDialog != null && mAlertDialog.isShown()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        mAlertDialog = new ZKAlertDialog(getContext()).Builder();
        mAlertDialog.setMessage(getResources().getString(R.string.workbench_account_choose_mode_message));
        //cancel
        mAlertDialog.setNegativeButton(R.string.cancel, new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        //answer security question
        mAlertDialog.setNeutralButton(R.string.workbench_account_question, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityQuestionDao securityQuestionDao = new SecurityQuestionDao(getContext());
                // Recovery by questions is offered only when operator 2 has at least one stored
                // question. With a count of 0 the user is told none are set and the callback is
                // not called.
                if (securityQuestionDao.countByOperator(2) <= 0) {
                    ToastUtils.showInfo(getContext(), R.string.workbench_account_message_no_security_question_set);
                } else {
                    if (mCallback != null)
                        mCallback.onForgetPassword();
                }
            }
        });
        //verify admin fingerprint.
        mAlertDialog.setPositiveButton(R.string.workbench_account_security_fingerprint, new OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = new AdminFingerprintDao(getContext()).getCount();
                if (0 < count) {
                    // Opens the dialog and then reports onForgetPasswordByFp(true). Cancelling the
                    // dialog later reports false, and the "other ways" path never reports true.
                    showVerifyFingerprintDialog();
                    if (mCallback != null)
                        mCallback.onForgetPasswordByFp(true);
                } else {
                    ToastUtils.showInfo(getContext(), getResources().getString(R.string.workbench_account_unenroll_fingerprint));
                }
            }
        });
        mAlertDialog.setNeutralColor(R.color.actionsheet_blue);
        mAlertDialog.setNegativeColor(R.color.actionsheet_blue);
        mAlertDialog.show();
    }

    public void onLogin() {
        // Closes the fingerprint dialog before reporting the fingerprint login to the owner.
        dismiss();
        if (mCallback != null)
            mCallback.onFingerpringLogin();
    }

    public void setFingerImage(Bitmap bitmap) {
        // Ignored unless the fingerprint dialog is showing, so updates that arrive after it closes
        // are dropped.
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            zkAdminDialog.showFingerImage(bitmap);
        }
    }

    public void setFingerProgress(int progress) {
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            zkAdminDialog.showProgress(progress);
        }
    }

    public boolean isFingerShow() {
        return (zkAdminDialog != null && zkAdminDialog.isShown()) ? true : false;
    }

    public boolean isVerify() {
        // False when no fingerprint dialog is showing. Otherwise it returns the dialog's own
        // verify flag, which showVerifyFingerprintDialog sets to true.
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            return zkAdminDialog.isVerify();
        }

        return false;
    }

    public void dismiss() {
        // A dialog that is no longer shown keeps its reference until the next
        // showVerifyFingerprintDialog replaces it.
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            zkAdminDialog.dismiss();
            zkAdminDialog = null;
        }
    }

    private void showVerifyFingerprintDialog() {
        // Closes any open fingerprint dialog first so only one exists. The new dialog cannot be
        // cancelled by touching outside, which leaves its button as the way out.
        dismiss();
        zkAdminDialog = new ZKAdminDialog(getContext()).Builder();
        zkAdminDialog.setMessage(R.string.workbench_account_finger_login_title);
        zkAdminDialog.showLayout(true);
        zkAdminDialog.setVerify(true);
        zkAdminDialog.setCanceledOnTouchOutside(false);
        // The positive slot carries the cancel label. Pressing it reports
        // onForgetPasswordByFp(false) and resets AuthenticateManager's temporary cache.
        zkAdminDialog.setPositiveButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onForgetPasswordByFp(false);

                AuthenticateManager.getInstance().resetTemporaryCache();
            }
        });
        zkAdminDialog.show();
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Every outcome of this screen goes through these methods. Each call site checks that a
     * callback is set, so without one the buttons do nothing beyond their dialogs.
     */
    public interface Callback {
        void onCancel();

        void onLogin(String password);

        void onForgetPassword();

        void onForgetPasswordByFp(boolean isForget);

        void onFingerpringLogin();
    }
}
