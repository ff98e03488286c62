/*
 * Collects the visitor's own name, identity number and phone in three editors, and holds the ID
 * card data the parent supplies when a card is read. Each edit is checked synchronously in
 * validateEditor, which routes the result to onEditorError to show the field's message and set the
 * OK button. OK hands all three texts to Callback.onNext, and the parent later reads them back
 * through the getters together with getIdCardMetadata. The editor texts are cleared on each
 * showing; the card data is cleared by the parent on showing and here on detach.
 */
package com.quanetia.android.module.workbench.view.visitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.InactivityTimeoutHandler;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.util.ValidationUtils;

public class WorkbenchVisitorInfoView extends WorkbenchTimeoutView implements View.OnClickListener{
  private WorkbenchEditText mNameEditor;
  private WorkbenchEditText mIdentityNumberEditor;
  private WorkbenchEditText mPhoneEditor;

  private Button mBtnOk;
  private Callback mCallback;

  /**
   * Card data that came with a name and number filled from an ID card; the parent forwards it only
   * when ID card verification is chosen.
   */
  private IdCardMetadata mIdCardMetadata;

  public WorkbenchVisitorInfoView(Context context) {
    super(context);
  }

  public WorkbenchVisitorInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WorkbenchVisitorInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public WorkbenchVisitorInfoView(
          Context context,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Drops the card data when the view leaves the window, before the base class runs its own
    // detach handling.
    mIdCardMetadata = null;
    super.onDetachedFromWindow();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.workbench_layout_visitor_info;
  }

  @Override
  public int getInactivityTimeout() {
    // No inactivity timeout
    return InactivityTimeoutHandler.NEVER_TIMEOUT;
  }

  @Override
  public void onPrepareShow() {
    mNameEditor.setText(null);
    mIdentityNumberEditor.setText(null);
    mPhoneEditor.setText(null);
    // OK starts disabled, and only validateEditor can enable it again.
    mBtnOk.setEnabled(false);
  }

  @Override
  public void onShown() {
    // No-op
  }

  @Override
  public void onPrepareHide() {
    // Each editor may have a dialog open, so all three are dismissed and none stays on screen
    // after the panel hides.
    mNameEditor.dismissDialog();
    mIdentityNumberEditor.dismissDialog();
    mPhoneEditor.dismissDialog();
  }

  @Override
  public void onHidden() {
    // No-op
  }

  @Override
  public void onLayoutInflated() {
    mNameEditor = (WorkbenchEditText) findViewById(R.id.name_editor);
    mNameEditor.setOnEditorListener(this);
    mNameEditor.setUserInteractionListener(this);

    mIdentityNumberEditor = (WorkbenchEditText) findViewById(R.id.identity_number_editor);
    mIdentityNumberEditor.setOnEditorListener(this);
    mIdentityNumberEditor.setUserInteractionListener(this);

    mPhoneEditor = (WorkbenchEditText) findViewById(R.id.phone_editor);
    mPhoneEditor.setOnEditorListener(this);
    mPhoneEditor.setUserInteractionListener(this);

    mBtnOk = (Button) findViewById(R.id.btn_positive);
    mBtnOk.setText(R.string.workbench_visitor_next);
    mBtnOk.setOnClickListener(this);

    ((Button) findViewById(R.id.btn_negative)).setOnClickListener(this);
  }

  @Override
  public boolean validateEditor(WorkbenchEditText editText, String text) {
    // An empty field clears its error and disables OK, whichever of the three fields it is.
    if (TextUtils.isEmpty(text)) {
      onEditorError(editText, false, null);
      return true;
    }

    // Only the rule for the edited field runs here, chosen by its view id, and a failure shows
    // that field's message and disables OK. For example, typing a valid phone while the name is
    // still empty clears the phone's error but leaves OK disabled.
    int id = editText.getId();
    if (id == R.id.name_editor && !ValidationUtils.validateUserName(text)) {
      String errorMessage = getResources().getString(R.string.workbench_error_invalid_name);
      onEditorError(editText, false, errorMessage);
      return true;
    }

    if (id == R.id.identity_number_editor
            && !ValidationUtils.validateIdentityNumber(getContext(), text)) {
      String errorMessage = getResources().getString(R.string.zkbioid_error_invalid_identity_number);
      onEditorError(editText, false, errorMessage);
      return true;
    }

    if (id == R.id.phone_editor && !ValidationUtils.validatePhone(text)) {
      String errorMessage = getResources().getString(R.string.workbench_visitor_message_invalid_phone);
      onEditorError(editText, false, errorMessage);
      return true;
    }

    // Once the edited field passes, OK is enabled only when all three fields are non-empty and
    // each passes its own rule.
    onEditorError(editText,
            !TextUtils.isEmpty(mNameEditor.getText())
            && !TextUtils.isEmpty(mIdentityNumberEditor.getText())
            && !TextUtils.isEmpty(mPhoneEditor.getText())
            && ValidationUtils.validateUserName(mNameEditor.getText())
            && ValidationUtils.validateIdentityNumber(getContext(), mIdentityNumberEditor.getText())
            && ValidationUtils.validatePhone(mPhoneEditor.getText()), null);

    // Every path returns true; the outcome of the check reaches the screen through onEditorError.
    return true;
  }

  @Override
  public String validateEditorAsync(WorkbenchEditText editText, String text) {
    return null;
  }

  @Override
  public void onEditorError(WorkbenchEditText editText, boolean isPass, String errorMessage) {
    editText.setError(errorMessage);
    // OK follows whatever pass flag the caller gives, so validateEditor works that flag out over
    // all three fields, not just the edited one.
    mBtnOk.setEnabled(isPass);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_positive) {
      if (mCallback != null) {
        mCallback.onNext(
                mNameEditor.getText(),
                mIdentityNumberEditor.getText(),
                mPhoneEditor.getText()
        );
      }
    } else if (id == R.id.btn_negative) {
      if (mCallback != null) {
        mCallback.onCancel();
      }
    }
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  public String getName() {
    return mNameEditor.getText();
  }

  public String getIdentityNumber() {
    return mIdentityNumberEditor.getText();
  }

  public String getPhone() {
    return mPhoneEditor.getText();
  }

  /**
   * Used by the parent to fill the fields from a card read.
   */
  public void setName(final String name) {
    mNameEditor.setText(name);
  }

  public void setIdentityNumber(String identityNumber) {
    mIdentityNumberEditor.setText(identityNumber);
  }

  public void setIdCardMetadata(IdCardMetadata idCardMetadata) {
    // Stores whatever IdCardMetadata.copy returns for the argument; the parent passes null here on
    // each showing to drop the previous card.
    mIdCardMetadata = IdCardMetadata.copy(idCardMetadata);
  }

  public IdCardMetadata getIdCardMetadata() {
    return mIdCardMetadata;
  }

  public interface Callback {
    void onCancel();

    void onNext(String name, String identityNumber, String phone);
  }
}
