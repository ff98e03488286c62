/*
 * Binds the five display-settings rows into SettingsDisplayParametersActivity's fields and
 * releases them in unbind. The one-argument constructor passes the window's decor view to the
 * two-argument constructor, which performs the lookups. A second unbind throws, because target is
 * set to null after the first.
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

public class SettingsDisplayParametersActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what marks the binding as cleared.
   */
  private SettingsDisplayParametersActivity target;

  @UiThread
  public SettingsDisplayParametersActivity_ViewBinding(SettingsDisplayParametersActivity target) {
    // setContentView must have run already, or the decor view will not contain these ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsDisplayParametersActivity_ViewBinding(SettingsDisplayParametersActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has the wrong class, and the message
    // names the field. The classes must match the activity's field types.
    target.mIdCardVerificationTimeoutView = Utils.findRequiredViewAsType(source, R.id.idcard_verification_timeout, "field 'mIdCardVerificationTimeoutView'", EditTextArrowRowView.class);
    target.mIdCardVerificationIntervalView = Utils.findRequiredViewAsType(source, R.id.idcard_verification_interval, "field 'mIdCardVerificationIntervalView'", EditTextArrowRowView.class);
    target.mDisplayResultTimeoutView = Utils.findRequiredViewAsType(source, R.id.display_result_timeout, "field 'mDisplayResultTimeoutView'", EditTextArrowRowView.class);
    target.mScreenDisplayMode = Utils.findRequiredViewAsType(source, R.id.screen_display_mode, "field 'mScreenDisplayMode'", ListArrowRowView.class);
    target.mDefaultHomeView = Utils.findRequiredViewAsType(source, R.id.default_home, "field 'mDefaultHomeView'", SwitchRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsDisplayParametersActivity target = this.target;
    // Unbinding a second time throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All five fields are set to null, matching the five assigned in the constructor.
    target.mIdCardVerificationTimeoutView = null;
    target.mIdCardVerificationIntervalView = null;
    target.mDisplayResultTimeoutView = null;
    target.mScreenDisplayMode = null;
    target.mDefaultHomeView = null;
  }
}
