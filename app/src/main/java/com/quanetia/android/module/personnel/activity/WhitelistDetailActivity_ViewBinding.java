/*
 * Binds the row views and save button of a WhitelistDetailActivity into its fields. Clicks on the
 * start date, end date and save button go to the activity's onClick, which picks the action by
 * view id. Every view here is required, so binding fails at once if the layout lacks one. unbind
 * clears the fields and removes the three click listeners exactly once.
 */
package com.quanetia.android.module.personnel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.module.personnel.R;

public class WhitelistDetailActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the bindings as already cleared.
   */
  private WhitelistDetailActivity target;

  private View startDateClickView;

  private View endDateClickView;

  private View saveButtonClickView;

  /**
   * Looks views up under the window's decor view, so the content view must already be set.
   */
  @UiThread
  public WhitelistDetailActivity_ViewBinding(WhitelistDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WhitelistDetailActivity_ViewBinding(final WhitelistDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text only
    // names the field in that error.
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'mPinView'", EditTextRowView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", EditTextRowView.class);
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGenderView'", SpinnerRowView.class);
    target.mNationView = Utils.findRequiredViewAsType(source, R.id.nation, "field 'mNationView'", SpinnerRowView.class);
    target.mIdentityNumberView = Utils.findRequiredViewAsType(source, R.id.identity_number, "field 'mIdentityNumberView'", EditTextRowView.class);
    target.mCardNoView = Utils.findRequiredViewAsType(source, R.id.card_no, "field 'mCardNoView'", EditTextRowView.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumberView'", EditTextRowView.class);
    // Clickable rows are found once as a plain View, then castView type-checks that same instance.
    // It is also kept so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.start_date, "field 'mStartDateView' and method 'onClick'");
    target.mStartDateView = Utils.castView(view, R.id.start_date, "field 'mStartDateView'", ArrowRowView.class);
    startDateClickView = view;
    // The debouncing listener drops a repeated click until its reset is posted back to the main
    // thread, so a quick double tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_date, "field 'mEndDateView' and method 'onClick'");
    target.mEndDateView = Utils.castView(view, R.id.end_date, "field 'mEndDateView'", ArrowRowView.class);
    endDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mUsageCountView = Utils.findRequiredViewAsType(source, R.id.usage_count, "field 'mUsageCountView'", SpinnerRowView.class);
    // The save button is bound the same way, so every save tap reaches onClick's save branch.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mSaveButton' and method 'onClick'");
    target.mSaveButton = Utils.castView(view, R.id.btn_save, "field 'mSaveButton'", Button.class);
    saveButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WhitelistDetailActivity target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPinView = null;
    target.mNameView = null;
    target.mGenderView = null;
    target.mNationView = null;
    target.mIdentityNumberView = null;
    target.mCardNoView = null;
    target.mPhoneNumberView = null;
    target.mStartDateView = null;
    target.mEndDateView = null;
    target.mUsageCountView = null;
    target.mSaveButton = null;

    // No null checks are needed because all three click-views were required and always got
    // listeners in the constructor.
    startDateClickView.setOnClickListener(null);
    startDateClickView = null;
    endDateClickView.setOnClickListener(null);
    endDateClickView = null;
    saveButtonClickView.setOnClickListener(null);
    saveButtonClickView = null;
  }
}
