/*
 * Collects a new admin password twice and hands both strings to a Callback once the user confirms.
 * validateEditor checks that the two fields match and enables or disables the OK button through
 * onEditorError. show(boolean) must be used to pick the mode, since it sets resetPassword, the
 * hint and the button label before showing. In reset mode OK submits at once. Otherwise OK opens a
 * ZKAdminDialog asking for finger enrollment, and its skip button submits instead. While that
 * dialog is open, outside code pushes finger images and progress into it through setFingerImage
 * and setFingerProgress.
 */
package com.quanetia.android.module.workbench.view.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanetia.android.gui.dialog.ZKAdminDialog;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.InactivityTimeoutHandler;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

/**
 * WorkbenchSignUpView.java (com.quanetia.android.module.workbench.view.account)
 */

public class WorkbenchSignUpView extends WorkbenchTimeoutView implements View.OnClickListener {

    private TextView mHintView;
    private WorkbenchEditText mPasswordEditor;
    private WorkbenchEditText mConfirmPasswordEditor;
    private Button mBtnOk;
    private Callback mCallback;

    /**
     * The enrollment dialog currently held. dismiss() sets it back to null, and the finger image,
     * progress and verify methods act only while it is non-null and shown.
     */
    private ZKAdminDialog zkAdminDialog;
    /**
     * Set by show(boolean). When true, OK calls onSignUp directly instead of opening the
     * enrollment dialog.
     */
    private boolean resetPassword = false;

    public WorkbenchSignUpView(Context context) {
        super(context);
    }

    public WorkbenchSignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchSignUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorkbenchSignUpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getInactivityTimeout() {
        // Returns the handler's never-timeout constant, so this view does not close itself for
        // inactivity.
        return InactivityTimeoutHandler.NEVER_TIMEOUT;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_sign_up;
    }

    @Override
    public void onLayoutInflated() {
        mHintView = (TextView) findViewById(R.id.tv_hint);

        mPasswordEditor = (WorkbenchEditText) findViewById(R.id.password_editor);
        // Both editors report interaction and editing to this view, whose validateEditor and
        // onEditorError then decide the error text and the OK state.
        mPasswordEditor.setUserInteractionListener(this);
        mPasswordEditor.setOnEditorListener(this);

        mConfirmPasswordEditor = (WorkbenchEditText) findViewById(R.id.confirm_password_editor);
        mConfirmPasswordEditor.setUserInteractionListener(this);
        mConfirmPasswordEditor.setOnEditorListener(this);

        Button btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);

        mBtnOk = (Button) findViewById(R.id.btn_positive);
        // This default label is replaced by show(boolean) according to the mode.
        mBtnOk.setText(R.string.workbench_account_next);

        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onPrepareShow() {
        // Each show starts with both fields empty and OK disabled, so nothing can be submitted
        // until a check passes.
        mPasswordEditor.setText(null);
        mConfirmPasswordEditor.setText(null);

        mBtnOk.setEnabled(false);
    }

    @Override
    public void onPrepareHide() {
        // Closes any popups the editors opened before the view goes away.
        mPasswordEditor.dismissDialog();
        mConfirmPasswordEditor.dismissDialog();
    }

    @Override
    public void onHidden() {
        // Once hidden, the enrollment dialog is closed too, if it is still showing.
        dismiss();
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editor, String content) {
        // An empty field clears its error and disables OK. Every path returns true.
        if (TextUtils.isEmpty(content)) {
            onEditorError(editor, false, null);
            return true;
        }

        // The confirm field is compared with the first one. A non-empty first field rechecks a
        // non-empty confirm field against the new content.
        if (editor.getId() == R.id.confirm_password_editor) {
            String password = mPasswordEditor.getText();
            // For example, first field "1234" and confirm "1235" shows the mismatch message and
            // disables OK, while confirm "1234" clears the error and enables OK.
            if (!content.equals(password)) {
                onEditorError(editor, false, getResources().getString(R.string.workbench_account_error_new_password_not_match_message));
            } else {
                onEditorError(editor, true, null);
            }
        } else if (!TextUtils.isEmpty(mConfirmPasswordEditor.getText())) {
            // The result is applied to the confirm editor, not to the one being edited. If the
            // confirm field is still empty, neither the error nor the OK state changes here.
            boolean match = content.equals(mConfirmPasswordEditor.getText());
            onEditorError(mConfirmPasswordEditor, match, match ? null : getResources().getString(R.string.workbench_account_error_new_password_not_match_message));
        }

        return true;
    }

    @Override
    public void onEditorError(WorkbenchEditText editor, boolean validateSuccess, String errorMessage) {
        // OK mirrors only the result of the most recent check, whichever field it came from.
        editor.setError(errorMessage);

        mBtnOk.setEnabled(validateSuccess);
    }

    /**
     * For example, true shows the reset hint and the reset label, and makes OK submit directly.
     * False shows the set-password hint and the next label, and routes OK through the enrollment
     * dialog.
     */
    public void show(boolean restPassword) {
        setResetPassword(restPassword);
        mHintView.setText(restPassword ? R.string.workbench_account_reset_password : R.string.workbench_account_set_password_hint);
        mBtnOk.setText(restPassword ? R.string.workbench_account_reset : R.string.workbench_account_next);

        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Cancel only notifies the callback. The view does not hide itself here.
        if (id == R.id.btn_negative) {
            if (mCallback != null) {
                mCallback.onCancel();
            }
        }

        if (id == R.id.btn_positive) {
            if (isResetPassword()) {
                onSignUp();
            } else {
                showEnrollFingerprintDialog();
            }
        }
    }

    /**
     * Closes and forgets the dialog only while it is shown. A dialog that exists but is not shown
     * stays referenced.
     */
    public void dismiss() {
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            zkAdminDialog.dismiss();
            zkAdminDialog = null;
        }
    }

    private void showEnrollFingerprintDialog() {
        // Closes any earlier dialog first, so only one enrollment dialog is held at a time.
        dismiss();
        zkAdminDialog = new ZKAdminDialog(getContext()).Builder();
        zkAdminDialog.setMessage(R.string.workbench_account_finger_enroll_title);
        zkAdminDialog.showLayout(true);
        // isVerify() reads this flag back from the dialog while it is shown.
        zkAdminDialog.setVerify(false);
        zkAdminDialog.setCanceledOnTouchOutside(false);
        // The skip button submits the passwords without finger enrollment.
        zkAdminDialog.setPositiveButton(R.string.workbench_account_skip, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUp();
            }
        });
        zkAdminDialog.show();
    }

    public void onSignUp() {
        // Closes the enrollment dialog first, then passes both field texts exactly as entered.
        dismiss();
        if (mCallback != null) {
            mCallback.onSignUp(mPasswordEditor.getText(), mConfirmPasswordEditor.getText());
        }
    }

    public void setProgress(final int percent) {

    }

    /**
     * Dropped silently when no dialog is shown.
     */
    public void setFingerImage(Bitmap portrait) {
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            zkAdminDialog.showFingerImage(portrait);
        }
    }

    public void setFingerProgress(int progress) {
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            zkAdminDialog.showProgress(progress);
        }
    }

    public boolean isFingerShow() {
        return (zkAdminDialog != null && zkAdminDialog.isShown());
    }

    /**
     * Returns false whenever no dialog is shown.
     */
    public boolean isVerify() {
        if (zkAdminDialog != null && zkAdminDialog.isShown()) {
            return zkAdminDialog.isVerify();
        }
        return false;
    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editor, String content) {
        // No asynchronous check is made for these fields.
        return null;
    }

    @Override
    public void onShown() {

    }

    public boolean isResetPassword() {
        return resetPassword;
    }

    public void setResetPassword(boolean resetPassword) {
        this.resetPassword = resetPassword;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Receives the outcome of this view: a submitted password pair, or a cancel.
     */
    public interface Callback {
        /**
         * Called when user confirmed new admin password.
         *
         * @param newPassword        The new password string.
         * @param confirmedPassword  The confirmed password string.
         */
        void onSignUp(String newPassword, String confirmedPassword);

        /**
         * Called when user click CANCEL button.
         */
        void onCancel();
    }
}
