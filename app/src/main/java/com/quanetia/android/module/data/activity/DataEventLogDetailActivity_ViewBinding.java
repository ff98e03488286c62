/*
 * Binds the detail activity's view fields from a source view tree and attaches debounced click
 * handlers to the two picture image views, both forwarding to the activity's onClick. The
 * constructor does every lookup at once. A missing id or a view of the wrong class therefore fails
 * during construction rather than at first use. The binder keeps the target and the two clickable
 * views, so unbind can null every bound field, detach both listeners and then refuse a second
 * call.
 */
package com.quanetia.android.module.data.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.module.data.R;

public class DataEventLogDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private DataEventLogDetailActivity target;

  /**
   * The iv_idcard_photo view, kept only so unbind can remove its click listener.
   */
  private View view2131493061;

  /**
   * The iv_event_picture view, kept only so unbind can remove its click listener.
   */
  private View view2131493059;

  @UiThread
  public DataEventLogDetailActivity_ViewBinding(DataEventLogDetailActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs, or the required lookups below find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DataEventLogDetailActivity_ViewBinding(final DataEventLogDetailActivity target,
      View source) {
    this.target = target;

    // Scratch holder reused for each view that needs both a field assignment and a click listener.
    View view;
    // findRequiredView throws if the id is absent from the source tree; the quoted text names the
    // field in that error message.
    target.mPersonPhotoPanel = Utils.findRequiredView(source, R.id.fll_photo_panel, "field 'mPersonPhotoPanel'");
    // The AsType variant also casts, so a layout view of another class fails here instead of where
    // the field is first used.
    target.mPersonPhotoView = Utils.findRequiredViewAsType(source, R.id.iv_photo_view, "field 'mPersonPhotoView'", CircleImageView.class);
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.tv_pin, "field 'mPinView'", ArrowRowView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameView'", ArrowRowView.class);
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'mGenderView'", ArrowRowView.class);
    target.mNationView = Utils.findRequiredViewAsType(source, R.id.tv_nation, "field 'mNationView'", ArrowRowView.class);
    target.mBirthdateView = Utils.findRequiredViewAsType(source, R.id.tv_birthdate, "field 'mBirthdateView'", ArrowRowView.class);
    target.mIdentityNumberView = Utils.findRequiredViewAsType(source, R.id.tv_identity_number, "field 'mIdentityNumberView'", ArrowRowView.class);
    target.mAddressView = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mAddressView'", ArrowRowView.class);
    target.mIssuingAuthorityView = Utils.findRequiredViewAsType(source, R.id.tv_issuing_authority, "field 'mIssuingAuthorityView'", ArrowRowView.class);
    target.mPeriodOfValidityView = Utils.findRequiredViewAsType(source, R.id.tv_period_of_validity, "field 'mPeriodOfValidityView'", ArrowRowView.class);
    target.mAuthenticateTypeView = Utils.findRequiredViewAsType(source, R.id.tv_authenticate_type, "field 'mAuthenticateTypeView'", ArrowRowView.class);
    target.mAuthenticateResultView = Utils.findRequiredViewAsType(source, R.id.tv_authenticate_result, "field 'mAuthenticateResultView'", ArrowRowView.class);
    target.mAuthenticateDateView = Utils.findRequiredViewAsType(source, R.id.tv_authenticate_date, "field 'mAuthenticateDateView'", ArrowRowView.class);
    target.mVisiteeNameView = Utils.findRequiredViewAsType(source, R.id.tv_visitee_name, "field 'mVisiteeNameView'", ArrowRowView.class);
    target.mCardTypeView  = Utils.findRequiredViewAsType(source, R.id.tv_card_type, "field 'mCardTypeView'", ArrowRowView.class);
    target.mAliasView = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'mAliasView'", ArrowRowView.class);
    target.mCertificateNumberView = Utils.findRequiredViewAsType(source, R.id.tv_certificate_number,"field 'mCertificateNumberView'", ArrowRowView.class);
    target.mNumberOfIssues = Utils.findRequiredViewAsType(source, R.id.tv_number_of_issues, "field 'mNumberOfIssues'", ArrowRowView.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'mPhoneNumberView'", ArrowRowView.class);
    target.mCardNoView = Utils.findRequiredViewAsType(source, R.id.tv_card_no, "field 'mCardNoView'", ArrowRowView.class);
    target.mPictureTextView = Utils.findRequiredViewAsType(source, R.id.tv_picture, "field 'mPictureTextView'", TextView.class);
    target.mIdcardPhotoPanel = Utils.findRequiredView(source, R.id.lly_idcard_photo, "field 'mIdcardPhotoPanel'");
    // Looked up untyped first so the same instance can be cast into the field and also receive the
    // listener; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.iv_idcard_photo, "field 'mIdcardPhotoImageView' and method 'onClick'");
    target.mIdcardPhotoImageView = Utils.castView(view, R.id.iv_idcard_photo, "field 'mIdcardPhotoImageView'", ImageView.class);
    view2131493061 = view;
    // A debouncing listener drops clicks that arrive in quick succession; both image views share
    // target.onClick, which receives the clicked view as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEventPictureTextView = Utils.findRequiredViewAsType(source, R.id.tv_event_picture, "field 'mEventPictureTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_event_picture, "field 'mEventPictureImageView' and method 'onClick'");
    target.mEventPictureImageView = Utils.castView(view, R.id.iv_event_picture, "field 'mEventPictureImageView'", ImageView.class);
    view2131493059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPanelDividerView = Utils.findRequiredView(source, R.id.panel_divider_view, "field 'mPanelDividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DataEventLogDetailActivity target = this.target;
    // A second unbind call throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so the binder stops holding the activity.
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity keeps no view references
    // after unbind.
    target.mPersonPhotoPanel = null;
    target.mPersonPhotoView = null;
    target.mPinView = null;
    target.mNameView = null;
    target.mGenderView = null;
    target.mNationView = null;
    target.mBirthdateView = null;
    target.mIdentityNumberView = null;
    target.mAddressView = null;
    target.mIssuingAuthorityView = null;
    target.mPeriodOfValidityView = null;
    target.mAuthenticateTypeView = null;
    target.mAuthenticateResultView = null;
    target.mAuthenticateDateView = null;
    target.mVisiteeNameView = null;
    target.mCardTypeView = null;
    target.mAliasView = null;
    target.mCertificateNumberView = null;
    target.mNumberOfIssues = null;
    target.mPhoneNumberView = null;
    target.mCardNoView = null;
    target.mPictureTextView = null;
    target.mIdcardPhotoPanel = null;
    target.mIdcardPhotoImageView = null;
    target.mEventPictureTextView = null;
    target.mEventPictureImageView = null;
    target.mPanelDividerView = null;

    // Listeners are removed from the kept views so later clicks no longer call back into the
    // activity.
    view2131493061.setOnClickListener(null);
    view2131493061 = null;
    view2131493059.setOnClickListener(null);
    view2131493059 = null;
  }
}
