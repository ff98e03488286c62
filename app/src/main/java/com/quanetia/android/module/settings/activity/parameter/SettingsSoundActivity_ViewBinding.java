/*
 * Binds the sound screen's voice switch row and volume seek bar into the activity's fields by view
 * ID, and clears both on unbind.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

public class SettingsSoundActivity_ViewBinding implements Unbinder {
  private SettingsSoundActivity target;

  @UiThread
  public SettingsSoundActivity_ViewBinding(SettingsSoundActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsSoundActivity_ViewBinding(SettingsSoundActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the ID is absent or the view has another type.
    target.mVoiceView = Utils.findRequiredViewAsType(source, R.id.voice, "field 'mVoiceView'", SwitchRowView.class);
    target.mAudioVolume = Utils.findRequiredViewAsType(source, R.id.audio_volume, "field 'mAudioVolume'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsSoundActivity target = this.target;
    // Target is cleared before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVoiceView = null;
    target.mAudioVolume = null;
  }
}
