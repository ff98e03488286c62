/*
 * Runs the visitor registration flow as three child panels shown one at a time: visitor details,
 * then the visitee, then the verification type. Each child reports through its own Callback, which
 * this view handles by hiding and showing children, and any cancel hides the whole panel. When a
 * verification type is chosen, the panel hides itself and hands everything gathered in the first
 * two steps to its own Callback. Card reads arrive through setIdCardInfo, which fills the visitor
 * step, and isIdReaderRequired tells the caller when that step is on screen.
 */
package com.quanetia.android.module.workbench.view.visitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

public class WorkbenchVisitorView extends WorkbenchTimeoutView {
  private WorkbenchVisitorInfoView mVisitorInfoView;
  private WorkbenchVisiteeInfoView mVisiteeInfoView;
  private WorkbenchVerifyTypeView mVerifyTypeView;

  private Callback mCallback;

  public WorkbenchVisitorView(Context context) {
    super(context);
  }

  public WorkbenchVisitorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WorkbenchVisitorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public WorkbenchVisitorView(
          Context context,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.workbench_layout_visitor_panel;
  }

  @Override
  public int getInactivityTimeout() {
    // Unlike the child panels, which never time out, the whole flow has a finite timeout of 60 *
    // 1000 = 60000; each child passes user interaction up to this view through
    // setUserInteractionListener.
    return 60 * 1000;
  }

  @Override
  public void onPrepareShow() {
    // Each showing restarts at the visitor step and drops card data left from an earlier visitor.
    mVisitorInfoView.show();
    mVisiteeInfoView.hide();
    mVerifyTypeView.hide();

    mVisitorInfoView.setIdCardMetadata(null);
  }

  @Override
  public void onShown() {
    // No-op
  }

  @Override
  public void onPrepareHide() {
    mVisitorInfoView.hide();
    mVisiteeInfoView.hide();
    mVerifyTypeView.hide();
  }

  @Override
  public void onHidden() {
    // No-op
  }

  @Override
  public void onLayoutInflated() {
    mVisitorInfoView = (WorkbenchVisitorInfoView) findViewById(R.id.workbench_visitor_info_panel);
    mVisitorInfoView.setUserInteractionListener(this);
    mVisitorInfoView.setCallback(new WorkbenchVisitorInfoView.Callback() {
      @Override
      public void onNext(String name, String identityNumber, String phone) {
        mVisitorInfoView.hide();

        // Set before show so the visitee lookup can reject the visitor's own identity number; the
        // visitee panel clears this number whenever it hides.
        mVisiteeInfoView.setVisitorIdentityNumber(mVisitorInfoView.getIdentityNumber());
        mVisiteeInfoView.show();
        mVerifyTypeView.hide();
      }

      @Override
      public void onCancel() {
        WorkbenchVisitorView.this.hide();
      }
    });

    mVisiteeInfoView = (WorkbenchVisiteeInfoView) findViewById(R.id.workbench_visitee_info_panel);
    mVisiteeInfoView.setUserInteractionListener(this);
    mVisiteeInfoView.setCallback(new WorkbenchVisiteeInfoView.Callback() {
      @Override
      public void onNext(String nameOrPhone) {
        // Only an empty entry is stopped here, with a toast; whether the visitee matched was
        // already settled by the visitee panel enabling its OK button.
        if (validateVisiteeInfo(nameOrPhone)) {
          mVisitorInfoView.hide();
          mVisiteeInfoView.hide();
          mVerifyTypeView.show();
        }
      }

      @Override
      public void onCancel() {
          WorkbenchVisitorView.this.hide();
      }
    });

    mVerifyTypeView = (WorkbenchVerifyTypeView) findViewById(R.id.workbench_verify_type_panel);
    mVerifyTypeView.setUserInteractionListener(this);
    mVerifyTypeView.setCallback(new WorkbenchVerifyTypeView.Callback() {
      @Override
      public void onItemSelected(int authType) {
          // The child hide hooks shown here do not clear the texts, pin or name read below, so
          // they still hold the entered values after the panel hides.
          WorkbenchVisitorView.this.hide();
        if (mCallback != null) {
          // ID card metadata is only passed along for ID verification (type 16)
          mCallback.onAuthenticateVisitor(
              authType == VerifyType.TYPE_IDCARD ? mVisitorInfoView.getIdCardMetadata() : null,
              mVisitorInfoView.getName(),
              mVisitorInfoView.getIdentityNumber(),
              mVisitorInfoView.getPhone(),
              mVisiteeInfoView.getUserPin(),
              mVisiteeInfoView.getName(),
              authType
          );
        }
      }

      @Override
      public void onCancel() {
        WorkbenchVisitorView.this.hide();
      }
    });
  }

  @Override
  public boolean validateEditor(WorkbenchEditText editText, String text) {
    return true;
  }

  @Override
  public void onEditorError(WorkbenchEditText editText, boolean isPass, String errorMessage) {

  }

  @Override
  public String validateEditorAsync(WorkbenchEditText editText, String text) {
    return null;
  }

  private boolean validateVisiteeInfo(String nameOrPhone) {
    if (TextUtils.isEmpty(nameOrPhone)) {
      ToastUtils.showInfo(getContext(), R.string.workbench_visitor_input_visitee_name_or_phone_hint);
      return false;
    }

    return true;
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  /**
   * True only while this panel and its visitor step are both shown, which is when a card read can
   * still fill the visitor fields.
   */
  public boolean isIdReaderRequired() {
    return isShown() && mVisitorInfoView.isShown();
  }

  public void setIdCardInfo(IdCardMetadata idCardMetadata) {
    // A card whose name and number already match the fields, ignoring case, changes nothing: for
    // card name Li and number ABC with fields li and abc, nothing is rewritten and no beep plays.
    if (idCardMetadata == null
            || (idCardMetadata.getName().equalsIgnoreCase(mVisitorInfoView.getName())
            && idCardMetadata.getId().equalsIgnoreCase(mVisitorInfoView.getIdentityNumber()))) {
      // Nothing need to do
      return;
    }

    mVisitorInfoView.setName(idCardMetadata.getName());
    mVisitorInfoView.setIdentityNumber(idCardMetadata.getId());
    // The card data is stored together with the fields it filled, and the beep confirms that the
    // fields changed.
    mVisitorInfoView.setIdCardMetadata(idCardMetadata);
    SoundPlayer.play(getContext(), R.raw.beep2);
  }

  /**
   * visiteeId receives the visitee's pin and way the chosen VerifyType constant;
   * visitorCardMetadata is null unless the ID card type was chosen.
   */
  public interface Callback {
    void onAuthenticateVisitor(IdCardMetadata visitorCardMetadata,
                               String visitorName,
                               String visitorIdNumber,
                               String visitorPhone,
                               String visiteeId,
                               String visiteeName,
                               int way);
  }
}
