/*
 * Collects who the visitor is coming to see: one editor takes a name or phone number, checks its
 * format, then looks it up among personnel records. validateEditorAsync does the lookup and
 * returns an error string or null, and onEditorError shows that message and enables OK only on a
 * pass. A successful lookup stores the person's pin and name, which the parent reads through
 * getUserPin and getName after the OK click hands the editor text to Callback.onNext. The parent
 * sets the visitor's identity number before each showing so that the visitor cannot enter
 * themselves as the visitee.
 */
package com.quanetia.android.module.workbench.view.visitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.InactivityTimeoutHandler;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ValidationUtils;

import java.sql.SQLException;
import java.util.List;

public class WorkbenchVisiteeInfoView extends WorkbenchTimeoutView implements View.OnClickListener {
  private WorkbenchEditText mVisiteeEditor;
  private String mUserPin;
  private String mName;

  /**
   * Identity number of the visitor, used to reject a visitee with the same number. onPrepareHide
   * clears it, so it must be set again before every showing.
   */
  private String mVisitorIdentityNumber;

  private Button mBtnOk;
  private Callback mCallback;

  public void setVisitorIdentityNumber(String visitorIdentityNumber) {
    mVisitorIdentityNumber = visitorIdentityNumber;
  }

  public WorkbenchVisiteeInfoView(Context context) {
    super(context);
  }

  public WorkbenchVisiteeInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WorkbenchVisiteeInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public WorkbenchVisiteeInfoView(
          Context context,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.workbench_layout_visitee_info;
  }

  @Override
  public int getInactivityTimeout() {
    // No inactivity timeout
    return InactivityTimeoutHandler.NEVER_TIMEOUT;
  }

  @Override
  public void onPrepareShow() {
    mVisiteeEditor.setText(null);
    // Drops the previous lookup so a new showing starts with no visitee, and OK stays disabled
    // until the editor passes.
    mUserPin = null;
    mName = null;
    mBtnOk.setEnabled(false);
  }

  @Override
  public void onShown() {
    // No-op
  }

  @Override
  public void onPrepareHide() {
    mVisiteeEditor.dismissDialog();
    mVisitorIdentityNumber = null;
  }

  @Override
  public void onHidden() {
    // No-op
  }

  @Override
  public void onLayoutInflated() {
    mVisiteeEditor = (WorkbenchEditText) findViewById(R.id.visitee_editor);
    mVisiteeEditor.setOnEditorListener(this);
    mVisiteeEditor.setUserInteractionListener(this);

    ((Button) findViewById(R.id.btn_negative)).setOnClickListener(this);
    mBtnOk = (Button) findViewById(R.id.btn_positive);
    mBtnOk.setOnClickListener(this);
    mBtnOk.setText(R.string.workbench_visitor_next);
  }

  @Override
  public boolean validateEditor(WorkbenchEditText editText, String text) {
    // Always false; the checking and lookup for this editor happen in validateEditorAsync.
    return false;
  }

  @Override
  public String validateEditorAsync(WorkbenchEditText editText, String text) {
    // The text must look like a user name or a phone number; anything else is rejected before the
    // database is queried.
    if (!ValidationUtils.validateUserName(text) && !ValidationUtils.validatePhone(text)) {
      return getResources().getString(R.string.workbench_error_invalid_name_or_phone);
    }

    Personnel user = null;
    try {
      List<Personnel> matchedUsers = new PersonnelDao(getContext()).queryByNameOrPhone(getContext(), text);
      if (!ListUtils.isEmpty(matchedUsers)) {
        // Prefer a match whose identity number differs from the visitor's
        for (Personnel item : matchedUsers) {
          if (mVisitorIdentityNumber == null
              || !mVisitorIdentityNumber.equalsIgnoreCase(item.getUserProfile().getIdentityNumber())) {
            user = item;
            break;
          }
        }

        // Every match shares the visitor's number, so the first is taken, and the check below then
        // rejects it with the same-identity message.
        if (user == null) {
          user = matchedUsers.get(0);
        }
      }
    } catch (SQLException e) {
      // A query failure leaves user null, so it is reported to the user as visitee not found.
      e.printStackTrace();
    }
    if (user == null) {
      return getResources().getString(R.string.workbench_visitor_error_visitee_not_found);
    }
    if (mVisitorIdentityNumber != null
        && mVisitorIdentityNumber.equalsIgnoreCase(user.getUserProfile().getIdentityNumber())) {
      return getResources().getString(R.string.workbench_visitor_error_the_same_identity_number);
    }
    // Set only on a successful lookup; the parent passes these on as the visitee id and name.
    mUserPin = user.getPin();
    mName = user.getUserProfile().getName();
    return null;
  }

  @Override
  public void onEditorError(WorkbenchEditText editText, boolean isPass, String errorMessage) {
    editText.setError(errorMessage);
    mBtnOk.setEnabled(isPass);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_negative) {
      if (mCallback != null) {
        mCallback.onCancel();
      }
    } else if (id == R.id.btn_positive) {
      if (mCallback != null) {
        mCallback.onNext(mVisiteeEditor.getText());
      }
    }
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  public String getNameOrPhone() {
    return mVisiteeEditor.getText();
  }

  public String getUserPin() {
    return mUserPin;
  }

  public String getName() {
    return mName;
  }

  public interface Callback {
    void onCancel();

    void onNext(String nameOrPhone);

  }
}
