/*
 * Assigns SettingsGeneralParametersActivity's @BindView fields from a view tree and clears them
 * again. The one-argument constructor searches the activity's decor view, and the two-argument one
 * accepts any root view. Each field is looked up with ButterKnife's Utils helpers, which throw if
 * the id is absent or the view has the wrong class. unbind nulls every field and may be called
 * only once.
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

public class SettingsGeneralParametersActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private SettingsGeneralParametersActivity target;

  @UiThread
  public SettingsGeneralParametersActivity_ViewBinding(
      SettingsGeneralParametersActivity target) {
    // The decor view is the window's root, so lookups cover the layout set by setContentView; the
    // binding must therefore run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsGeneralParametersActivity_ViewBinding(
      SettingsGeneralParametersActivity target, View source) {
    this.target = target;

    // The quoted field description is used in the exception message when the view is missing or of
    // another class.
    target.mPinFormatView = Utils.findRequiredViewAsType(source, R.id.pin_format, "field 'mPinFormatView'", ListArrowRowView.class);
    target.mBackupSyncedEventLogOnly = Utils.findRequiredViewAsType(source, R.id.backup_synced_event_log_only, "field 'mBackupSyncedEventLogOnly'", SwitchRowView.class);
    target.mEventLogCircularDeletingView = Utils.findRequiredViewAsType(source, R.id.event_log_circular_deleting, "field 'mEventLogCircularDeletingView'", SwitchRowView.class);
    target.mEventPictureCircularDeletingView = Utils.findRequiredViewAsType(source, R.id.event_picture_circular_deleting, "field 'mEventPictureCircularDeletingView'", SwitchRowView.class);
    // The containers are bound as plain View, without a cast, because the activity only changes
    // their visibility.
    target.mPartialWakeLockView = Utils.findRequiredView(source, R.id.lly_partial_wake_lock, "field 'mPartialWakeLockView'");
    target.mPowerSaveView = Utils.findRequiredViewAsType(source, R.id.power_save, "field 'mPowerSaveView'", SwitchRowView.class);
    target.mMotionDetectThresholdView = Utils.findRequiredViewAsType(source, R.id.motion_detect_threshold, "field 'mMotionDetectThresholdView'", EditTextArrowRowView.class);
    target.mDebugModeView = Utils.findRequiredViewAsType(source, R.id.debug_mode, "field 'mDebugModeView'", SwitchRowView.class);
    target.mTamperAlarmView = Utils.findRequiredView(source, R.id.lly_tamper_alarm, "field 'mTamperAlarmView'");
    target.mTamperAlarmSwitch = Utils.findRequiredViewAsType(source, R.id.tamper_alarm, "field 'mTamperAlarmSwitch'", SwitchRowView.class);
    target.mNeverSavingEventLog = Utils.findRequiredViewAsType(source, R.id.never_saving_event_log, "field 'mNeverSavingEventLog'", SwitchRowView.class);
    target.mPrintEventLogView = Utils.findRequiredView(source, R.id.lly_print_event_log, "field 'mPrintEventLogView'");
    target.mPrintEventLog = Utils.findRequiredViewAsType(source, R.id.print_event_log, "field 'mPrintEventLog'", SwitchRowView.class);
    target.mPrintInterval = Utils.findRequiredViewAsType(source, R.id.print_interval, "field 'mPrintInterval'", EditTextArrowRowView.class);
    target.mAutoBootAppView = Utils.findRequiredView(source, R.id.lly_auto_boot_app, "field 'mAutoBootAppView'");
    target.mAutoBootAppSwitch = Utils.findRequiredViewAsType(source, R.id.auto_boot_app, "field 'mAutoBootAppSwitch'", SwitchRowView.class);
    target.mAdbEnableSwitch = Utils.findRequiredViewAsType(source, R.id.adb_enabled, "field 'mAdbEnableSwitch'", SwitchRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsGeneralParametersActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.mPinFormatView = null;
    target.mBackupSyncedEventLogOnly = null;
    target.mEventLogCircularDeletingView = null;
    target.mEventPictureCircularDeletingView = null;
    target.mPartialWakeLockView = null;
    target.mPowerSaveView = null;
    target.mMotionDetectThresholdView = null;
    target.mDebugModeView = null;
    target.mTamperAlarmView = null;
    target.mTamperAlarmSwitch = null;
    target.mNeverSavingEventLog = null;
    target.mPrintEventLogView = null;
    target.mPrintEventLog = null;
    target.mPrintInterval = null;
    target.mAutoBootAppView = null;
    target.mAutoBootAppSwitch = null;
    target.mAdbEnableSwitch = null;
  }
}
