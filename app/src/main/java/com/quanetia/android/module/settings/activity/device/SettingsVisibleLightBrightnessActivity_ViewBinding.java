/*
 * Binds the brightness seek bar and percentage label fields to views found by id, from the
 * window's decor view by default. It clears them again on unbind, which may be called only once.
 */
package com.quanetia.android.module.settings.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class SettingsVisibleLightBrightnessActivity_ViewBinding implements Unbinder {
  private SettingsVisibleLightBrightnessActivity target;

  @UiThread
  public SettingsVisibleLightBrightnessActivity_ViewBinding(
      SettingsVisibleLightBrightnessActivity target) {
    // With no source given, the activity's whole decor view is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsVisibleLightBrightnessActivity_ViewBinding(
      SettingsVisibleLightBrightnessActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not of the requested type; the description string
    // names the field in that error.
    target.mAdjustBrightBar =
        Utils.findRequiredViewAsType(source, R.id.brightness_bar, "field 'mAdjustBrightBar'", SeekBar.class);
    target.mCurrentBrightnessView =
        Utils.findRequiredViewAsType(source, R.id.visible_light_brightness, "field 'mCurrentBrightnessView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsVisibleLightBrightnessActivity target = this.target;
    // Nulling target before clearing fields makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdjustBrightBar = null;
    target.mCurrentBrightnessView = null;
  }
}
