/*
 * Connects the annotated fields of AdvertiseSettingsActivity to views looked up by id under a root
 * view, and wires the time period row's click to the activity's onClick. Constructing this object
 * performs the binding, and unbind reverses it exactly once.
 */
package com.quanetia.android.module.advertise.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.advertise.R;

public class AdvertiseSettingsActivity_ViewBinding implements Unbinder {
  private AdvertiseSettingsActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View timePeriodClickView;

  @UiThread
  public AdvertiseSettingsActivity_ViewBinding(AdvertiseSettingsActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdvertiseSettingsActivity_ViewBinding(final AdvertiseSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.mScreensaverView = Utils.findRequiredViewAsType(source, R.id.screen_saver_enabled, "field 'mScreensaverView'", SwitchRowView.class);
    target.mEnabledView = Utils.findRequiredViewAsType(source, R.id.advertise_enabled, "field 'mEnabledView'", SwitchRowView.class);
    view = Utils.findRequiredView(source, R.id.time_period, "field 'mTimePeriodView' and method 'onClick'");
    target.mTimePeriodView = Utils.castView(view, R.id.time_period, "field 'mTimePeriodView'", ArrowRowView.class);
    timePeriodClickView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // released, so a quick double tap opens the picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mImageDisplayIntervalView = Utils.findRequiredViewAsType(source, R.id.image_display_interval, "field 'mImageDisplayIntervalView'", EditTextArrowRowView.class);
    target.mTriggerInterval = Utils.findRequiredViewAsType(source, R.id.advertise_trigger_interval, "field 'mTriggerInterval'", EditTextArrowRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvertiseSettingsActivity target = this.target;
    // A second unbind fails loudly, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScreensaverView = null;
    target.mEnabledView = null;
    target.mTimePeriodView = null;
    target.mImageDisplayIntervalView = null;
    target.mTriggerInterval = null;

    // Detaches the listener so the view no longer holds a reference to the activity.
    timePeriodClickView.setOnClickListener(null);
    timePeriodClickView = null;
  }
}
