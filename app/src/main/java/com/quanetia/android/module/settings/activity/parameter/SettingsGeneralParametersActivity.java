/*
 * Shows and edits general device settings, each row backed by a key in SettingManager. onCreate
 * runs initView, initData and setListener in that order. initView sets which rows are editable and
 * hides rows the device config does not support. initData loads the stored values into the rows,
 * and listeners are attached only afterwards, so the setChecked and setValue calls made while
 * loading cannot reach the callbacks. Switch changes arrive in onCheckedChanged and value edits in
 * onDataChanged. Both map the view id to the same key initData reads, and some branches also pass
 * the new value to MotionDetectManager or PeripheralManager.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.common.utils.UpgradeManager;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.util.ValidationUtils;

/**
 * Settings General Parameters Activity
 */

public class SettingsGeneralParametersActivity extends ZKBioIdActivity implements SwitchRowView.OnCheckedChangeListener, ArrowRowView.OnDataChangedListener {
    @BindView(R2.id.pin_format)
    ListArrowRowView mPinFormatView;
    @BindView(R2.id.backup_synced_event_log_only)
    SwitchRowView mBackupSyncedEventLogOnly;
    @BindView(R2.id.event_log_circular_deleting)
    SwitchRowView mEventLogCircularDeletingView;
    @BindView(R2.id.event_picture_circular_deleting)
    SwitchRowView mEventPictureCircularDeletingView;
    /**
     * Container of the partial wake lock section, hidden as a whole on MTK or unknown device
     * types; the power save switch inside is hidden separately by its own config check.
     */
    @BindView(R2.id.lly_partial_wake_lock)
    View mPartialWakeLockView;
    @BindView(R2.id.power_save)
    SwitchRowView mPowerSaveView;
    @BindView(R2.id.motion_detect_threshold)
    EditTextArrowRowView mMotionDetectThresholdView;
    @BindView(R2.id.debug_mode)
    SwitchRowView mDebugModeView;
    /**
     * Container around the tamper alarm switch, hidden when PeripheralManager reports no tamper
     * alarm support.
     */
    @BindView(R2.id.lly_tamper_alarm)
    View mTamperAlarmView;
    @BindView(R2.id.tamper_alarm)
    SwitchRowView mTamperAlarmSwitch;
    @BindView(R2.id.never_saving_event_log)
    SwitchRowView mNeverSavingEventLog;
    /**
     * Container around the print switch and interval, hidden unless the printer is both supported
     * by AppConfig and enabled in DeviceConfig.
     */
    @BindView(R2.id.lly_print_event_log)
    View mPrintEventLogView;
    @BindView(R2.id.print_event_log)
    SwitchRowView mPrintEventLog;
    @BindView(R2.id.print_interval)
    EditTextArrowRowView mPrintInterval;
    @BindView(R2.id.lly_auto_boot_app)
    View mAutoBootAppView;
    @BindView(R2.id.auto_boot_app)
    SwitchRowView mAutoBootAppSwitch;
    @BindView(R2.id.adb_enabled)
    SwitchRowView mAdbEnableSwitch;

    private void initView() {
        // Most rows follow isEnrollable(). The never-saving switch instead follows
        // isAdminLoggedIn(), and the print interval's editability is set again in initData from
        // the print switch state.
        final boolean editable = isEnrollable();
        mPinFormatView.setEditable(editable);
        mBackupSyncedEventLogOnly.setEditable(editable);
        mEventLogCircularDeletingView.setEditable(editable);
        mEventPictureCircularDeletingView.setEditable(editable);
        mNeverSavingEventLog.setEditable(isAdminLoggedIn());
        mPrintEventLog.setEditable(editable);
        mPrintInterval.setEditable(editable);
        mDebugModeView.setEditable(editable);
        mAutoBootAppSwitch.setEditable(editable);
        mAdbEnableSwitch.setEditable(editable);
        mPowerSaveView.setEditable(editable);
        mMotionDetectThresholdView.setEditable(editable);
        mTamperAlarmSwitch.setEditable(editable);

        //根据不同配置显示条目
        if (!DeviceConfig.getDefault().isPartialWakeLockEnabled(this)) {
            mPowerSaveView.setVisibility(View.GONE);
        }
        if (DeviceType.isMtk() || DeviceType.isUnknown()) {
            mPartialWakeLockView.setVisibility(View.GONE);
        }
        if (!PeripheralManager.getInstance().isTamperAlarmSupported()) {
            mTamperAlarmView.setVisibility(View.GONE);
        }
        if (!AppConfig.getDefault().isPrinterSupported() || !DeviceConfig.getDefault().isPrinterEnabled(this)) {
            mPrintEventLogView.setVisibility(View.GONE);
        }
        if (!DeviceConfig.getDefault().isAutoBootApplicationEnabled(this)) {
            mAutoBootAppView.setVisibility(View.GONE);
        }
        //有WRITE_SECURE_SETTINGS权限或者adb shell安装的app，才能打开关闭adb
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SECURE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED
                && !UpgradeManager.getInstance().isShellCommandInstalled(this)) {
            mAdbEnableSwitch.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // The pin format is stored as an int and shown as its decimal string, e.g. 2 becomes "2";
        // onDataChanged parses it back with Integer.parseInt, so the row's values must stay
        // integer strings.
        int pinFormat = SettingManager.getDefault()
                .getProperty(this, "pref_key_pin_format", SettingManager.DEFAULT_PIN_FORMAT);
        mPinFormatView.setValue(String.valueOf(pinFormat));

        boolean backupSyncedEventLogOnly = SettingManager.getDefault()
                .getProperty(this, "pref_key_backup_synced_event_log_only", false);
        mBackupSyncedEventLogOnly.setChecked(backupSyncedEventLogOnly);

        boolean eventLogCircularDeletingEnabled = SettingManager.getDefault()
                .getProperty(this, "pref_key_event_log_circular_deleting_enabled", false);
        mEventLogCircularDeletingView.setChecked(eventLogCircularDeletingEnabled);

        boolean eventPictureCircularDeletingEnabled = SettingManager.getDefault()
                .getProperty(this, "pref_key_event_picture_circular_deleting_enabled", true);
        mEventPictureCircularDeletingView.setChecked(eventPictureCircularDeletingEnabled);

        // This key literal, including its leading space, is the same string written in
        // onCheckedChanged, which keeps reads and writes on one preference.
        boolean neverSavingEventLog = SettingManager.getDefault()
                .getProperty(this, " pref_key_never_saving_event_log", false);
        mNeverSavingEventLog.setChecked(neverSavingEventLog);

        // 打印机设置项
        boolean printEventLog = SettingManager.getDefault()
                .getProperty(this, "pref_key_print_event_log", false);
        mPrintEventLog.setChecked(printEventLog);

        // The interval is a float, so String.valueOf renders a stored 3 as "3.0"; Float.parseFloat
        // in onDataChanged accepts that form, so the value round-trips.
        float printInterval = SettingManager.getDefault()
                .getProperty(this, "pref_key_print_interval", SettingManager.DEFAULT_PRINT_INTERVAL);
        mPrintInterval.setValue(String.valueOf(printInterval));
        // The interval can be edited only while printing is on and the screen is editable;
        // onCheckedChanged recomputes the same rule when the print switch flips.
        mPrintInterval.setEditable(printEventLog && isEditable());

        // 调试模式
        boolean debugMode = SettingManager.getDefault()
                .getProperty(this, "pref_key_debug_mode", false);
        mDebugModeView.setChecked(debugMode);

        // 休眠模式
        mPowerSaveView.setChecked(SettingManager.getDefault().getProperty(this, "pref_key_power_save_enabled", DeviceConfig.getDefault().getDefaultPowerSave(this)));
        // The threshold is a float shown and parsed the same way as the print interval; its
        // default is SettingManager.DEFAULT_MOTION_DETECT_THRESHOLD.
        mMotionDetectThresholdView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_motion_detect_threshold", SettingManager.DEFAULT_MOTION_DETECT_THRESHOLD)));

        // 防拆报警开关
        mTamperAlarmSwitch.setChecked(SettingManager.getDefault().getProperty(this, "pref_key_tamper_alarm", false));

        // 设备上电后自动运行应用
        mAutoBootAppSwitch.setChecked(SettingManager.getDefault().getProperty(this, "pref_key_auto_boot_app", true));
        // 开启/关闭ADB调试
        mAdbEnableSwitch.setChecked(SettingManager.getDefault().isAdbEnabled(this));
    }

    private void setListener() {
        // Every row routes to this activity; the callbacks tell rows apart only by view id.
        mPinFormatView.setOnDataChangedListener(this);
        mBackupSyncedEventLogOnly.setOnCheckedChangeListener(this);
        mEventLogCircularDeletingView.setOnCheckedChangeListener(this);
        mEventPictureCircularDeletingView.setOnCheckedChangeListener(this);
        mDebugModeView.setOnCheckedChangeListener(this);
        mPowerSaveView.setOnCheckedChangeListener(this);
        mMotionDetectThresholdView.setOnDataChangedListener(this);
        mTamperAlarmSwitch.setOnCheckedChangeListener(this);
        mNeverSavingEventLog.setOnCheckedChangeListener(this);
        mPrintEventLog.setOnCheckedChangeListener(this);
        mPrintInterval.setOnDataChangedListener(this);
        mAutoBootAppSwitch.setOnCheckedChangeListener(this);
        mAdbEnableSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_general_parameters);
        // Must run before initView, because every @BindView field stays null until the binding
        // assigns it.
        ButterKnife.bind(this);

        initView();
        initData();
        setListener();
    }

    @Override
    public void onCheckedChanged(View compoundButton, boolean checked) {
        // Each branch saves under the same key that initData reads for that row.
        int id = compoundButton.getId();
        if (id == R.id.backup_synced_event_log_only) {
            SettingManager.getDefault().setProperty(this, "pref_key_backup_synced_event_log_only", checked);
        } else if (id == R.id.event_log_circular_deleting) {
            SettingManager.getDefault().setProperty(this, "pref_key_event_log_circular_deleting_enabled", checked);
        } else if (id == R.id.event_picture_circular_deleting) {
            SettingManager.getDefault().setProperty(this, "pref_key_event_picture_circular_deleting_enabled", checked);
        } else if (id == R.id.power_save) {
            SettingManager.getDefault().setProperty(this, "pref_key_power_save_enabled", checked);
            // Besides being stored, the power save choice is applied to MotionDetectManager at
            // once.
            MotionDetectManager.getInstance().enablePowerSave(checked);
        } if (id == R.id.debug_mode) {
            SettingManager.getDefault().setProperty(this, "pref_key_debug_mode", checked);
        } else if (id == R.id.tamper_alarm) {
            SettingManager.getDefault().setProperty(this, "pref_key_tamper_alarm", checked);
            // The tamper alarm choice is stored and also passed to PeripheralManager straight
            // away.
            PeripheralManager.getInstance().enableTamperAlarm(checked);
        } else if (id == R.id.never_saving_event_log) {
            SettingManager.getDefault().setProperty(this, " pref_key_never_saving_event_log", checked);
        } else if (id == R.id.print_event_log) {
            SettingManager.getDefault().setProperty(this, "pref_key_print_event_log", checked);
            // Turning printing off locks the interval row, and turning it on unlocks it only if
            // the screen is editable.
            mPrintInterval.setEditable(checked && isEditable());
        } else if (id == R.id.auto_boot_app) {
            SettingManager.getDefault().setProperty(this, "pref_key_auto_boot_app", checked);
        } else if (id == R.id.adb_enabled) {
            // ADB is not saved through setProperty; SettingManager.enableAdb handles it, and
            // initData reads it back with isAdbEnabled.
            SettingManager.getDefault().enableAdb(this, checked);
        }
    }

    @Override
    public void onDataChanged(View arrowRowView, String value) {
        // Values arrive as strings. A non-numeric string makes parseInt or parseFloat throw
        // NumberFormatException, which is not caught here.
        int id = arrowRowView.getId();
        if (id == R.id.pin_format) {
            int pinFormat = Integer.parseInt(value);
            // The new format is set in ValidationUtils for the running process as well as stored
            // for later launches.
            ValidationUtils.setPinFormat(pinFormat);
            SettingManager.getDefault().setProperty(this, "pref_key_pin_format", pinFormat);
        } else if (id == R.id.print_interval) {
            float printInterval = Float.parseFloat(value);
            SettingManager.getDefault().setProperty(this, "pref_key_print_interval", printInterval);
        } else if (id == R.id.motion_detect_threshold) {
            float threshold = Float.parseFloat(value);
            SettingManager.getDefault().setProperty(this, "pref_key_motion_detect_threshold", threshold);
            // The new threshold goes to MotionDetectManager immediately through
            // updateLivenessDetectThreshold.
            MotionDetectManager.getInstance().updateLivenessDetectThreshold(threshold);
        }
    }

}
