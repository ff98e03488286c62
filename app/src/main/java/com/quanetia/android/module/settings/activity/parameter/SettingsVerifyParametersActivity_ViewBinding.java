/*
 * Wires the activity's row fields to the views in its window and clears them again on unbind.
 * ButterKnife.bind(this) in the activity creates this binder with the window's decor view as the
 * search root.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

public class SettingsVerifyParametersActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are set. It becomes null once unbind has run, which is how a second
   * unbind is detected.
   */
  private SettingsVerifyParametersActivity target;

  @UiThread
  public SettingsVerifyParametersActivity_ViewBinding(SettingsVerifyParametersActivity target) {
    // Searching from the decor view finds any bound id in the whole window, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsVerifyParametersActivity_ViewBinding(SettingsVerifyParametersActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // field name is used in that error message.
    target.mFaceVerificationRetryTimesView = Utils.findRequiredViewAsType(source, R.id.face_verification_retry_times, "field 'mFaceVerificationRetryTimesView'", EditTextArrowRowView.class);
    target.mFaceVerificationContinuousSuccessTimesView = Utils.findRequiredViewAsType(source, R.id.face_verification_continuous_success_times, "field 'mFaceVerificationContinuousSuccessTimesView'", EditTextArrowRowView.class);
    target.mFingerprintVerificationRetryTimesView = Utils.findRequiredViewAsType(source, R.id.fingerprint_verification_retry_times, "field 'mFingerprintVerificationRetryTimesView'", EditTextArrowRowView.class);
    target.mCaEnabledView = Utils.findRequiredViewAsType(source, R.id.ca_enabled, "field 'mCaEnabledView'", SwitchRowView.class);
    target.mDuplicatedPunchIntervalView = Utils.findRequiredViewAsType(source, R.id.duplicated_punch_interval, "field 'mDuplicatedPunchIntervalView'", EditTextArrowRowView.class);
    target.mWhitelistEnabledView = Utils.findRequiredViewAsType(source, R.id.whitelist_enabled, "field 'mWhitelistEnabledView'", SwitchRowView.class);
    target.mIdCardVerificationTimeoutView = Utils.findRequiredViewAsType(source, R.id.idcard_verification_timeout, "field 'mIdCardVerificationTimeoutView'", EditTextArrowRowView.class);
    target.mIdCardVerificationIntervalView = Utils.findRequiredViewAsType(source, R.id.idcard_verification_interval, "field 'mIdCardVerificationIntervalView'", EditTextArrowRowView.class);
    target.mDisplayResultTimeoutView = Utils.findRequiredViewAsType(source, R.id.display_result_timeout, "field 'mDisplayResultTimeoutView'", EditTextArrowRowView.class);
    target.mScreenDisplayMode = Utils.findRequiredViewAsType(source, R.id.screen_display_mode, "field 'mScreenDisplayMode'", ListArrowRowView.class);
    target.mDefaultHomeView = Utils.findRequiredViewAsType(source, R.id.default_home, "field 'mDefaultHomeView'", SwitchRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsVerifyParametersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later call to unbind fails at the check
    // above.
    this.target = null;

    // Drops the activity's references to its row views, leaving every bound field null as it was
    // before binding.
    target.mFaceVerificationRetryTimesView = null;
    target.mFaceVerificationContinuousSuccessTimesView = null;
    target.mFingerprintVerificationRetryTimesView = null;
    target.mCaEnabledView = null;
    target.mDuplicatedPunchIntervalView = null;
    target.mWhitelistEnabledView = null;
    target.mIdCardVerificationTimeoutView = null;
    target.mIdCardVerificationIntervalView = null;
    target.mDisplayResultTimeoutView = null;
    target.mScreenDisplayMode = null;
    target.mDefaultHomeView = null;
  }
}
