/*
 * Binds the blacklist detail layout's seven row views and its save button to
 * BlacklistDetailActivity fields, and sends save-button clicks to the activity's onClick. Every
 * lookup is required, so a missing id throws during construction. unbind clears the fields and the
 * listener and may run only once.
 */
package com.quanetia.android.module.personnel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.module.personnel.R;

public class BlacklistDetailActivity_ViewBinding implements Unbinder {
  private BlacklistDetailActivity target;

  /**
   * Keeps the save button so unbind can remove its click listener.
   */
  private View view2131492943;

  @UiThread
  public BlacklistDetailActivity_ViewBinding(BlacklistDetailActivity target) {
    // Searching from the decor view covers every id in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlacklistDetailActivity_ViewBinding(final BlacklistDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'mPinView'", EditTextRowView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", EditTextRowView.class);
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGenderView'", SpinnerRowView.class);
    target.mNationView = Utils.findRequiredViewAsType(source, R.id.nation, "field 'mNationView'", SpinnerRowView.class);
    target.mIdentityNumberView = Utils.findRequiredViewAsType(source, R.id.identity_number, "field 'mIdentityNumberView'", EditTextRowView.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumberView'", EditTextRowView.class);
    target.mCardNoView = Utils.findRequiredViewAsType(source, R.id.card_no, "field 'mCardNoView'", EditTextRowView.class);
    // One lookup serves both the field and the click handler. castView then checks that the view
    // is a Button.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mSaveButton' and method 'onClick'");
    target.mSaveButton = Utils.castView(view, R.id.btn_save, "field 'mSaveButton'", Button.class);
    view2131492943 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BlacklistDetailActivity target = this.target;
    // The first unbind clears target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPinView = null;
    target.mNameView = null;
    target.mGenderView = null;
    target.mNationView = null;
    target.mIdentityNumberView = null;
    target.mPhoneNumberView = null;
    target.mCardNoView = null;
    target.mSaveButton = null;

    // No null check is needed because the save button was a required lookup.
    view2131492943.setOnClickListener(null);
    view2131492943 = null;
  }
}
