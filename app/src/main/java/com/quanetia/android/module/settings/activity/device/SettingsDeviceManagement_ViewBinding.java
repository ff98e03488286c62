/*
 * Wires the device-management settings screen: it looks up every view the SettingsDeviceManagement
 * activity uses, from section containers to single switch, list and editable rows, and stores each
 * one in the matching activity field. Five arrow rows (light time interval, visible light
 * brightness, date-time, sound, scheduled power on/off) also get a debounced click listener that
 * forwards to the activity's one onClick method, so that method must switch on the clicked view.
 * All binding happens in the constructor on the UI thread. unbind is the single teardown call and
 * clears every field and listener in one pass.
 */
package com.quanetia.android.module.settings.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

/**
 * Holds the activity as target until unbind, plus separate handles on the clickable rows so their
 * listeners can still be removed after the target's fields are cleared.
 */
public class SettingsDeviceManagement_ViewBinding implements Unbinder {
  private SettingsDeviceManagement target;

  /**
   * These five listener-bearing row handles are non-null only while the binding is live.
   */
  private View lightTimeIntervalView;

  private View visibleLightBrightnessView;

  private View dateTimeView;

  private View soundView;

  private View scheduledPowerOnOffView;

  /**
   * This form searches the whole window from its decor view, so the layout must already be set as
   * the content view or the required lookups throw.
   */
  @UiThread
  public SettingsDeviceManagement_ViewBinding(SettingsDeviceManagement target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root to search. Every lookup here is required, so if any id is missing, or holds
   * a different view type, the constructor throws, and fields assigned before that lookup stay
   * set.
   */
  @UiThread
  public SettingsDeviceManagement_ViewBinding(final SettingsDeviceManagement target, View source) {
    this.target = target;

    // This scratch variable is reused for each clickable row: find the row, cast it into the
    // field, remember it, then attach the listener.
    View view;
    // Section containers like this one are bound as plain View, so only View methods are available
    // on them without a cast.
    target.mCameraView = Utils.findRequiredView(source, R.id.lly_camera_settings, "field 'mCameraView'");
    target.mIdReaderView = Utils.findRequiredView(source, R.id.lly_idreader_settings, "field 'mIdReaderView'");
    target.mFingerprintSensorView = Utils.findRequiredView(source, R.id.lly_fingerprint_sensor_settings, "field 'mFingerprintSensorView'");
    target.mDoorView = Utils.findRequiredView(source, R.id.lly_door_settings, "field 'mDoorView'");
    target.mAuxiliaryView = Utils.findRequiredView(source, R.id.lly_auxiliary_equipment, "field 'mAuxiliaryView'");
    // In a typed lookup, the view at this id must be a ListArrowRowView, otherwise the cast check
    // throws with the field name in its message.
    target.mCameraFacingView = Utils.findRequiredViewAsType(source, R.id.camera_facing, "field 'mCameraFacingView'", ListArrowRowView.class);
    target.mCameraPreviewSizeView = Utils.findRequiredViewAsType(source, R.id.camera_preview_size, "field 'mCameraPreviewSizeView'", ListArrowRowView.class);
    target.mCameraAutoFocusView = Utils.findRequiredViewAsType(source, R.id.camera_auto_focus, "field 'mCameraAutoFocusView'", SwitchRowView.class);
    target.mCameraFlipMirror = Utils.findRequiredViewAsType(source, R.id.camera_flip_mirror, "field 'mCameraFlipMirror'", SwitchRowView.class);
    target.mTextureViewFlipMirror = Utils.findRequiredViewAsType(source, R.id.texture_view_flip_mirror, "field 'mTextureViewFlipMirror'", SwitchRowView.class);
    target.mCameraDisplayOrientation = Utils.findRequiredViewAsType(source, R.id.camera_display_orientation, "field 'mCameraDisplayOrientation'", ListArrowRowView.class);
    target.mIdReaderPortView = Utils.findRequiredViewAsType(source, R.id.idreader_port, "field 'mIdReaderPortView'", ListArrowRowView.class);
    // The serial port entry is an editable row, unlike the list-style port selector above it.
    target.mIdReaderSerialPortView = Utils.findRequiredViewAsType(source, R.id.idreader_serialport, "field 'mIdReaderSerialPortView'", EditTextArrowRowView.class);
    target.mVisibleLightView = Utils.findRequiredView(source, R.id.lly_visible_light, "field 'mVisibleLightView'");
    target.mVisibleLightEnabled = Utils.findRequiredViewAsType(source, R.id.visible_light, "field 'mVisibleLightEnabled'", SwitchRowView.class);
    // The description names both the field and onClick, so the error for a missing id points at
    // both bindings that depend on it.
    view = Utils.findRequiredView(source, R.id.light_time_interval, "field 'mLightTimeInterval' and method 'onClick'");
    target.mLightTimeInterval = Utils.castView(view, R.id.light_time_interval, "field 'mLightTimeInterval'", ArrowRowView.class);
    lightTimeIntervalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view itself is passed on, which is how onClick tells this row from the other
        // four rows wired the same way.
        target.onClick(p0);
      }
    });
    // The brightness row is also both a field and a click source, wired the same way as the
    // interval row.
    view = Utils.findRequiredView(source, R.id.visible_light_brightness, "field 'mVisibleLightBrightness' and method 'onClick'");
    target.mVisibleLightBrightness = Utils.castView(view, R.id.visible_light_brightness, "field 'mVisibleLightBrightness'", ArrowRowView.class);
    visibleLightBrightnessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mGpioSetting = Utils.findRequiredViewAsType(source, R.id.gpio_setting, "field 'mGpioSetting'", ListArrowRowView.class);
    target.mIdReaderOffCardEventView = Utils.findRequiredViewAsType(source, R.id.idreader_off_card_event, "field 'mIdReaderOffCardEventView'", SwitchRowView.class);
    target.mIdReaderCircularReadingView = Utils.findRequiredViewAsType(source, R.id.idreader_circular_reading, "field 'mIdReaderCircularReadingView'", SwitchRowView.class);
    // Same find, cast, remember and listen sequence as the light rows, with the handle kept in
    // dateTimeView for unbind.
    view = Utils.findRequiredView(source, R.id.date_time, "field 'mDateTime' and method 'onClick'");
    target.mDateTime = Utils.castView(view, R.id.date_time, "field 'mDateTime'", ArrowRowView.class);
    dateTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sound, "field 'mSoundView' and method 'onClick'");
    target.mSoundView = Utils.castView(view, R.id.sound, "field 'mSoundView'", ArrowRowView.class);
    soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Rows from here to the relay container get no listener from this binding.
    target.mIdReaderCommunication = Utils.findRequiredViewAsType(source, R.id.idreader_communication, "field 'mIdReaderCommunication'", ListArrowRowView.class);
    target.mFingerprintSensorCommunication = Utils.findRequiredViewAsType(source, R.id.fingerprint_sensor_communication, "field 'mFingerprintSensorCommunication'", ListArrowRowView.class);
    target.mAccessControlModeView = Utils.findRequiredViewAsType(source, R.id.access_control_mode, "field 'mAccessControlModeView'", ListArrowRowView.class);
    target.mWiegandOutView = Utils.findRequiredView(source, R.id.lly_wiegand_out, "field 'mWiegandOutView'");
    target.mWiegandOutFormatView = Utils.findRequiredViewAsType(source, R.id.wiegand_out_format, "field 'mWiegandOutFormatView'", ListArrowRowView.class);
    target.mWiegandOutPulseWidthView = Utils.findRequiredViewAsType(source, R.id.wiegand_out_pulse_width, "field 'mWiegandOutPulseWidthView'", EditTextArrowRowView.class);
    target.mWiegandOutPulseIntervalView = Utils.findRequiredViewAsType(source, R.id.wiegand_out_pulse_interval, "field 'mWiegandOutPulseIntervalView'", EditTextArrowRowView.class);
    target.mWiegandOutDataTypeView = Utils.findRequiredViewAsType(source, R.id.wiegand_out_data_type, "field 'mWiegandOutDataTypeView'", ListArrowRowView.class);
    target.mRelayView = Utils.findRequiredView(source, R.id.lly_relay, "field 'mRelayView'");
    target.mLockDelayView = Utils.findRequiredViewAsType(source, R.id.lock_delay, "field 'mLockDelayView'", EditTextArrowRowView.class);
    // This is the last of the five clickable rows; every row bound after it has no listener.
    view = Utils.findRequiredView(source, R.id.scheduled_power_on_off, "field 'mScheduledPowerOnOffView' and method 'onClick'");
    target.mScheduledPowerOnOffView = Utils.castView(view, R.id.scheduled_power_on_off, "field 'mScheduledPowerOnOffView'", ArrowRowView.class);
    scheduledPowerOnOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPrinterView = Utils.findRequiredView(source, R.id.lly_printer, "field 'mPrinterView'");
    target.mPrinterTypeView = Utils.findRequiredViewAsType(source, R.id.printer_type, "field 'mPrinterTypeView'", ListArrowRowView.class);
    target.mEnableBarcodeScannerView = Utils.findRequiredViewAsType(source, R.id.barcode_scanner_enabled, "field 'mEnableBarcodeScannerView'", SwitchRowView.class);
    target.mDoorSensorView = Utils.findRequiredView(source, R.id.lly_door_sensor, "field 'mDoorSensorView'");
    target.mDoorSensorTypeView = Utils.findRequiredViewAsType(source, R.id.door_sensor_type, "field 'mDoorSensorTypeView'", ListArrowRowView.class);
    target.mDoorSensorDelayView = Utils.findRequiredViewAsType(source, R.id.door_sensor_delay, "field 'mDoorSensorDelayView'", EditTextArrowRowView.class);
    target.mDoorSensorAlarmDelayView = Utils.findRequiredViewAsType(source, R.id.door_sensor_alarm_delay, "field 'mDoorSensorAlarmDelayView'", EditTextArrowRowView.class);
    target.mCardView = Utils.findRequiredView(source, R.id.lly_card_settings, "field 'mCardView'");
    target.mCardReaderView = Utils.findRequiredViewAsType(source, R.id.card_reader, "field 'mCardReaderView'", ListArrowRowView.class);
    // This is the final lookup, so a constructor that returns normally has set every field.
    target.mEnableFpSensorView = Utils.findRequiredViewAsType(source, R.id.fpsensor_enabled, "field 'mEnableFpSensorView'", SwitchRowView.class);
  }

  /**
   * A second call throws, so each construction must be paired with exactly one unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingsDeviceManagement target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above trips on any later call even if a
    // step below throws.
    this.target = null;

    // All 43 fields assigned in the constructor are nulled here, in the same order, so the
    // activity stops holding views of the old layout.
    target.mCameraView = null;
    target.mIdReaderView = null;
    target.mFingerprintSensorView = null;
    target.mDoorView = null;
    target.mAuxiliaryView = null;
    target.mCameraFacingView = null;
    target.mCameraPreviewSizeView = null;
    target.mCameraAutoFocusView = null;
    target.mCameraFlipMirror = null;
    target.mTextureViewFlipMirror = null;
    target.mCameraDisplayOrientation = null;
    target.mIdReaderPortView = null;
    target.mIdReaderSerialPortView = null;
    target.mVisibleLightView = null;
    target.mVisibleLightEnabled = null;
    target.mLightTimeInterval = null;
    target.mVisibleLightBrightness = null;
    target.mGpioSetting = null;
    target.mIdReaderOffCardEventView = null;
    target.mIdReaderCircularReadingView = null;
    target.mDateTime = null;
    target.mSoundView = null;
    target.mIdReaderCommunication = null;
    target.mFingerprintSensorCommunication = null;
    target.mAccessControlModeView = null;
    target.mWiegandOutView = null;
    target.mWiegandOutFormatView = null;
    target.mWiegandOutPulseWidthView = null;
    target.mWiegandOutPulseIntervalView = null;
    target.mWiegandOutDataTypeView = null;
    target.mRelayView = null;
    target.mLockDelayView = null;
    target.mScheduledPowerOnOffView = null;
    target.mPrinterView = null;
    target.mPrinterTypeView = null;
    target.mEnableBarcodeScannerView = null;
    target.mDoorSensorView = null;
    target.mDoorSensorTypeView = null;
    target.mDoorSensorDelayView = null;
    target.mDoorSensorAlarmDelayView = null;
    target.mCardView = null;
    target.mCardReaderView = null;
    target.mEnableFpSensorView = null;

    // Listeners are removed through the binding's own handles, because the target fields that
    // pointed at the same rows were nulled just above.
    lightTimeIntervalView.setOnClickListener(null);
    lightTimeIntervalView = null;
    visibleLightBrightnessView.setOnClickListener(null);
    visibleLightBrightnessView = null;
    dateTimeView.setOnClickListener(null);
    dateTimeView = null;
    soundView.setOnClickListener(null);
    soundView = null;
    scheduledPowerOnOffView.setOnClickListener(null);
    scheduledPowerOnOffView = null;
  }
}
