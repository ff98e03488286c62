/*
 * Binds PersonnelBasicInfoFragment's annotated fields to views in a given layout and wires the
 * ID-photo click. The constructor looks up each required id in source, checks it against the
 * field's type, stores it on the fragment and attaches a debouncing listener that forwards clicks
 * to the fragment's onClick. unbind reverses this by clearing every field and the listener and
 * dropping the fragment reference, so a second unbind throws.
 */
package com.quanetia.android.module.personnel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.module.personnel.R;

public class PersonnelBasicInfoFragment_ViewBinding implements Unbinder {
  private PersonnelBasicInfoFragment target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View view7f0c00df;

  @UiThread
  public PersonnelBasicInfoFragment_ViewBinding(final PersonnelBasicInfoFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the string names the
    // field for that error.
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'mPinView'", EditTextRowView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", EditTextRowView.class);
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGenderView'", SpinnerRowView.class);
    target.mNationView = Utils.findRequiredViewAsType(source, R.id.nation, "field 'mNationView'", SpinnerRowView.class);
    target.mIdentityNumberView = Utils.findRequiredViewAsType(source, R.id.identity_number, "field 'mIdentityNumberView'", EditTextRowView.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumberView'", EditTextRowView.class);
    target.mCardNoView = Utils.findRequiredViewAsType(source, R.id.card_no,"field 'mCardNoView'", EditTextRowView.class);
    // The photo view is found once and then cast, because the same view serves both as the field
    // and as the click source.
    view = Utils.findRequiredView(source, R.id.iv_idcard_photo, "field 'mIdCardPhoto' and method 'onClick'");
    target.mIdCardPhoto = Utils.castView(view, R.id.iv_idcard_photo, "field 'mIdCardPhoto'", ImageView.class);
    view7f0c00df = view;
    // DebouncingOnClickListener filters out repeated clicks in quick succession before calling
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mIdCardPhotoPanel = Utils.findRequiredView(source, R.id.lly_idcard_photo, "field 'mIdCardPhotoPanel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonnelBasicInfoFragment target = this.target;
    // target also serves as the bound flag; a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPinView = null;
    target.mNameView = null;
    target.mGenderView = null;
    target.mNationView = null;
    target.mIdentityNumberView = null;
    target.mPhoneNumberView = null;
    target.mCardNoView = null;
    target.mIdCardPhoto = null;
    target.mIdCardPhotoPanel = null;

    // Removing the listener stops the view from calling back into a fragment whose fields are now
    // null.
    view7f0c00df.setOnClickListener(null);
    view7f0c00df = null;
  }
}
