/*
 * Builds the device hardware settings screen, covering camera, ID reader, fingerprint sensor,
 * relay, Wiegand output, door sensor, lights, GPIO, printer, barcode scanner and card reader.
 * onCreate binds the rows and then runs three steps in a fixed order: initView sets editability,
 * hides rows and fills option lists from the device configuration, initData loads the stored
 * values into those rows, and setListener attaches this activity as the change listener. User
 * edits arrive in onCheckedChanged and onDataChanged, which write to DeviceConfig or
 * SettingManager and push some values straight to BiometricDeviceLoader or the core service. The
 * core service is connected in onCreate and disconnected in onDestroy; the GPIO change is the only
 * path that uses it.
 */
package com.quanetia.android.module.settings.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.common.service.ICoreService;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.camera.CameraDeviceManager;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.device.peripheral.barcodescanner.BarcodeScannerManager;
import com.quanetia.android.device.utils.CameraUtils;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.module.settings.activity.parameter.SettingsSoundActivity;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SharedPreferencesHelper;
import com.quanetia.android.util.Size;
import com.quanetia.android.util.ThreadFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Other modules open this screen through the ARouter path string instead of the class, so the path
 * must stay unchanged unless every caller is updated.
 */
@Route(path = "/settings/activity_device_management")
public class SettingsDeviceManagement extends ZKBioIdActivity implements ArrowRowView.OnDataChangedListener,
        SwitchRowView.OnCheckedChangeListener {
    /**
     * Request code for the light time interval picker; onActivityResult matches it to refresh the
     * interval row when that screen returns RESULT_OK.
     */
    private static final int REQUEST_CODE_PICK_LIGHT_TIME = 100;

    /**
     * Request code for the brightness screen, handled in onActivityResult the same way as the
     * light time code.
     */
    private static final int REQUEST_CODE_ADJUST_LIGHT_BRIGHTNESS = 101;

    /**
     * Camera facing list; it is editable only when the device has more than one camera, and
     * initData fills it from a posted task rather than directly.
     */
    @BindView(R2.id.camera_facing)
    ListArrowRowView mCameraFacingView;
    /**
     * Preview size list whose entries are built at runtime by loadCameraPreviewSize, not taken
     * from layout resources.
     */
    @BindView(R2.id.camera_preview_size)
    ListArrowRowView mCameraPreviewSizeView;
    @BindView(R2.id.camera_auto_focus)
    SwitchRowView mCameraAutoFocusView;
    @BindView(R2.id.camera_flip_mirror)
    SwitchRowView mCameraFlipMirror;
    @BindView(R2.id.texture_view_flip_mirror)
    SwitchRowView mTextureViewFlipMirror;
    @BindView(R2.id.camera_display_orientation)
    ListArrowRowView mCameraDisplayOrientation;
    /**
     * Port list shown instead of the serial path row only for a serial ID reader on 5xx devices
     * other than the 520; see initView and the idreader_communication branch of onDataChanged.
     */
    @BindView(R2.id.idreader_port)
    ListArrowRowView mIdReaderPortView;
    @BindView(R2.id.idreader_serialport)
    EditTextArrowRowView mIdReaderSerialPortView;
    @BindView(R2.id.lock_delay)
    EditTextArrowRowView mLockDelayView;
    /**
     * Selects which of the Wiegand, relay and door sensor sections is visible; it is shown only
     * when all three features are enabled.
     */
    @BindView(R2.id.access_control_mode)
    ListArrowRowView mAccessControlModeView;
    @BindView(R2.id.wiegand_out_format)
    ListArrowRowView mWiegandOutFormatView;

    /**
     * Pulse width and interval rows get a change listener, but onDataChanged takes no action for
     * either of them.
     */
    @BindView(R2.id.wiegand_out_pulse_width)
    EditTextArrowRowView mWiegandOutPulseWidthView;
    @BindView(R2.id.wiegand_out_pulse_interval)
    EditTextArrowRowView mWiegandOutPulseIntervalView;

    @BindView(R2.id.wiegand_out_data_type)
    ListArrowRowView mWiegandOutDataTypeView;
    @BindView(R2.id.light_time_interval)
    ArrowRowView mLightTimeInterval;
    @BindView(R2.id.visible_light_brightness)
    ArrowRowView mVisibleLightBrightness;
    /**
     * Peripheral type selector; a change reopens the peripheral device and may prompt for a
     * reboot.
     */
    @BindView(R2.id.gpio_setting)
    ListArrowRowView mGpioSetting;
    @BindView(R2.id.idreader_off_card_event)
    SwitchRowView mIdReaderOffCardEventView;
    @BindView(R2.id.idreader_circular_reading)
    SwitchRowView mIdReaderCircularReadingView;
    @BindView(R2.id.date_time)
    ArrowRowView mDateTime;
    @BindView(R2.id.scheduled_power_on_off)
    ArrowRowView mScheduledPowerOnOffView;
    @BindView(R2.id.sound)
    ArrowRowView mSoundView;
    @BindView(R2.id.idreader_communication)
    ListArrowRowView mIdReaderCommunication;
    @BindView(R2.id.fingerprint_sensor_communication)
    ListArrowRowView mFingerprintSensorCommunication;
    @BindView(R2.id.visible_light)
    SwitchRowView mVisibleLightEnabled;
    /**
     * Section containers that hide whole groups of rows at once; initView and
     * updateAccessControlView only toggle their visibility.
     */
    @BindView(R2.id.camera_view)
    View mCameraView;
    @BindView(R2.id.wiegand_out_view)
    View mWiegandOutView;
    @BindView(R2.id.relay_view)
    View mRelayView;
    @BindView(R2.id.visible_light_view)
    View mVisibleLightView;
    @BindView(R2.id.id_reader_view)
    View mIdReaderView;
    @BindView(R2.id.fingerprint_sensor_view)
    View mFingerprintSensorView;
    @BindView(R2.id.printer_view)
    View mPrinterView;
    @BindView(R2.id.printer_type)
    ListArrowRowView mPrinterTypeView;
    @BindView(R2.id.card_view)
    View mCardView;
    @BindView(R2.id.door_view)
    View mDoorView;
    @BindView(R2.id.auxiliary_view)
    View mAuxiliaryView;
    @BindView(R2.id.fpsensor_enabled)
    SwitchRowView mEnableFpSensorView;
    @BindView(R2.id.barcode_scanner_enabled)
    SwitchRowView mEnableBarcodeScannerView;
    @BindView(R2.id.door_sensor_view)
    View mDoorSensorView;
    @BindView(R2.id.door_sensor_type)
    ListArrowRowView mDoorSensorTypeView;
    @BindView(R2.id.door_sensor_delay)
    EditTextArrowRowView mDoorSensorDelayView;
    @BindView(R2.id.door_sensor_alarm_delay)
    EditTextArrowRowView mDoorSensorAlarmDelayView;
    @BindView(R2.id.card_reader)
    ListArrowRowView mCardReaderView;
    /**
     * Labels a size by exact integer ratio: 640x480 gives 640*3/4 = 480 and so "(4:3)", and
     * 1280x720 gives 1280*9/16 = 720 and so "(16:9)". Integer division truncates, so a height one
     * below an inexact product can still match.
     */
    private String getAspectRatio(Size size) {
        if ((size.getWidth() * 3 / 4) == size.getHeight()) {
            return "(4:3)";
        } else if ((size.getWidth() * 9 / 16) == size.getHeight()) {
            return "(16:9)";
        }

        // Any other ratio, such as 1280x1024, gets an empty label and the format string shows only
        // the megapixels.
        return "";
    }

    /**
     * Fills the preview size list off the main thread, preferring the sizes cached in DeviceConfig
     * for the current facing and querying the camera only when the cache is empty. When
     * performClick is true the picker is opened once the list is ready, even if no sizes were
     * found.
     */
    private void loadCameraPreviewSize(boolean performClick) {
        Observable<List<Size>> observable = Observable.create(new ObservableOnSubscribe<List<Size>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Size>> emitter) throws Exception {
                // Sizes are cached per facing, so the facing is read first to pick the right cache
                // entry.
                int cameraFacing = DeviceConfig.getDefault().getDefaultCameraFacing(SettingsDeviceManagement.this);
                List<Size> sizes = DeviceConfig.getDefault().getCameraSupportedPreviewSize(SettingsDeviceManagement.this, cameraFacing);

                if (ListUtils.isEmpty(sizes)) {
                    // Cache miss: asks the camera manager directly and stores a non-empty result,
                    // so later calls skip the hardware query.
                    sizes = CameraDeviceManager.getInstance().getSupportedPreviewSize(cameraFacing);
                    if (!ListUtils.isEmpty(sizes)) {
                        DeviceConfig.getDefault().setCameraSupportedPreviewSize(SettingsDeviceManagement.this, cameraFacing, sizes);
                    }
                }

                // An empty list is emitted in place of null, so onNext handles the no-sizes case
                // through one empty check.
                emitter.onNext(ListUtils.isEmpty(sizes) ? new ArrayList<Size>() : sizes);
                emitter.onComplete();
            }
        });
        Observer<List<Size>> observer = new Observer<List<Size>>() {
            // Kept so onNext can tell whether the subscription was disposed before the result
            // arrived on the main thread.
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                // Handing the disposable to addDisposable lets the activity dispose this load
                // together with its other subscriptions.
                addDisposable(d);
            }

            @Override
            public void onNext(List<Size> sizes) {
                // Drops a late result after disposal so no rows are updated on a torn-down screen.
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                // With no sizes the existing entries stay as they are; the picker still opens on
                // request so the click is not silently ignored.
                if (ListUtils.isEmpty(sizes)) {
                    if (performClick) {
                        mCameraPreviewSizeView.onBuiltinClicked(mCameraPreviewSizeView);
                    }
                    return;
                }

                // Orders largest area first: 1920x1080 (2,073,600 pixels) comes before 1280x720
                // (921,600 pixels), and equal areas keep their relative order because the sort is
                // stable.
                Collections.sort(sizes, new Comparator<Size>() {
                    @Override
                    public int compare(Size o1, Size o2) {
                        int s1 = o1.getWidth() * o1.getHeight();
                        int s2 = o2.getWidth() * o2.getHeight();

                        if (s1 > s2) {
                            return -1;
                        } else if (s1 == s2) {
                            return 0;
                        }

                        return 1;
                    }
                });

                // One extra slot at the end is reserved for the auto-fit choice.
                CharSequence[] entries = new CharSequence[sizes.size() + 1];
                CharSequence[] entryValues = new CharSequence[sizes.size() + 1];
                for (int i = 0, n = entries.length - 1; i < n; i++) {
                    Size size = sizes.get(i);
                    // Megapixels to one decimal place: 1920*1080/1000000 = 2.0736, shown as "2.1".
                    // String.format uses the default locale, so some locales show a decimal comma.
                    String mp = String.format("%.1f", size.getWidth() * size.getHeight() / 1000000f);
                    String ratio = getAspectRatio(size);
                    entries[i] = getString(R.string.settings_device_camera_preview_size_format, ratio, mp);
                    // The entry value is the size's string form, and onDataChanged stores exactly
                    // this string as cameraPreviewSize.
                    entryValues[i] = size.toString();
                }

                entries[entries.length - 1] = getString(R.string.settings_device_camera_preview_size_auto_fit);
                // "1x1" is the value for auto-fit; initData also maps a stored "0" to it, so both
                // old and new stored forms select this entry.
                entryValues[entries.length - 1] = "1x1";

                mCameraPreviewSizeView.setEntries(entries);
                mCameraPreviewSizeView.setEntryValues(entryValues);
                // Re-applies the current value after the entries are replaced, so the row matches
                // it against the freshly built list.
                mCameraPreviewSizeView.setValue(mCameraPreviewSizeView.getValue());

                if (performClick) {
                    mCameraPreviewSizeView.onBuiltinClicked(mCameraPreviewSizeView);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        // Camera and config access run on the io scheduler; the rows are only touched in onNext on
        // the Android main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Applies one editable flag to every row, then hides rows and sections the device
     * configuration does not support. It also fills the option lists that initData later selects
     * values in.
     */
    private void initView() {
        boolean editable = isEditable();
        mCameraFacingView.setEditable(editable && CameraUtils.getCameraCount() > 1);
        mCameraPreviewSizeView.setEditable(editable);
        // Clicking the preview size row first reloads the sizes and then opens the picker, so the
        // list reflects the current facing.
        mCameraPreviewSizeView.setOnEntityViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCameraPreviewSize(true);
            }
        });
        mCameraAutoFocusView.setEditable(editable);
        mCameraFlipMirror.setEditable(editable);
        mTextureViewFlipMirror.setEditable(editable);
        mCameraDisplayOrientation.setEditable(editable);
        mIdReaderPortView.setEditable(editable);
        mIdReaderSerialPortView.setEditable(editable);
        mVisibleLightEnabled.setEditable(editable);
        mLightTimeInterval.setEditable(editable);
        mVisibleLightBrightness.setEditable(editable);
        mGpioSetting.setEditable(editable);
        mIdReaderOffCardEventView.setEditable(editable);
        mIdReaderCircularReadingView.setEditable(editable);
        mDateTime.setEditable(editable);
        mSoundView.setEditable(editable);
        mIdReaderCommunication.setEditable(editable);
        mFingerprintSensorCommunication.setEditable(editable);
        mAccessControlModeView.setEditable(editable);
        mWiegandOutFormatView.setEditable(editable);
        mWiegandOutPulseWidthView.setEditable(editable);
        mWiegandOutPulseIntervalView.setEditable(editable);
        mWiegandOutDataTypeView.setEditable(editable);
        mLockDelayView.setEditable(editable);
        mScheduledPowerOnOffView.setEditable(editable);
        mPrinterTypeView.setEditable(editable);
        mEnableBarcodeScannerView.setEditable(editable);
        mDoorSensorTypeView.setEditable(editable);
        mDoorSensorDelayView.setEditable(editable);
        mDoorSensorAlarmDelayView.setEditable(editable);
        mCardReaderView.setEditable(editable);
        mEnableFpSensorView.setEditable(editable);

        // Only a serial ID reader shows a port row: 5xx devices other than the 520 pick from a
        // port list, while other devices type a serial device path. Any non-serial type hides both
        // rows. The idreader_communication branch of onDataChanged repeats this rule, so both
        // places must change together.
        int idReaderType = DeviceConfig.getDefault().getDefaultIdReaderType(this);
        if (idReaderType == BiometricDeviceType.ID_READER_SERIAL.getId()) {
            if (DeviceType.isId5xx(DeviceConfig.getDefault().getDeviceType()) && !DeviceType.isId520()) {
                mIdReaderPortView.setVisibility(View.VISIBLE);
                mIdReaderSerialPortView.setVisibility(View.GONE);
            } else {
                mIdReaderPortView.setVisibility(View.GONE);
                mIdReaderSerialPortView.setVisibility(View.VISIBLE);
            }
        } else {
            mIdReaderPortView.setVisibility(View.GONE);
            mIdReaderSerialPortView.setVisibility(View.GONE);
        }

        // Autofocus is offered only on 5xx devices.
        if (!DeviceType.isId5xx(DeviceConfig.getDefault().getDeviceType())) {
            mCameraAutoFocusView.setVisibility(View.GONE);
        }

        boolean relayEnabled = DeviceConfig.getDefault().isRelayEnabled(this);
        boolean wiegandEnabled = DeviceConfig.getDefault().isWiegandEnabled(this);
        boolean doorSensorEnabled = DeviceConfig.getDefault().isDoorSensorEnabled(this);
        if (!relayEnabled) {
            mRelayView.setVisibility(View.GONE);
        }

        if (!wiegandEnabled) {
            mWiegandOutView.setVisibility(View.GONE);
        }

        if (!doorSensorEnabled) {
            mDoorSensorView.setVisibility(View.GONE);
        }

        // The access mode selector appears only when relay, Wiegand and door sensor are all
        // enabled. The option arrays depend on whether more than one relay exists, and
        // updateAccessControlView then narrows the display to a single section, overriding the
        // section visibility set above.
        if (relayEnabled && wiegandEnabled && doorSensorEnabled) {
            if (PeripheralManager.getInstance().getRelayCount() > 1) {
                mAccessControlModeView.setEntryValues(getResources().getTextArray(R.array.settings_access_control_values));
                mAccessControlModeView.setEntries(getResources().getTextArray(R.array.settings_access_control_entries));
            } else {
                mAccessControlModeView.setEntryValues(getResources().getTextArray(R.array.settings_access_control_values2));
                mAccessControlModeView.setEntries(getResources().getTextArray(R.array.settings_access_control_entries2));
            }
            updateAccessControlView();
        } else {
            mAccessControlModeView.setVisibility(View.GONE);
        }

        int[] optionalTypes = DeviceConfig.getDefault().getPeripheralOptionalTypes(this);
        // A null or empty list of optional peripheral types hides the GPIO selector, since there
        // is nothing to choose.
        if (optionalTypes == null || optionalTypes.length <= 0) {
            mGpioSetting.setVisibility(View.GONE);
        }

        if (!DeviceConfig.getDefault().isLightEnabled(this)) {
            mVisibleLightView.setVisibility(View.GONE);
        }

        if (!DeviceConfig.getDefault().isAdjustLightBrightnessEnabled(this)) {
            mVisibleLightBrightness.setVisibility(View.GONE);
        }

        if (!DeviceConfig.getDefault().isIdReaderOffCardEventSupported(this)) {
            mIdReaderOffCardEventView.setVisibility(View.GONE);
        }

        int[] idReaderTypes = DeviceConfig.getDefault().getIdReaderOptionalTypes(this);
        // The communication choice is shown only when at least two reader types exist. Entry
        // values are the numeric type ids, and every USB variant gets the same USB label. A type
        // matching none of the branches leaves its label null.
        if (idReaderTypes == null || idReaderTypes.length < 2) {
            mIdReaderCommunication.setVisibility(View.GONE);
        } else {
            CharSequence[] entries = new CharSequence[idReaderTypes.length];
            CharSequence[] entryValues = new CharSequence[idReaderTypes.length];
            for (int i = 0, n = idReaderTypes.length; i < n; i++) {
                entryValues[i] = String.valueOf(idReaderTypes[i]);
                if (idReaderTypes[i] == BiometricDeviceType.ID_READER_USB.getId()) {
                    entries[i] = getString(R.string.settings_device_communication_usb);
                } else if (idReaderTypes[i] == BiometricDeviceType.ID_READER_SERIAL.getId()) {
                    entries[i] = getString(R.string.settings_device_communication_serial_port);
                } else if (idReaderTypes[i] == BiometricDeviceType.ID_READER_USB2.getId()) {
                    entries[i] = getString(R.string.settings_device_communication_usb);
                } else if (idReaderTypes[i] == BiometricDeviceType.ID_READER_LIB_USB.getId()) {
                    entries[i] = getString(R.string.settings_device_communication_usb);
                }
            }
            mIdReaderCommunication.setEntries(entries);
            mIdReaderCommunication.setEntryValues(entryValues);
        }

        int[] fingerprintSensorTypes = DeviceConfig.getDefault().getFingerprintSensorOptionalTypes(this);
        // Same rule as the ID reader: fewer than two fingerprint sensor types hides the choice,
        // and each type id is labelled USB or serial port.
        if (fingerprintSensorTypes == null || fingerprintSensorTypes.length < 2) {
            mFingerprintSensorCommunication.setVisibility(View.GONE);
        } else {
            CharSequence[] entries = new CharSequence[fingerprintSensorTypes.length];
            CharSequence[] entryValues = new CharSequence[fingerprintSensorTypes.length];
            for (int i = 0, n = fingerprintSensorTypes.length; i < n; i++) {
                entryValues[i] = String.valueOf(fingerprintSensorTypes[i]);
                if (fingerprintSensorTypes[i] == BiometricDeviceType.FP_SENSOR_USB_SISC.getId()) {
                    entries[i] = getString(R.string.settings_device_communication_usb);
                } else if (fingerprintSensorTypes[i] == BiometricDeviceType.FP_SENSOR_SERIAL.getId()) {
                    entries[i] = getString(R.string.settings_device_communication_serial_port);
                }
            }
            mFingerprintSensorCommunication.setEntries(entries);
            mFingerprintSensorCommunication.setEntryValues(entryValues);
        }

        if (!AppConfig.getDefault().isIdReaderFeatureSupported()) {
            mIdReaderView.setVisibility(View.GONE);
        }

        if (!DeviceConfig.getDefault().isFingerprintSensorEnabled(this)) {
            mFingerprintSensorView.setVisibility(View.GONE);
        }

        // The date and time row appears only when the peripheral manager reports a real-time
        // clock.
        if (!PeripheralManager.getInstance().isRtcSupported()) {
            mDateTime.setVisibility(View.GONE);
        }

        // Scheduled power on/off is always hidden here, although its click handler in onClick is
        // still registered.
        mScheduledPowerOnOffView.setVisibility(View.GONE);

        // The printer section needs both the app feature flag and the device setting to be on.
        if (!AppConfig.getDefault().isPrinterSupported() || !DeviceConfig.getDefault().isPrinterEnabled(this)) {
            mPrinterView.setVisibility(View.GONE);
        }

        // The barcode toggle is hidden when the feature is unsupported and on every 86x device,
        // whatever the feature check returns.
        if (!BarcodeScannerManager.getInstance().isFeatureSupported(this) || DeviceType.isId86x()) {
            mEnableBarcodeScannerView.setVisibility(View.GONE);
        }

        if (!AppConfig.getDefault().isCardReaderSupported()) {
            mCardView.setVisibility(View.GONE);
        }

        // The card reader choice lives inside the card section but is hidden separately whenever
        // Wiegand is disabled.
        if (!DeviceConfig.getDefault().isWiegandEnabled(this)) {
            mCardReaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Left-pads a one-character value to two digits: "5" becomes "05" and "12" stays "12". An
     * empty string becomes "0".
     */
    private String formatTime(String time) {
        if (time.length() < 2) {
            return "0" + time;
        }

        return time;
    }

    private void updateLightTimeIntervalView() {
        // The interval holds a start and an end in minutes, converted to hours and minutes with a
        // 24-hour wrap. For example, 1410 shows as 23:30 and 1500 shows as 01:00 because 25 % 24
        // is 1.
        int[] interval = SettingManager.getDefault().getLightTimeInterval(this);
        mLightTimeInterval.setValue(getString(R.string.settings_device_light_time_format,
                formatTime(String.valueOf((interval[0] / 60) % 24)), formatTime(String.valueOf(interval[0] % 60)),
                formatTime(String.valueOf((interval[1] / 60) % 24)), formatTime(String.valueOf(interval[1] % 60))));
    }

    private void updateVisibleLightBrightnessView() {
        // Shows the stored brightness followed by a percent sign, falling back to the
        // SettingManager default when the key is unset.
        mVisibleLightBrightness.setValue(SettingManager.getDefault().getProperty(this, "pref_key_light_brightness", SettingManager.DEFAULT_LIGHT_BRIGHTNESS) * 100 / 100 + "%");
    }

    /**
     * Shows exactly one of the three sections based on the stored mode: 100 shows only Wiegand
     * output, 101 shows only the door sensor, and any other value shows only the relay. It is
     * called from initView when all three features are enabled and after each mode change.
     */
    private void updateAccessControlView() {
        int mode = SettingManager.getDefault().getProperty(this, "pref_key_access_control_mode", SettingManager.DEFAULT_ACCESS_CONTROL_MODE);
        if (mode == 100) {
            mWiegandOutView.setVisibility(View.VISIBLE);
            mRelayView.setVisibility(View.GONE);
            mDoorSensorView.setVisibility(View.GONE);
        } else if (mode == 101) {
            mWiegandOutView.setVisibility(View.GONE);
            mRelayView.setVisibility(View.GONE);
            mDoorSensorView.setVisibility(View.VISIBLE);
        } else {
            mWiegandOutView.setVisibility(View.GONE);
            mRelayView.setVisibility(View.VISIBLE);
            mDoorSensorView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the stored value into every row; the option entries must already be set by initView.
     * It runs before setListener.
     */
    private void initData() {
        // Posted to the view's message queue so it runs after the current onCreate pass finishes.
        mCameraFacingView.post(new Runnable() {
            @Override
            public void run() {
                int cameraCount = CameraUtils.getCameraCount();
                int currentCameraFacing = CameraUtils.getDefaultCameraFacing();

                // With one camera or none, the CameraUtils default facing is used, even if the
                // config holds something else.
                if (cameraCount > 1) {
                    currentCameraFacing = DeviceConfig.getDefault().getDefaultCameraFacing(SettingsDeviceManagement.this);
                }

                // Skips writing the config and the row if the activity began finishing before the
                // posted task ran.
                if (isFinishing()) {
                    return;
                }

                // The chosen facing is written back, so a single-camera device always stores the
                // CameraUtils default.
                DeviceConfig.getDefault().setDefaultCameraFacing(SettingsDeviceManagement.this, currentCameraFacing);
                mCameraFacingView.setValue(String.valueOf(currentCameraFacing), false);
            }
        });

        DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(this);
        String previewSize = params.cameraPreviewSize;
        // A stored "0" is treated as auto-fit so it matches the "1x1" entry built by
        // loadCameraPreviewSize.
        if ("0".equalsIgnoreCase(previewSize)) {
            previewSize = "1x1";
        }
        mCameraPreviewSizeView.setValue(previewSize);
        // Preloads the size entries without opening the picker, but only on an editable screen
        // where the list can be used.
        if (isEditable()) {
            loadCameraPreviewSize(false);
        }
        mCameraAutoFocusView.setChecked(params.cameraAutoFocusEnabled);
        mCameraFlipMirror.setChecked(params.cameraFlipMirrorEnabled);
        mTextureViewFlipMirror.setChecked(params.textureViewFlipMirrorEnabled);
        mCameraDisplayOrientation.setValue(String.valueOf(params.cameraDisplayOrientation));
        mIdReaderPortView.setValue(String.valueOf(DeviceConfig.getDefault().getDefaultIdReaderPort(this)));
        mIdReaderSerialPortView.setValue(String.valueOf(DeviceConfig.getDefault().getDefaultIdReaderSerialPortDevice(this)));

        mLockDelayView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_lock_delay", SettingManager.DEFAULT_LOCK_DELAY)));
        mAccessControlModeView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_access_control_mode", SettingManager.DEFAULT_ACCESS_CONTROL_MODE)));
        // The Wiegand output format falls back to 26 when no value is stored.
        mWiegandOutFormatView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_wiegand_out_format", 26)));
        mWiegandOutDataTypeView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_wiegand_out_data_type", SettingManager.DEFAULT_WIEGAND_OUT_DATA_TYPE)));

        updateLightTimeIntervalView();
        updateVisibleLightBrightnessView();

        mGpioSetting.setValue(String.valueOf(DeviceConfig.getDefault().getDefaultPeripheralType(this)));
        mIdReaderOffCardEventView.setChecked(SettingManager.getDefault().getProperty(this,
                "pref_key_idreader_off_card_event_enabled", false));
        mIdReaderCircularReadingView.setChecked(SettingManager.getDefault().getProperty(this,
                "pref_key_idreader_circular_reading_enabled", true));
        // Records the peripheral type at screen open under this class name. The gpio_setting
        // branch of onDataChanged compares against this record, so the reboot prompt appears only
        // while the chosen type differs from the one in place at open, and choosing the original
        // type again shows no prompt.
        SharedPreferencesHelper.setIntValue(this, SettingsDeviceManagement.class.getName(), "gpio_settings", DeviceConfig.getDefault().getDefaultPeripheralType(this));
        mIdReaderCommunication.setValue(String.valueOf(DeviceConfig.getDefault().getDefaultIdReaderType(this)));
        mFingerprintSensorCommunication.setValue(String.valueOf(DeviceConfig.getDefault().getDefaultFingerprintSensorType(this)));

        boolean visible_light_enabled = SettingManager.getDefault().getProperty(this, "pref_key_visible_light_enabled", true);
        mVisibleLightEnabled.setChecked(visible_light_enabled);
        // The light time row stays usable only while the screen is editable and visible light is
        // on; onCheckedChanged keeps this in sync when the toggle changes.
        mLightTimeInterval.setEnabled(isEditable() && visible_light_enabled);
        mPrinterTypeView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_printer_type", SettingManager.DEFAULT_PRINTER_TYPE)));
        // The key's mixed-case spelling must match the one written in onCheckedChanged, or the
        // toggle and stored value will drift apart.
        mEnableBarcodeScannerView.setChecked(SettingManager.getDefault().getProperty(this,
                "pref_key_barcode_scanner_ENABLED", true));
        mDoorSensorTypeView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_door_sensor_type", SettingManager.DEFAULT_DOOR_SENSOR_TYPE)));
        mDoorSensorDelayView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_door_sensor_delay", SettingManager.DEFAULT_DOOR_SENSOR_DELAY)));
        mDoorSensorAlarmDelayView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_door_sensor_alarm_delay", SettingManager.DEFAULT_DOOR_SENSOR_ALARM_DELAY)));
        mCardReaderView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this,
                "pref_key_card_reader", SettingManager.DEFAULT_CARD_READER)));
        mEnableFpSensorView.setChecked(SettingManager.getDefault().getProperty(this,
                "pref_key_fp_sensor_enabled", true));
    }

    /**
     * Registers this activity for every editable row. It runs after initData, so loading the
     * initial values happens before any change callback is attached.
     */
    private void setListener() {
        mCameraFacingView.setOnDataChangedListener(this);
        mCameraPreviewSizeView.setOnDataChangedListener(this);
        mCameraAutoFocusView.setOnCheckedChangeListener(this);
        mCameraFlipMirror.setOnCheckedChangeListener(this);
        mTextureViewFlipMirror.setOnCheckedChangeListener(this);
        mCameraDisplayOrientation.setOnDataChangedListener(this);
        mIdReaderPortView.setOnDataChangedListener(this);
        mIdReaderSerialPortView.setOnDataChangedListener(this);

        mLockDelayView.setOnDataChangedListener(this);
        mAccessControlModeView.setOnDataChangedListener(this);
        mWiegandOutFormatView.setOnDataChangedListener(this);
        mWiegandOutPulseIntervalView.setOnDataChangedListener(this);
        mWiegandOutPulseWidthView.setOnDataChangedListener(this);
        mWiegandOutDataTypeView.setOnDataChangedListener(this);
        mGpioSetting.setOnDataChangedListener(this);
        mIdReaderOffCardEventView.setOnCheckedChangeListener(this);
        mIdReaderCircularReadingView.setOnCheckedChangeListener(this);

        mIdReaderCommunication.setOnDataChangedListener(this);
        mFingerprintSensorCommunication.setOnDataChangedListener(this);

        mVisibleLightEnabled.setOnCheckedChangeListener(this);

        mPrinterTypeView.setOnDataChangedListener(this);
        mEnableBarcodeScannerView.setOnCheckedChangeListener(this);
        mDoorSensorTypeView.setOnDataChangedListener(this);
        mDoorSensorDelayView.setOnDataChangedListener(this);
        mDoorSensorAlarmDelayView.setOnDataChangedListener(this);
        mCardReaderView.setOnDataChangedListener(this);
        mEnableFpSensorView.setOnCheckedChangeListener(this);
    }

    //region ZKBioIdActivity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate must run before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_device_management);
        // Binding must precede initView, which reads every bound field.
        ButterKnife.bind(this);

        // The order is fixed: initView sets option entries, initData selects values within them,
        // and setListener attaches callbacks only once the values are in place.
        initView();
        initData();
        setListener();

        //连接核心服务
        connectToCoreService();
    }
    //endregion

    //region SwitchRowView.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // Dispatches on the view id; ids not handled here are ignored.
        int i = view.getId();
        if (i == R.id.camera_auto_focus) {
            // Camera changes read the whole parameter object, change one field and write it all
            // back, so the other camera settings are preserved.
            DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(this);
            params.cameraAutoFocusEnabled = isChecked;
            DeviceConfig.getDefault().setCurrentCameraParams(this, params);
        } else if (i == R.id.camera_flip_mirror) {
            DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(this);
            params.cameraFlipMirrorEnabled = isChecked;
            DeviceConfig.getDefault().setCurrentCameraParams(this, params);
        } else if (i == R.id.texture_view_flip_mirror) {
            DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(this);
            params.textureViewFlipMirrorEnabled = isChecked;
            DeviceConfig.getDefault().setCurrentCameraParams(this, params);
        } else if (i == R.id.idreader_off_card_event) {
            SettingManager.getDefault().setProperty(this, "pref_key_idreader_off_card_event_enabled", isChecked);
        } else if (i == R.id.idreader_circular_reading) {
            SettingManager.getDefault().setProperty(this, "pref_key_idreader_circular_reading_enabled", isChecked);
        } else if (i == R.id.visible_light) {
            // Turning visible light off also disables the light time row, matching the rule
            // applied in initData.
            SettingManager.getDefault().setProperty(this, "pref_key_visible_light_enabled", isChecked);
            mLightTimeInterval.setEnabled(isEditable() && isChecked);
        } else if (i == R.id.fpsensor_enabled) {
            SettingManager.getDefault().setProperty(this, "pref_key_fp_sensor_enabled", isChecked);
        } else if (i == R.id.barcode_scanner_enabled) {
            SettingManager.getDefault().setProperty(this, "pref_key_barcode_scanner_ENABLED", isChecked);
        }
    }
    //endregion

    //region ArrowRowView.OnDataChangedListener
    @Override
    public void onDataChanged(View view, String newValue) {
        // A null value is ignored. Numeric rows are parsed with parseInt or parseFloat, and a
        // value they cannot parse throws NumberFormatException from this method.
        if (newValue == null) {
            return;
        }

        int i = view.getId();
        if (i == R.id.camera_facing) {
            DeviceConfig.getDefault().setDefaultCameraFacing(this, Integer.parseInt(newValue));
        } else if (i == R.id.camera_preview_size) {
            DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(this);
            params.cameraPreviewSize = newValue;
            DeviceConfig.getDefault().setCurrentCameraParams(this, params);
        } else if (i == R.id.camera_display_orientation) {
            // One chosen angle sets both the camera display orientation and the texture view
            // rotation, keeping the two aligned.
            DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(this);
            params.cameraDisplayOrientation = Integer.parseInt(newValue);
            params.textureViewRotation = Integer.parseInt(newValue);
            DeviceConfig.getDefault().setCurrentCameraParams(this, params);
        } else if (i == R.id.idreader_port) {
            DeviceConfig.getDefault().setDefaultIdReaderPort(this, Integer.parseInt(newValue));
        } else if (i == R.id.idreader_serialport) {
            DeviceConfig.getDefault().setDefaultIdReaderSerialPortDevice(this, newValue);
        } else if (i == R.id.lock_delay) {
            SettingManager.getDefault().setProperty(this, "pref_key_lock_delay", Float.parseFloat(newValue));
        } else if (i == R.id.access_control_mode) {
            // The mode is stored, pushed to the device loader at once, and then used to switch
            // which section is visible.
            int mode = Integer.parseInt(newValue);
            SettingManager.getDefault().setProperty(this, "pref_key_access_control_mode", mode);
            BiometricDeviceLoader.getLoader().setAccessMode(mode);
            updateAccessControlView();
        } else if (i == R.id.wiegand_out_format) {
            SettingManager.getDefault().setProperty(this, "pref_key_wiegand_out_format", Integer.parseInt(newValue));
            // The format is stored and also applied to the device loader immediately.
            BiometricDeviceLoader.getLoader().setWiegandOutFormat(Integer.parseInt(newValue));
        } else if (i == R.id.wiegand_out_pulse_width) {
            // no action
        } else if (i == R.id.wiegand_out_pulse_interval) {
            // no action
        } else if (i == R.id.wiegand_out_data_type) {
            SettingManager.getDefault().setProperty(this, "pref_key_wiegand_out_data_type", Integer.parseInt(newValue));
        } else if (i == R.id.gpio_setting) {
            // Stores the new peripheral type, then closes and reopens the peripheral device if the
            // core service is connected. A failure to reopen is only logged, and with no service
            // connected the reopen is skipped.
            DeviceConfig.getDefault().setDefaultPeripheralType(this, Integer.parseInt(newValue));
            ICoreService service = getCoreService();
            if (service != null) {
                service.closePeripheralDevice();
                try {
                    service.openPeripheralDevice();
                } catch (DeviceException e) {
                    e.printStackTrace();
                }
            }
            // Integer.MIN_VALUE is the fallback when no record from initData exists, which makes
            // any real type count as changed and shows the prompt.
            if (SharedPreferencesHelper.getInt(this, SettingsDeviceManagement.class.getName(), "gpio_settings", Integer.MIN_VALUE) != DeviceConfig.getDefault().getDefaultPeripheralType(this)) {
                new ZKAlertDialog(this).Builder().setTitle(R.string.prompt).setMessage(R.string.settings_device_gpio_settings_message).setNegativeButton(R.string.settings_device_reboot_later, null).setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reboot command runs on its own thread because waitFor blocks until
                        // the process exits, which would freeze the UI.
                        ThreadFactory.startNewThread("RebootDevice", new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot "}).waitFor();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).show();
            }
        } else if (i == R.id.idreader_communication) {
            // After storing the type, the code reads it back from the config to choose which port
            // row to show. This mirrors the visibility rule in initView.
            DeviceConfig.getDefault().setDefaultIdReaderType(this, Integer.parseInt(newValue));
            if (DeviceConfig.getDefault().getDefaultIdReaderType(this) != BiometricDeviceType.ID_READER_SERIAL.getId()) {
                mIdReaderPortView.setVisibility(View.GONE);
                mIdReaderSerialPortView.setVisibility(View.GONE);
            } else {
                if (DeviceType.isId5xx(DeviceConfig.getDefault().getDeviceType()) && !DeviceType.isId520()) {
                    mIdReaderPortView.setVisibility(View.VISIBLE);
                    mIdReaderSerialPortView.setVisibility(View.GONE);
                } else {
                    mIdReaderPortView.setVisibility(View.GONE);
                    mIdReaderSerialPortView.setVisibility(View.VISIBLE);
                }
            }
        } else if (i == R.id.fingerprint_sensor_communication) {
            DeviceConfig.getDefault().setDefaultFingerprintSensorType(this, Integer.parseInt(newValue));
        } else if (i == R.id.printer_type) {
            SettingManager.getDefault().setProperty(this, "pref_key_printer_type", Integer.parseInt(newValue));
        } else if (i == R.id.door_sensor_type) {
            int type = Integer.parseInt(newValue);
            SettingManager.getDefault().setProperty(this, "pref_key_door_sensor_type", type);
            // The door sensor mode is stored and also applied to the device loader at once.
            BiometricDeviceLoader.getLoader().setDoorSensorMode(type);
        } else if (i == R.id.door_sensor_delay) {
            float delay = Float.parseFloat(newValue);
            SettingManager.getDefault().setProperty(this, "pref_key_door_sensor_delay", delay);
            // The stored delay is applied in thousandths: 1.5 becomes 1500. The cast truncates, so
            // 0.0019 becomes 1.
            BiometricDeviceLoader.getLoader().setDoorSensorDelay((int) (delay * 1000));
        } else if (i == R.id.door_sensor_alarm_delay) {
            float alarmDelay = Float.parseFloat(newValue);
            SettingManager.getDefault().setProperty(this, "pref_key_door_sensor_alarm_delay", alarmDelay);
            // Converted the same way as the door sensor delay: for example, 2.25 becomes 2250
            // before it reaches the loader.
            BiometricDeviceLoader.getLoader().setDoorSensorAlarmDelay((int) (alarmDelay * 1000));
        } else if (i == R.id.card_reader) {
            int cardReader = Integer.parseInt(newValue);
            SettingManager.getDefault().setProperty(this, "pref_key_card_reader", cardReader);
        }
    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rows are refreshed only on RESULT_OK; a cancelled sub-screen leaves the shown value
        // unchanged.
        if (requestCode == REQUEST_CODE_PICK_LIGHT_TIME && resultCode == RESULT_OK) {
            updateLightTimeIntervalView();
        } else if (requestCode == REQUEST_CODE_ADJUST_LIGHT_BRIGHTNESS && resultCode == RESULT_OK) {
            updateVisibleLightBrightnessView();
        }
    }

    /**
     * Each row opens its sub-screen only when the screen is editable. The light interval and
     * brightness screens are started for a result so their rows can refresh when they return.
     */
    @OnClick({R2.id.date_time, R2.id.sound, R2.id.light_time_interval,
            R2.id.visible_light_brightness, R2.id.scheduled_power_on_off})
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.light_time_interval) {
            if (isEditable()) {
                Intent intent = new Intent(this, SettingsLightTimeIntervalActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PICK_LIGHT_TIME);
            }
        } else if (i == R.id.visible_light_brightness) {
            if (isEditable()) {
                Intent intent = new Intent(this, SettingsVisibleLightBrightnessActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADJUST_LIGHT_BRIGHTNESS);
            }
        } else if (i == R.id.date_time) {
            if (isEditable()) {
                startActivity(new Intent(this, SettingsDateTimeActivity.class));
            }
        } else if (i == R.id.scheduled_power_on_off) {
            if (isEditable()) {
                startActivity(new Intent(this, SettingsScheduledPowerOnOffActivity.class));
            }
        } else if (i == R.id.sound) {
            if (isEditable()) {
                startActivity(new Intent(this, SettingsSoundActivity.class));
            }
        }
    }

    //region ZKBioIdActivity
    @Override
    public void onDestroy() {
        //断开与核心服务的连接
        disconnectFromCoreService();

        // The core service is disconnected before the base activity's onDestroy runs.
        super.onDestroy();
    }
    //endregion
}
