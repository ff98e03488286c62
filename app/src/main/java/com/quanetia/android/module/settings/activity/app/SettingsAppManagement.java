/*
 * Shows a settings screen of device and application facts, among them the SAM id, device id,
 * model, MAC and IPv4 address, app version, face algorithm versions and fingerprint firmware
 * version, and offers factory reset and delete-all actions. onCreate binds the views with
 * ButterKnife, initView picks visible and editable rows from permission checks and device
 * configuration, initData fills the values, and setListeners routes edits of the two editable rows
 * to onDataChanged. The fingerprint firmware version arrives later, once the core service
 * connects. Reset and delete run on an RxJava io thread and report on the main thread, with an
 * indeterminate toast while they run. The activity result stays RESULT_CANCELED unless a delete
 * succeeds.
 */
package com.quanetia.android.module.settings.activity.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.Alarm;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.DataManager;
import com.quanetia.android.common.data.dao.OptionDao;
import com.quanetia.android.common.service.ICoreService;
import com.quanetia.android.common.utils.HomeScreenManager;
import com.quanetia.android.common.utils.ScheduledPowerOnOffManager;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.module.settings.activity.plugin.PluginManagementActivity;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;

@Route(path = "/settings/activity_app_management")
public class SettingsAppManagement extends ZKBioIdActivity
        implements ArrowRowView.OnDataChangedListener {
    private static final String TAG = SettingsAppManagement.class.getSimpleName();


    /**
     * initView hides this panel on every start, whatever the permissions.
     */
    @BindView(R2.id.pluginPanel)
    View mPluginPanel;
    /**
     * Shown only when isDeletable() is true; onClick checks isDeletable() again before resetting
     * or deleting.
     */
    @BindView(R2.id.resetPanel)
    View mResetPanel;

    // 安全模块编号
    @BindView(R2.id.samId)
    EditTextArrowRowView mSamIdView;
    // 设备编号
    @BindView(R2.id.deviceSn)
    EditTextArrowRowView mDeviceIdView;
    // MAC地址
    @BindView(R2.id.macAddress)
    ArrowRowView mMacAddress;
    // IP地址
    @BindView(R2.id.ipAddress)
    ArrowRowView mIpAddress;
    // 设备型号
    @BindView(R2.id.deviceModel)
    ListArrowRowView mDeviceModel;
    // 应用程序版本
    @BindView(R2.id.appVersion)
    ArrowRowView mAppVersionView;

    // 人脸验证算法版本
    @BindView(R2.id.faceVerificationAlgorithmVersion)
    ArrowRowView mFaceVerificationAlgorithmVersionView;

    // 人脸识别算法版本
    @BindView(R2.id.faceIdentificationAlgorithmVersion)
    ArrowRowView mFaceIdentificationAlgorithmVersionView;

    // 指纹传感器固件版本
    @BindView(R2.id.fingerprintFirmwareVersion)
    ArrowRowView mFingerprintFirmwareVersion;

    // 系统管理
    @BindView(R2.id.device_admin)
    ArrowRowView mDeviceAdminView;

    /**
     * 获取当前应用程序的软件版本
     *
     * @return 当前应用程序的软件版本
     */
    private String getApplicationVersion() {
        // Reads versionName of this app's own package with flags 0; a missing package is logged
        // and gives null.
        String packageName = getPackageName();
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // initData passes this null straight to setValue, with no "unknown" fallback.
        return null;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // One isEditable() result gates the device admin row, device model editing and device id
        // editing.
        boolean admin = isEditable();
        mPluginPanel.setVisibility(View.GONE);
        mDeviceAdminView.setVisibility(admin ? View.VISIBLE : View.GONE);
        mResetPanel.setVisibility(isDeletable() ? View.VISIBLE : View.GONE);
        mSamIdView.setEditable(false);
        // Example: admin true but ID reader supported gives a read-only device id; admin true and
        // no ID reader gives an editable one.
        mDeviceIdView.setEditable(admin && !AppConfig.getDefault().isIdReaderFeatureSupported());
        mDeviceModel.setEditable(admin);
        mSamIdView.setArrowVisible(false);
        mDeviceIdView.setArrowVisible(false);
        mMacAddress.setEditable(false);
        mMacAddress.setArrowVisible(false);
        mIpAddress.setEditable(false);
        mIpAddress.setArrowVisible(false);
        mDeviceModel.setArrowVisible(admin);
        mAppVersionView.setArrowVisible(false);
        mFaceVerificationAlgorithmVersionView.setArrowVisible(false);
        mFaceIdentificationAlgorithmVersionView.setArrowVisible(false);
        mFingerprintFirmwareVersion.setArrowVisible(false);
        boolean isIdReaderSupported = AppConfig.getDefault().isIdReaderFeatureSupported();
        // Both flags are kept in locals because the face engine branch below reuses them.
        boolean isFaceIdentificationEnabled = DeviceConfig.getDefault().isFaceIdentificationEnabled(this);

        // Without ID reader support, hide the SAM id and the verification algorithm version.
        if (!isIdReaderSupported) {
            mSamIdView.setVisibility(View.GONE);
            mFaceVerificationAlgorithmVersionView.setVisibility(View.GONE);
        }
        if (!isFaceIdentificationEnabled) {
            mFaceIdentificationAlgorithmVersionView.setVisibility(View.GONE);
        }
        if (!DeviceConfig.getDefault().isFingerprintSensorEnabled(this)) {
            mFingerprintFirmwareVersion.setVisibility(View.GONE);
        }

        // With this engine the verification row is always hidden and the identification row is
        // relabelled as the general face algorithm version. It is shown again when either flag is
        // true, so with an ID reader but no face identification the row hidden above reappears.
        if (FaceEngineFactory.isLiveFace56()) {
            mFaceVerificationAlgorithmVersionView.setVisibility(View.GONE);
            if (isIdReaderSupported || isFaceIdentificationEnabled) {
                mFaceIdentificationAlgorithmVersionView.setVisibility(View.VISIBLE);
            }
            mFaceIdentificationAlgorithmVersionView.setLabel(getString(R.string.settings_face_algorithm_version));
        }
    }

    /**
     * 初始化显示的数据
     */
    private void initData() {
        // 安全模块编号
        String samId = SettingManager.getDefault().getSamId(this);
        // Null or empty values are replaced by the localized unknown text; each field below
        // follows the same pattern.
        if (TextUtils.isEmpty(samId)) {
            samId = getString(R.string.unknown);
        }
        mSamIdView.setValue(samId);

        // 设备编号
        String deviceId = PeripheralManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getString(R.string.unknown);
        }
        mDeviceIdView.setValue(deviceId);
        // 设备型号
        String model = DeviceConfig.getDefault().getDeviceModel(this);
        if (TextUtils.isEmpty(model)) {
            model = getString(R.string.unknown);
        }
        // Upper-casing happens after the fallback, so the unknown text is upper-cased too.
        mDeviceModel.setValue(model.toUpperCase());

        // MAC地址
        String macAddress = PeripheralManager.getInstance().getDeviceMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getString(R.string.unknown);
        }
        // Same order as the model: "aa:bb" becomes "AA:BB", and the fallback text is upper-cased
        // as well.
        mMacAddress.setValue(macAddress.toUpperCase());

        // IP地址
        String ipV4Address = NetworkHelper.getLocalIPv4Address();
        if (TextUtils.isEmpty(ipV4Address)) {
            ipV4Address = getString(R.string.unknown);
        }
        mIpAddress.setValue(ipV4Address);

        mAppVersionView.setValue(getApplicationVersion());

        // Both versions are set even when initView has hidden their rows.
        mFaceVerificationAlgorithmVersionView.setValue(IdVerifier.getInstance().version());
        mFaceIdentificationAlgorithmVersionView.setValue(FaceAnalyzer.getInstance().version());
    }

    /**
     * Only the device id and model rows report edits; the other rows were made read-only in
     * initView.
     */
    private void setListeners() {
        mDeviceIdView.setOnDataChangedListener(this);
        mDeviceModel.setOnDataChangedListener(this);
    }

    /**
     * 再次登录系统
     */
    private void loginAgain() {
        // Replaces the RESULT_CANCELED set in onCreate with RESULT_OK plus a "wipedata" flag, then
        // closes the screen so the caller can act on it.
        Intent intent = new Intent();
        intent.putExtra("wipedata", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 恢复出厂设置
     */
    private void resetFactoryDefaults() {
        // The work below runs on an io thread and emits one Boolean. It is true only when both
        // OptionDao calls succeed; any other step that throws ends in onError instead.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Runs before the getProperty reads below, so those reads see whatever values
                // restore left in place.
                SettingManager.getDefault().restore(SettingsAppManagement.this);
                OptionDao optionDao = new OptionDao(SettingsAppManagement.this);
                // A SQLException only leaves result false; the steps after it still run, so the
                // device settings are reapplied even when the option table fails.
                boolean result = false;
                try {
                    optionDao.deleteAll();
                    optionDao.createDefaults();
                    result = true;
                } catch (SQLException e) {
                    Log.e(TAG, "Reset factory defaults:" + e.getMessage());
                }
                // 设置省电模式
                PeripheralManager.getInstance().enablePowerSaving(SettingManager.getDefault().getProperty(SettingsAppManagement.this, "pref_key_power_save_enabled", DeviceConfig.getDefault().getDefaultPowerSave(SettingsAppManagement.this)));

                // 设置防拆模式
                PeripheralManager.getInstance().enableTamperAlarm(SettingManager.getDefault().getProperty(SettingsAppManagement.this, "pref_key_tamper_alarm", false));

                // Device parameters are recovered after the power save and tamper alarm settings
                // are applied.
                DeviceConfig.getDefault().recoveryDeviceParams(SettingsAppManagement.this);

                // 恢复默认音量
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The cast truncates: a maximum of 15 gives 11.25, so the volume becomes 11. Flag
                // 0 means no volume UI is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (streamMaxVolume * 0.75), 0);

                // Without a connected core service the face engine steps are skipped, and the
                // reset can still report success.
                ICoreService coreService = getCoreService();
                if (coreService != null) {
                    if (FaceEngineFactory.isLiveFace56()) {
                        // Each engine type reads its own property, and the stored default applies
                        // when the property is absent.
                        coreService.setFaceDetectDistance(4, SettingManager.getDefault()
                                .getProperty(SettingsAppManagement.this, "pref_key_detect_distance", SettingManager.DEFAULT_FACE_ALGORITHM_DETECT_DISTANCE));
                    }
                    if (FaceEngineFactory.isLiveFace33()) {
                        coreService.setFaceDetectDistance(1, SettingManager.getDefault()
                                        .getProperty(SettingsAppManagement.this, "pref_key_min_eye_distance", SettingManager.DEFAULT_FACE_ALGORITHM_MIN_EYE_DISTANCE));
                    }
                    // This engine is destroyed and initialised again instead of receiving a
                    // distance value.
                    if (FaceEngineFactory.isLiveFace50()) {
                        coreService.destroyFaceAlgorithm(2);
                        coreService.initFaceAlgorithm(2, false);
                    }
                }
                // Alarm state and the scheduled power on and off settings are reset last, just
                // before the result is emitted.
                Alarm.reset(SettingsAppManagement.this);

                // 恢复自动开关机
                ScheduledPowerOnOffManager.set(SettingsAppManagement.this, true);

                // The stream emits exactly one value and then completes, so onNext runs once.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The indeterminate toast appears on subscribe, and doFinally cancels it
                        // after success, error or disposal.
                        ToastUtils.showIndeterminate(SettingsAppManagement.this, R.string.settings_restoring);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtils.cancel();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        // Registers the subscription with the activity through addDisposable; the
                        // flag check in onNext then skips all UI work once it is disposed.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (mDisposable == null || mDisposable.isDisposed()) {
                            return;
                        }
                        // A null or false result both show the failure toast.
                        if (result != null && result) {
                            ToastUtils.showOk(SettingsAppManagement.this, getString(R.string.settings_reset_factory_defaults_success));
                        } else {
                            ToastUtils.showError(SettingsAppManagement.this, getString(R.string.settings_reset_factory_defaults_failure));
                        }

                        // Runs after both the success and the failure toast.
                        if (AppUtils.isHomeDefault(SettingsAppManagement.this)) {
                            HomeScreenManager.getInstance().toggle(SettingsAppManagement.this, false);
                        }

                        // The theme is read before and after the reset. Only a change applies the
                        // navigation bar mode from "pref_key_screen_display_mode" and recreates
                        // the screen. The default "fullscreen" compares case-insensitively and
                        // turns the bar off; any other value turns it on.
                        int defaultTheme = getDefaultTheme();
                        ZKActivity.resetDefaultTheme(SettingsAppManagement.this);
                        if (defaultTheme != getDefaultTheme()) {
                            String property = SettingManager.getDefault().getProperty(SettingsAppManagement.this, "pref_key_screen_display_mode", "fullscreen");
                            if ("fullscreen".equalsIgnoreCase(property)) {
                                SystemUiManager.disableNavBar(SettingsAppManagement.this);
                            } else {
                                SystemUiManager.enableNavBar(SettingsAppManagement.this);
                            }
                            recreateActivity();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when any step in subscribe throws; the same failure toast as a
                        // false result is shown.
                        Log.e(TAG, "Reset factory defaults:" + e.getMessage());
                        ToastUtils.showError(SettingsAppManagement.this, getString(R.string.settings_reset_factory_defaults_failure));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除所用数据
     */
    private void deleteAll() {
        // Asks the core service to cancel its database work first and clears stored data only if
        // that returns true. Without a service, result starts true and the clear runs directly.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                ICoreService coreService = getCoreService();
                boolean result = true;
                if (coreService != null) {
                    result = coreService.cancelDbInteraction();
                }

                // A false from cancelDbInteraction skips the clear and is reported as a failed
                // delete.
                if (result) {
                    result = DataManager.getInstance().clear(SettingsAppManagement.this);
                }

                // The outcome is logged before it is emitted, so it is recorded even when the
                // observer has already been disposed.
                Log.i(TAG, "Delete all data " + (result ? "succeeded" : "failed"));
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ToastUtils.showIndeterminate(SettingsAppManagement.this, R.string.settings_deleting);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtils.cancel();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        // A disposed subscription skips both the toast and loginAgain.
                        if (mDisposable == null || mDisposable.isDisposed()) {
                            return;
                        }
                        if (result != null && result) {
                            ToastUtils.showOk(SettingsAppManagement.this, R.string.settings_delete_all_data_success);
                            // Only a successful delete closes the screen with the wipe result; a
                            // failure leaves the user here.
                            loginAgain();
                        } else {
                            ToastUtils.showError(SettingsAppManagement.this, R.string.settings_delete_all_data_failure);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions from the service or DataManager are shown as the same failure
                        // as a false result.
                        Log.e(TAG, "Delete all data failed:" + e.getMessage());
                        ToastUtils.showError(SettingsAppManagement.this, R.string.settings_delete_all_data_failure);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onCoreServiceConnected(final ICoreService coreService) {
        if (coreService != null) {
            // The callback may arrive off the main thread, so both the version read and the view
            // update are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String fingerprintFirmwareVersion = coreService.getFingerprintFirmwareVersion();
                    // A null or empty version shows the unknown text; a null service leaves the
                    // row as laid out.
                    if (TextUtils.isEmpty(fingerprintFirmwareVersion)) {
                        fingerprintFirmwareVersion = getString(R.string.unknown);
                    }
                    mFingerprintFirmwareVersion.setValue(fingerprintFirmwareVersion);
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_app_management);
        // Binding must come before initView and initData because the view fields stay null until
        // it runs.
        ButterKnife.bind(this);

        initView();
        initData();
        setListeners();
        // The service is connected only after the views are filled, since its callback writes into
        // mFingerprintFirmwareVersion.
        connectToCoreService();
        // 默认返回结果失败
        setResult(RESULT_CANCELED);
    }

    /**
     * Reset and delete check isDeletable() again, then ask for confirmation in a dialog; Cancel
     * has no listener and simply closes it.
     */
    @OnClick({R2.id.pluginManagement, R2.id.resetFactoryDefaults, R2.id.deleteAll, R2.id.device_admin})
    public void onClick(View view) {
        int viewId = view.getId();
        // The plugin management row sits in a panel that initView hides.
        if (R.id.pluginManagement == viewId) {
            startActivity(new Intent(SettingsAppManagement.this, PluginManagementActivity.class));
        } else if (R.id.resetFactoryDefaults == viewId) {
            if (!isDeletable()) {
                showNoPermission();
            } else {
                new ZKAlertDialog(SettingsAppManagement.this).Builder()
                        .setTitle(R.string.settings_confirm_reset_factory_defaults_title)
                        .setMessage(R.string.settings_confirm_reset_factory_defaults_message)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resetFactoryDefaults();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        } else if (R.id.deleteAll == viewId) {
            if (!isDeletable()) {
                showNoPermission();
            } else {
                new ZKAlertDialog(SettingsAppManagement.this).Builder()
                        .setTitle(R.string.delete)
                        .setMessage(R.string.settings_confirm_delete_all_data_message)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteAll();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        } else if(R.id.device_admin == viewId) {

            startActivity(new Intent(SettingsAppManagement.this, SettingsDeviceAdminActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel();
        // Cancels any remaining toast and releases the core service connection bound in onCreate.
        disconnectFromCoreService();
    }

    @Override
    public void onDataChanged(View sender, String value) {
        int viewId = sender.getId();
        // An empty id is written back to the row with false as the second argument and is still
        // stored and broadcast, so clearing the field saves an empty device id.
        if (viewId == R.id.deviceSn) {
            if (TextUtils.isEmpty(value)) {
                mDeviceIdView.setValue(value, false);
            }
            // The device option change broadcast is sent only after the new value has been stored.
            SettingManager.getDefault().setDeviceId(this, value);
            // 发送广播
            Intent intent = new Intent("com.quanetia.android.core.action.DEVICE_OPTION_CHANGED");
            sendBroadcast(intent);
        }

        if (viewId == R.id.deviceModel) {
            // The model is stored as chosen; upper-casing happens only in initData on the next
            // start.
            DeviceConfig.getDefault().setDeviceModel(this, value);
            // 发送广播
            Intent intent = new Intent("com.quanetia.android.core.action.DEVICE_OPTION_CHANGED");
            sendBroadcast(intent);
        }
    }
}
