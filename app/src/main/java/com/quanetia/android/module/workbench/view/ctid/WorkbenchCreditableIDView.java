/*
 * Collects a person's name and identity number, checks both formats with ValidationUtils, and
 * passes them to a Callback for onAuthenticateCtid. Each edit runs validateEditor, which shows an
 * error for a bad field and enables OK only when both fields are filled and valid. Pressing OK
 * hides the view, checks the network and then calls the callback. While the view is shown,
 * isIdReaderRequired returns true, and setIdCardInfo can fill both fields from a read card.
 */
package com.quanetia.android.module.workbench.view.ctid;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.util.ValidationUtils;

/**
 * WorkbenchCreditableIDView.java (com.quanetia.android.module.workbench.view.ctid)
 */

public class WorkbenchCreditableIDView extends WorkbenchTimeoutView implements View.OnClickListener {

    private WorkbenchEditText mNameEditor;
    private WorkbenchEditText mIdentityNumberEditor;
    private Button mBtnOk;
    private Callback mCallback;

    public WorkbenchCreditableIDView(Context context) {
        super(context);
    }

    public WorkbenchCreditableIDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchCreditableIDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorkbenchCreditableIDView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getInactivityTimeout() {
        // 60 * 1000 = 60000, the inactivity limit this view hands to the base timeout handling.
        return 60 * 1000;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_ctid;
    }

    @Override
    public void onLayoutInflated() {
        mNameEditor = (WorkbenchEditText) findViewById(R.id.name_editor);
        mNameEditor.setOnEditorListener(this);
        mNameEditor.setUserInteractionListener(this);

        mIdentityNumberEditor = (WorkbenchEditText) findViewById(R.id.identity_number_editor);
        mIdentityNumberEditor.setOnEditorListener(this);
        mIdentityNumberEditor.setUserInteractionListener(this);

        mBtnOk = (Button) findViewById(R.id.btn_positive);
        mBtnOk.setText(R.string.workbench_authenticate);
        mBtnOk.setOnClickListener(this);

        Button btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onPrepareShow() {
        // Each show starts with both fields empty and OK disabled.
        mNameEditor.setText(null);
        mIdentityNumberEditor.setText(null);

        mBtnOk.setEnabled(false);
    }

    @Override
    public void onPrepareHide() {
        mNameEditor.dismissDialog();
        mIdentityNumberEditor.dismissDialog();
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editor, String content) {
        // An empty field clears its error and disables OK without running any format check.
        if (TextUtils.isEmpty(content)) {
            onEditorError(editor, false, null);
            return true;
        }

        int id = editor.getId();
        // Each failed format check shows its own message, disables OK and returns early, so the
        // combined check below runs only for content that passed.
        if (id == R.id.name_editor) {
            if (!ValidationUtils.validateUserName(content)) {
                onEditorError(editor, false, getResources().getString(R.string.workbench_error_invalid_name));
                return true;
            }
        }

        if (id == R.id.identity_number_editor) {
            if (!ValidationUtils.validateIdentityNumber(getContext(), content)) {
                onEditorError(editor, false, getResources().getString(R.string.zkbioid_error_invalid_identity_number));
                return true;
            }
        }

        if (id == R.id.phone_editor) {
            if (!ValidationUtils.validatePhone(content)) {
                onEditorError(editor, false, getResources().getString(R.string.workbench_visitor_message_invalid_phone));
                return true;
            }
        }

        // OK is enabled only when this field passed its check and both fields hold text. The other
        // field's format is rechecked here as well.
        boolean submitEnabled = !TextUtils.isEmpty(mNameEditor.getText()) &&
                !TextUtils.isEmpty(mIdentityNumberEditor.getText()) &&
                ValidationUtils.validateUserName(mNameEditor.getText()) &&
                ValidationUtils.validateIdentityNumber(getContext(), mIdentityNumberEditor.getText());
        // For example, a valid name typed while the ID field is still empty clears the name error
        // but leaves OK disabled.
        onEditorError(editor, submitEnabled, null);

        return true;
    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editor, String content) {
        return null;
    }

    @Override
    public void onEditorError(WorkbenchEditText editor, boolean validateSuccess, String errorMessage) {
        // The OK state follows the last call only, whichever field triggered it.
        editor.setError(errorMessage);

        mBtnOk.setEnabled(validateSuccess);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_positive) {
            // The view hides before the network check. Without a network, only a toast tells the
            // user and the callback is not called.
            hide();

            if (!NetworkHelper.isConnected(getContext())) {
                ToastUtils.showInfo(getContext(), R.string.zkbioid_unavailable_network);
                return;
            }

            if (mCallback != null) {
                mCallback.onAuthenticateCtid(getName(), getIdentityNumber());
            }
        }

        if (id == R.id.btn_negative) {
            hide();
        }
    }

    public String getName() {
        return mNameEditor.getText();
    }

    public String getIdentityNumber() {
        return mIdentityNumberEditor.getText();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onHidden() {
    }

    /**
     * Reader data is wanted only while this form is on screen.
     */
    public boolean isIdReaderRequired() {
        return isShown();
    }

    /**
     * A null card is ignored. Fields are overwritten and a beep plays only when the card's name or
     * ID differs, case-insensitively, from what is entered, so rereading the same card stays
     * silent.
     */
    public void setIdCardInfo(IdCardMetadata cardMetadata) {
        if (cardMetadata != null) {
            if (!cardMetadata.getName().equalsIgnoreCase(getName()) ||
                !cardMetadata.getId().equalsIgnoreCase(getIdentityNumber())){

                mNameEditor.setText(cardMetadata.getName());
                mIdentityNumberEditor.setText(cardMetadata.getId());

                SoundPlayer.play(getContext(), R.raw.beep2);
            }
        }

    }

    /**
     * Receives the name and identity number when the user confirms.
     */
    public interface Callback {
        void onAuthenticateCtid(String name, String identityNumber);
    }
}
