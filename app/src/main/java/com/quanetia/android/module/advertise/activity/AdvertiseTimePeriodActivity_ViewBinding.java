/*
 * Connects the two TimePicker fields of AdvertiseTimePeriodActivity to the views with ids tp_start
 * and tp_end under a root view, and clears them again on unbind.
 */
package com.quanetia.android.module.advertise.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.module.advertise.R;

public class AdvertiseTimePeriodActivity_ViewBinding implements Unbinder {
  private AdvertiseTimePeriodActivity target;

  @UiThread
  public AdvertiseTimePeriodActivity_ViewBinding(AdvertiseTimePeriodActivity target) {
    // Looks views up from the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdvertiseTimePeriodActivity_ViewBinding(AdvertiseTimePeriodActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view found is not a TimePicker.
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.tp_start, "field 'mStartTime'", TimePicker.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.tp_end, "field 'mEndTime'", TimePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvertiseTimePeriodActivity target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartTime = null;
    target.mEndTime = null;
  }
}
