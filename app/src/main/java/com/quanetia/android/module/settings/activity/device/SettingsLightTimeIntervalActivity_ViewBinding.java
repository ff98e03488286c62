/*
 * Binds the light time interval activity's start and end TimePicker fields from the layout and
 * clears them on unbind. No listeners are attached, so teardown only nulls the two fields.
 */
package com.quanetia.android.module.settings.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class SettingsLightTimeIntervalActivity_ViewBinding implements Unbinder {
  private SettingsLightTimeIntervalActivity target;

  @UiThread
  public SettingsLightTimeIntervalActivity_ViewBinding(SettingsLightTimeIntervalActivity target) {
    // This form searches the whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsLightTimeIntervalActivity_ViewBinding(SettingsLightTimeIntervalActivity target,
      View source) {
    this.target = target;

    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.tp_start, "field 'mStartTime'", TimePicker.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.tp_end, "field 'mEndTime'", TimePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsLightTimeIntervalActivity target = this.target;
    // Unbinding twice throws; target is cleared first so this check holds on every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartTime = null;
    target.mEndTime = null;
  }
}
