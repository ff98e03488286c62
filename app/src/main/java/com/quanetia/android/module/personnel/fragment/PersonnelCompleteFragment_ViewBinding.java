/*
 * Wires the fragment's annotated view fields to the views of an inflated layout, and clears them
 * again later. The constructor looks up each id in the source view and stores the result on the
 * target; unbind nulls the same fields. The binding holds the target between the two calls, and
 * unbind can succeed only once.
 */
package com.quanetia.android.module.personnel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.module.personnel.R;

public class PersonnelCompleteFragment_ViewBinding implements Unbinder {
  private PersonnelCompleteFragment target;

  @UiThread
  public PersonnelCompleteFragment_ViewBinding(PersonnelCompleteFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted field name goes into that message. Each layout passed in must therefore contain all
    // of these ids with matching view types.
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'mPinView'", EditTextRowView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", EditTextRowView.class);
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGenderView'", SpinnerRowView.class);
    target.mNationView = Utils.findRequiredViewAsType(source, R.id.nation, "field 'mNationView'", SpinnerRowView.class);
    target.mIdentityNumberView = Utils.findRequiredViewAsType(source, R.id.identity_number, "field 'mIdentityNumberView'", EditTextRowView.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumberView'", EditTextRowView.class);
    target.mCardNoView = Utils.findRequiredViewAsType(source, R.id.card_no, "field 'mCardNoView'", EditTextRowView.class);
    // The two enrollment rows are held as plain views, so only their presence is checked, not
    // their type.
    target.mEnrollFingerprintView = Utils.findRequiredView(source, R.id.lly_fingerprint, "field 'mEnrollFingerprintView'");
    target.mEnrollFaceView = Utils.findRequiredView(source, R.id.lly_face, "field 'mEnrollFaceView'");
    target.mEnrolledFingerprintCount = Utils.findRequiredViewAsType(source, R.id.tv_enrolled_fingerprint_count, "field 'mEnrolledFingerprintCount'", TextView.class);
    target.mEnrolledFaceCount = Utils.findRequiredViewAsType(source, R.id.tv_enrolled_face_count, "field 'mEnrolledFaceCount'", TextView.class);
    target.mIdCardPhoto = Utils.findRequiredViewAsType(source, R.id.iv_idcard_photo, "field 'mIdCardPhoto'", ImageView.class);
    target.mPersonPhoto = Utils.findRequiredViewAsType(source, R.id.iv_person_photo, "field 'mPersonPhoto'", ImageView.class);
    target.mPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_photo_hint, "field 'mPhotoHint'", TextView.class);
    target.mIdCardPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_add_idcard_photo_hint, "field 'mIdCardPhotoHint'", TextView.class);
    target.mPersonPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_add_person_photo_hint, "field 'mPersonPhotoHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonnelCompleteFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before clearing the fields, so it no longer keeps the
    // fragment reachable.
    this.target = null;

    target.mPinView = null;
    target.mNameView = null;
    target.mGenderView = null;
    target.mNationView = null;
    target.mIdentityNumberView = null;
    target.mPhoneNumberView = null;
    target.mCardNoView = null;
    target.mEnrollFingerprintView = null;
    target.mEnrollFaceView = null;
    target.mEnrolledFingerprintCount = null;
    target.mEnrolledFaceCount = null;
    target.mIdCardPhoto = null;
    target.mPersonPhoto = null;
    target.mPhotoHint = null;
    target.mIdCardPhotoHint = null;
    target.mPersonPhotoHint = null;
  }
}
