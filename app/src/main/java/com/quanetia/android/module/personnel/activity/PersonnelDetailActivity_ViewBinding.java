/*
 * Binds the PersonnelDetailActivity layout to its fields. These cover seven row views, the
 * fingerprint and face panels with their enrolled counts, two photos with their hints, and the
 * save button. Four views, the two panels and the two photos, send clicks to target.onClick. Every
 * lookup is required, so a missing id throws during construction. unbind clears all seventeen
 * fields, detaches the four listeners, and may run only once.
 */
package com.quanetia.android.module.personnel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.module.personnel.R;

public class PersonnelDetailActivity_ViewBinding implements Unbinder {
  private PersonnelDetailActivity target;

  /**
   * Click targets kept for unbind. All four are non-null after construction.
   */
  private View view2131492954;

  private View view2131492960;

  private View view2131492968;

  private View view2131492977;

  @UiThread
  public PersonnelDetailActivity_ViewBinding(PersonnelDetailActivity target) {
    // Searching from the decor view covers every id in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonnelDetailActivity_ViewBinding(final PersonnelDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'mPinView'", EditTextRowView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", EditTextRowView.class);
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGenderView'", SpinnerRowView.class);
    target.mNationView = Utils.findRequiredViewAsType(source, R.id.nation, "field 'mNationView'", SpinnerRowView.class);
    target.mIdentityNumberView = Utils.findRequiredViewAsType(source, R.id.identity_number, "field 'mIdentityNumberView'", EditTextRowView.class);
    target.mCardNoView = Utils.findRequiredViewAsType(source, R.id.card_no, "field 'mCardNoView'", EditTextRowView.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumberView'", EditTextRowView.class);
    // The description names both the field and the method, so a failed lookup reports both.
    view = Utils.findRequiredView(source, R.id.lly_fingerprint, "field 'mEnrollFingerprintView' and method 'onClick'");
    target.mEnrollFingerprintView = view;
    view2131492954 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lly_face, "field 'mEnrollFaceView' and method 'onClick'");
    target.mEnrollFaceView = view;
    view2131492960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEnrolledFingerprintCount = Utils.findRequiredViewAsType(source, R.id.tv_enrolled_fingerprint_count, "field 'mEnrolledFingerprintCount'", TextView.class);
    target.mEnrolledFaceCount = Utils.findRequiredViewAsType(source, R.id.tv_enrolled_face_count, "field 'mEnrolledFaceCount'", TextView.class);
    // castView checks that the found view is an ImageView; a mismatch throws with the description.
    view = Utils.findRequiredView(source, R.id.iv_idcard_photo, "field 'mIdCardPhoto' and method 'onClick'");
    target.mIdCardPhoto = Utils.castView(view, R.id.iv_idcard_photo, "field 'mIdCardPhoto'", ImageView.class);
    view2131492968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_person_photo, "field 'mPersonPhoto' and method 'onClick'");
    target.mPersonPhoto = Utils.castView(view, R.id.iv_person_photo, "field 'mPersonPhoto'", ImageView.class);
    view2131492977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_photo_hint, "field 'mPhotoHint'", TextView.class);
    target.mIdCardPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_add_idcard_photo_hint, "field 'mIdCardPhotoHint'", TextView.class);
    target.mPersonPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_add_person_photo_hint, "field 'mPersonPhotoHint'", TextView.class);
    // The save button is bound without a listener, so this binding does not route its clicks.
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'mSaveButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonnelDetailActivity target = this.target;
    // The first unbind clears target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPinView = null;
    target.mNameView = null;
    target.mGenderView = null;
    target.mNationView = null;
    target.mIdentityNumberView = null;
    target.mCardNoView = null;
    target.mPhoneNumberView = null;
    target.mEnrollFingerprintView = null;
    target.mEnrollFaceView = null;
    target.mEnrolledFingerprintCount = null;
    target.mEnrolledFaceCount = null;
    target.mIdCardPhoto = null;
    target.mPersonPhoto = null;
    target.mPhotoHint = null;
    target.mIdCardPhotoHint = null;
    target.mPersonPhotoHint = null;
    target.mSaveButton = null;

    // No null checks are needed because all four click targets came from required lookups.
    view2131492954.setOnClickListener(null);
    view2131492954 = null;
    view2131492960.setOnClickListener(null);
    view2131492960 = null;
    view2131492968.setOnClickListener(null);
    view2131492968 = null;
    view2131492977.setOnClickListener(null);
    view2131492977 = null;
  }
}
