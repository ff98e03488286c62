/*
 * Opens, configures and closes the terminal's hardware managers (peripheral board, ID reader,
 * fingerprint sensor, camera, printer, barcode scanner) through one shared loader, and relays
 * their events onto EventBus. initialize() creates six single-thread dispatch executors and a
 * HandlerThread; release() shuts them down and stops the thread. Each event listener posts its
 * events on its own executor, or on the calling thread when that executor is null or shut down,
 * while crash listeners send reboot broadcasts. The light, distance-detect and lock methods
 * schedule delayed runnables on mDeviceHandler, so initialize() must run before them, and before
 * openPeripheralDevice when the visible-light preference is on. Opening the fingerprint sensor may
 * first power it through GPIOs and then poll for its USB device before the manager's open is
 * attempted.
 */
package com.quanetia.android.common.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.biometric.core.utils.HHDeviceControl;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.utils.RtcClock;
import com.quanetia.android.communication.DataProvider;
import com.quanetia.android.device.BiometricDeviceConstants;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.DevicesInfo;
import com.quanetia.android.device.GenericDeviceEvent;
import com.quanetia.android.device.camera.CameraDeviceManager;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.device.fpsensor.PowerController;
import com.quanetia.android.device.idreader.IdReaderManager;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.BiometricDeviceParams;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.device.peripheral.barcodescanner.BarcodeScannerManager;
import com.quanetia.android.device.peripheral.printer.PrintManager;
import com.quanetia.android.device.usb.UsbDeviceManager;
import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.ThreadFactory;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The constructor is private, so the single instance is reached only through getLoader().
 */
public final class BiometricDeviceLoader {
    private static final String TAG = "BiometricDeviceLoader";
    /**
     * volatile is needed so the double-checked locking in getLoader() never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile BiometricDeviceLoader sLoader;

    /**
     * Milliseconds between a turnOffLight() call and the light actually being switched off, so
     * 10*1000 keeps it lit for 10 s.
     */
    private static final int DEFAULT_TURN_OFF_LIGHT_DELAYED = 10*1000;
    /**
     * Milliseconds between disableDistanceDetect() and the hardware detector actually being
     * disabled.
     */
    private static final int DEFAULT_DISABLE_DISTANCE_DETECT_DELAYED = 10*1000;

    /**
     * Handler on mDeviceHandlerThread that runs the delayed light, distance-detect and lock
     * runnables; it is null before startDeviceHandler() and after stopDeviceHandler().
     */
    private Handler mDeviceHandler;
    private HandlerThread mDeviceHandlerThread;
    /**
     * Requested light state rather than hardware state: turnOffLight() clears it at once although
     * the light stays on until mTurnOffLightRunnable fires.
     */
    private boolean mHasLightEnabled = false;
    /**
     * Requested distance-detect state, changed only inside the synchronized enable/disable methods
     * and by the delayed runnable.
     */
    private boolean mHasDistanceDetectEnabled = false;
    /**
     * One single-thread executor per event stream keeps each stream in arrival order: 1 ID reader,
     * 2 fingerprint, 3 distance detect, 4 peripheral card, 5 IC card, 6 barcode. A slow subscriber
     * on one stream therefore does not delay the others.
     */
    private ExecutorService mDispatchExecutor;
    private ExecutorService mDispatchExecutor2;
    private ExecutorService mDispatchExecutor3;
    private ExecutorService mDispatchExecutor4;
    private ExecutorService mDispatchExecutor5;
    private ExecutorService mDispatchExecutor6;
    /**
     * Future of the background fingerprint-open task started by openFingerprintSensor();
     * closeFingerprintSensor() and release() cancel it.
     */
    private Future<?> mIterateDeviceTask;

    /**
     * One permit each, so only one ID reader or fingerprint event is being posted at a time,
     * including events posted inline on a device thread when the executor is unavailable.
     */
    private Semaphore mIdReaderEventSemaphore = new Semaphore(1);
    private Semaphore mFingerprintEventSemaphore = new Semaphore(1);
    /**
     * Access mode passed to every enableRelay call; setAccessMode() sets it, and it starts at 0
     * until then.
     */
    private int mAccessMode = 0;
    /**
     * These System property keys serve as process-wide caches, so the firmware version and SAM id
     * are read from the hardware only until a non-empty value has been stored.
     */
    private final static String PROPERTY_FINGERPRINT_FIRMWARE_VERSION = "extra_fingerprint_firmware_version";
    private final static String PROPERTY_SAM_ID = "extra_idcard_reader_samid";

    /**
     * Sent through LocalBroadcastManager by notifyFingerprintSensorOpened() after each successful
     * sensor open.
     */
    public static final String ACTION_FINGERPRINT_SENSOR_OPENED = "com.quanetia.android.app.bioid.action.FINGERPRINT_SENSOER_OPENED";

    /**
     * Posted by openLock() to release the relay after the requested delay; closeLock() also
     * removes it, so running it twice is harmless.
     */
    private Runnable mCloseLockRunnable = new Runnable() {
        @Override
        public void run() {
            closeLock();
        }
    };

    /**
     * Posted by turnOffLight(); it switches the light off and clears the flag again in case
     * turnOnLight() did not run in between.
     */
    private Runnable mTurnOffLightRunnable = new Runnable() {
        @Override
        public void run() {
            PeripheralManager.getInstance().enableLight(false);
            mHasLightEnabled = false;
        }
    };

    /**
     * Posted by disableDistanceDetect(); it turns the hardware detector off once the delay has
     * passed.
     */
    private Runnable mDisableDistanceDetectRunnable = new Runnable() {
        @Override
        public void run() {
            PeripheralManager.getInstance().enableDistanceDetect(false);
            mHasDistanceDetectEnabled = false;
        }
    };

    private BiometricDeviceLoader() {
    }

    /**
     * The unsynchronized first check avoids taking the class lock on every call, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static BiometricDeviceLoader getLoader() {
        if (sLoader == null) {
            synchronized (BiometricDeviceLoader.class) {
                if (sLoader == null) {
                    sLoader = new BiometricDeviceLoader();
                }
            }
        }

        return sLoader;
    }

    /**
     * Each call builds new executors and a new handler thread; the listeners pick up the new
     * executors on their next event.
     */
    public void initialize() {
        mDispatchExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Dispatcher1"));
        mDispatchExecutor2 = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Dispatcher2"));
        mDispatchExecutor3 = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Dispatcher3"));
        mDispatchExecutor4 = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Dispatcher4"));
        mDispatchExecutor5 = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Dispatcher5"));
        mDispatchExecutor6 = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Dispatcher6"));

        startDeviceHandler();
    }

    /**
     * shutdown() still lets queued event posts run, and each executor gets up to 500 ms to finish
     * them, so release() can block for about 3 s. An interrupt during a wait is printed and the
     * remaining executors are still shut down.
     */
    public void release() {
        if (mDispatchExecutor != null && !mDispatchExecutor.isShutdown()) {
            mDispatchExecutor.shutdown();
            try {
                mDispatchExecutor.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mDispatchExecutor2 != null && !mDispatchExecutor2.isShutdown()) {
            mDispatchExecutor2.shutdown();
            try {
                mDispatchExecutor2.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mDispatchExecutor3 != null && !mDispatchExecutor3.isShutdown()) {
            mDispatchExecutor3.shutdown();
            try {
                mDispatchExecutor3.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mDispatchExecutor4 != null && !mDispatchExecutor4.isShutdown()) {
            mDispatchExecutor4.shutdown();
            try {
                mDispatchExecutor4.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mDispatchExecutor5 != null && !mDispatchExecutor5.isShutdown()) {
            mDispatchExecutor5.shutdown();
            try {
                mDispatchExecutor5.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mDispatchExecutor6 != null && !mDispatchExecutor6.isShutdown()) {
            mDispatchExecutor6.shutdown();
            try {
                mDispatchExecutor6.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Cancelling interrupts the background fingerprint-open thread, which then returns without
        // opening the sensor.
        cancelIterateDeviceTask();
        // With the executors null, any later device event is posted inline on the thread that
        // delivered it.
        mDispatchExecutor = null;
        mDispatchExecutor2 = null;
        mDispatchExecutor3 = null;
        mDispatchExecutor4 = null;
        mDispatchExecutor5 = null;
        mDispatchExecutor6 = null;
        mIterateDeviceTask = null;

        // Quitting the looper discards pending messages, so a scheduled light-off, detect-off or
        // lock-close does not run after release.
        stopDeviceHandler();
    }

    /**
     * cancel(true) interrupts the worker, which ends the sleep in iterateDevices() and makes the
     * task return before opening; a finished task is only dropped.
     */
    private void cancelIterateDeviceTask() {
        if (mIterateDeviceTask != null && !mIterateDeviceTask.isDone()) {
            mIterateDeviceTask.cancel(true);
        }
        mIterateDeviceTask = null;
    }

    /**
     * The distance-detect capability from DeviceConfig is passed to the manager as a string
     * property ("true" or "false"), and the device index is always 0.
     */
    protected BiometricDeviceParams createPeripheralParams(Context context) {
        BiometricDeviceParams params = new BiometricDeviceParams();

        Map<String, String> props = new HashMap<>();
        props.put("peripheral_distance_detect_supported", String.valueOf(DeviceConfig.getDefault().isDistanceDetectEnabled(context)));
        params.setProperties(props);

        params.setDebuggable(SettingManager.getDefault().getProperty(context, "pref_key_debug_mode", false));
        params.setDeviceType(BiometricDeviceType.getType(DeviceConfig.getDefault().getDefaultPeripheralType(context)));
        params.setDeviceIndex(0);
        return params;
    }

    /**
     * Listeners and settings are applied only when open() succeeds; on failure it returns false
     * with the manager initialised but not opened. DeviceException from init or open propagates to
     * the caller.
     */
    public boolean openPeripheralDevice(Context context) throws DeviceException {
        PeripheralManager.getInstance().init(context, createPeripheralParams(context));
        boolean b = PeripheralManager.getInstance().open();
        if (b) {
            PeripheralManager.getInstance().enableDistanceDetect(true);
            PeripheralManager.getInstance().addEventListener(mDistanceDetectEventListener);
            PeripheralManager.getInstance().addCrashListener(mPeripheralCrashedListener);
            PeripheralManager.getInstance().addCardEventListener(mCardEventListener);
            // Tamper alarm defaults to off when the preference is absent.
            PeripheralManager.getInstance().enableTamperAlarm(SettingManager.getDefault().getProperty(context, "pref_key_tamper_alarm", false));
            // Wiegand output format defaults to 26 when the preference is unset.
            setWiegandOutFormat(SettingManager.getDefault().getProperty(context, "pref_key_wiegand_out_format", 26));
            PeripheralManager.getInstance().setDoorSensorMode(SettingManager.getDefault().getProperty(context, "pref_key_door_sensor_type", SettingManager.DEFAULT_DOOR_SENSOR_TYPE));
            // The delay preferences are multiplied by 1000 before the cast, so a stored value of 2
            // becomes 2000 for the manager.
            PeripheralManager.getInstance().setDoorSensorDelay((int)(SettingManager.getDefault().getProperty(context, "pref_key_door_sensor_delay", SettingManager.DEFAULT_DOOR_SENSOR_DELAY) * 1000));
            PeripheralManager.getInstance().setDoorSensorAlarmDelay((int)(SettingManager.getDefault().getProperty(context, "pref_key_door_sensor_alarm_delay", SettingManager.DEFAULT_DOOR_SENSOR_ALARM_DELAY) * 1000));
            // Besides storing the mode for relay calls, setAccessMode() switches the door sensor
            // on or off to match it.
            setAccessMode(SettingManager.getDefault().getProperty(context, "pref_key_access_control_mode", SettingManager.DEFAULT_ACCESS_CONTROL_MODE));
            // Clock is set from the peripheral's RTC right after opening, using the useRtc
            // variant.
            setRtc(context, true);

            // Only for the ID700 peripheral is the board's serial number adopted as the device
            // serial. It is stored and announced only when non-empty and different from the
            // current one, so reopening the same board does nothing.
            if (BiometricDeviceType.PERIPHERAL_ID700 == BiometricDeviceType.getType(DeviceConfig.getDefault().getDefaultPeripheralType(context))) {
                DevicesInfo info = new DevicesInfo();
                String deviceSN = info.getDeviceSN();
                String oldDeviceSN = DeviceInfo.getSerialno();
                if (!TextUtils.isEmpty(deviceSN) && !deviceSN.equals(oldDeviceSN)) {
                    DeviceInfo.setSerialno(deviceSN);
                    DataProvider.getDefault().notifyDeviceSerialNoChanged(deviceSN);
                }
            }

            // On Id7xx devices the CPU maximum frequency is set to 1200000 while the peripheral is
            // open; closePeripheralDevice() sets it to 1608000.
            if (DeviceType.isId7xx(DeviceConfig.getDefault().getDeviceType(context))) {
                PeripheralManager.getInstance().setCpuMaxFreq(1200000);
            }

            // Runs last, after the peripheral is open, because it drives the light through
            // PeripheralManager.
            initializeLight(context);
        }

        return b;
    }

    /**
     * With the visible-light preference on (its default), the light is switched on at brightness
     * 100 and then scheduled off, so it stays lit for about 10 s after the peripheral opens. This
     * uses mDeviceHandler, which initialize() must have created.
     */
    private void initializeLight(Context context) {
        boolean lightEnabled = SettingManager.getDefault().getProperty(context, "pref_key_visible_light_enabled", true);
        if (!lightEnabled) {
            return;
        }

        turnOnLight(100);
        turnOffLight();
    }

    /**
     * Port, power and baud rate come from DeviceConfig; the card-off event defaults to off and
     * circular reading to on. The IC card read property is added only when DeviceConfig supports
     * card verification, and its value then comes from the user setting.
     */
    protected BiometricDeviceParams createIdReaderParams(Context context) {
        BiometricDeviceParams params = new BiometricDeviceParams();
        params.setDebuggable(SettingManager.getDefault().getProperty(context, "pref_key_debug_mode", false));
        params.setDeviceType(BiometricDeviceType.getType(DeviceConfig.getDefault().getDefaultIdReaderType(context)));
        params.setDeviceIndex(0);

        Map<String, String> props = BiometricDeviceConstants.newParams(DeviceConfig.getDefault().getDefaultIdReaderPort(context),
                DeviceConfig.getDefault().getDefaultIdReaderPower(context),
                DeviceConfig.getDefault().getDefaultIdReaderBaudrate(context));
        props.put("serialport_device", DeviceConfig.getDefault().getDefaultIdReaderSerialPortDevice(context));
        props.put("idreader_card_off_event_enabled", String.valueOf(SettingManager.getDefault().getProperty(context, "pref_key_idreader_off_card_event_enabled", false)));
        props.put("idreader_circular_reading_enabled", String.valueOf(SettingManager.getDefault().getProperty(context, "pref_key_idreader_circular_reading_enabled", true)));
        if (DeviceConfig.getDefault().isCardVerificationEnabled(context)) {
            props.put("idreader_ic_card_read_enabled", String.valueOf(SettingManager.getDefault().isCardVerificationEnabled(context)));
        }
        params.setProperties(props);
        return params;
    }

    /**
     * On success the SAM id is taken from the cache or read once from the reader. A new non-empty
     * SAM id is saved, becomes the device id when the current serial is empty or different, and is
     * cached so later opens skip this step.
     */
    public boolean openIdReader(Context context) throws DeviceException {
        IdReaderManager.getInstance().init(context, createIdReaderParams(context));
        boolean b = IdReaderManager.getInstance().open();
        if (b) {
            String sam = System.getProperty(PROPERTY_SAM_ID);
            if (TextUtils.isEmpty(sam)) {
                sam = IdReaderManager.getInstance().getSamId();
                if (!TextUtils.isEmpty(sam)) {
                    SettingManager.getDefault().setSamId(context, sam);
                    String deviceId = DeviceInfo.getSerialno();
                    if (TextUtils.isEmpty(deviceId) || !sam.equals(deviceId)) {
                        SettingManager.getDefault().setDeviceId(context, sam);
                        DataProvider.getDefault().notifyDeviceSerialNoChanged(sam);
                    }
                    System.setProperty(PROPERTY_SAM_ID, sam);
                }
            }
            IdReaderManager.getInstance().addEventListener(mIdReaderEventListener);
            IdReaderManager.getInstance().addCardEventListener(mIcCardEventListener);
            // Listeners are registered only after the SAM id handling, so no reader event is
            // dispatched while that block runs.
            IdReaderManager.getInstance().addCrashListener(mIdReaderCrashedListener);
        }

        return b;
    }

    /**
     * Builds the sensor parameters from DeviceConfig with device index 0; the port is the one
     * value that depends on the sensor type.
     */
    protected BiometricDeviceParams createFingerprintSensorParams(Context context) {
        BiometricDeviceParams params = new BiometricDeviceParams();
        params.setDebuggable(SettingManager.getDefault().getProperty(context, "pref_key_debug_mode", false));
        int deviceType = DeviceConfig.getDefault().getDefaultFingerprintSensorType(context);
        params.setDeviceType(BiometricDeviceType.getType(deviceType));
        params.setDeviceIndex(0);

        int port = DeviceConfig.getDefault().getFingerprintSensorPort(context);
        // Only serial sensors use the configured port
        if (deviceType != BiometricDeviceType.FP_SENSOR_SERIAL.getId()) {
            port = 0;
        }
        // Power, baud rate, GPIO, wait time and the USB vendor and product ids are passed for
        // every sensor type.
        params.setProperties(BiometricDeviceConstants.newParams(port,
                DeviceConfig.getDefault().getFingerprintSensorPower(context),
                DeviceConfig.getDefault().getFingerprintSensorBaudrate(context),
                DeviceConfig.getDefault().getFingerprintSensorGpio(context),
                DeviceConfig.getDefault().getFingerprintSensorWaitTime(context),
                DeviceConfig.getDefault().getFingerprintSensorVendorId(context),
                DeviceConfig.getDefault().getFingerprintSensorProductId(context)));
        return params;
    }

    /**
     * This polls every 200 ms for up to 50 rounds, about 10 s, until either a SCSI sensor or a USB
     * device with the configured vendor and product id appears. An interrupt ends it at once and
     * stays set. Callers attempt the open whatever this returns, except the background open once
     * it is cancelled.
     */
    private boolean iterateDevices(Context context) {
        int vid = DeviceConfig.getDefault().getFingerprintSensorVendorId(context);
        int pid = DeviceConfig.getDefault().getFingerprintSensorProductId(context);

        for (int i = 0; i < 50; i++) {
            // The SCSI check runs first in each round, then the vendor/product USB lookup; either
            // match ends the wait early.
            if (FingerprintSensorManager.getInstance().findUsbScsiFingerSensor(context) != null) {
                return true;
            }

            if (UsbDeviceManager.findUsbDevice(context, vid, pid) != null) {
                return true;
            }

            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
                // closed or released meanwhile: the interrupt stays set for the caller
                Thread.currentThread().interrupt();
                return false;
            }
        }

        return false;
    }

    /**
     * Returns true when this call powered the sensor itself and the caller should wait for it to
     * enumerate before opening. Serial and resident sensors return false with nothing changed. The
     * GPIO path returns false only when the fallback peripheral power switch reports failure.
     */
    private boolean controlGpios(Context context) {
        if (DeviceConfig.getDefault().getDefaultFingerprintSensorType(context) == BiometricDeviceType.FP_SENSOR_SERIAL.getId()) {
            return false;
        } else {
            if (FingerprintSensorManager.getInstance().isResident()) {
                return false;
            }
        }

        // Sensor powered through the OTG power controller
        if ("ZstOtgCtrl".equalsIgnoreCase(DeviceConfig.getDefault().getPowerController(context))) {
            PowerController.powerOn();
            return true;
        }
        // sensorSupported turns true as soon as either GPIO list is non-empty; ret stays true
        // unless the fallback below fails.
        boolean sensorSupported = false;
        boolean ret = true;

        //Power on
        String power = DeviceConfig.getDefault().getFingerprintSensorPower(context);
        if (!TextUtils.isEmpty(power)) {
            HHDeviceControl.HHDevicePowerOn(power);
        }

        // Set device ctrl to high mode
        Integer[] gpioHigh = DeviceConfig.getDefault().getGpioSetHigh(context);
        if (gpioHigh != null && gpioHigh.length > 0) {
            for (int i : gpioHigh) {
                HHDeviceControl.HHDeviceGpioHigh(i);
            }

            sensorSupported = true;
        }

        // Set device ctrl to low mode
        Integer[] gpioLow = DeviceConfig.getDefault().getGpioSetLow(context);
        if (gpioLow != null && gpioLow.length > 0) {
            for (int i : gpioLow) {
                HHDeviceControl.HHDeviceGpioLow(i);
            }

            sensorSupported = true;
        }

        // Without configured GPIOs, fall back to the peripheral's FP power switch
        if (!sensorSupported) {
            // A false result here makes openFingerprintSensor() open directly instead of waiting
            // for the device.
            ret = PeripheralManager.getInstance().setFPPower(true);
        }

        return ret;
    }

    /**
     * Undoes controlGpios() under the same early-return conditions: pins driven high go low, pins
     * driven low go high, then the named power is switched off. The peripheral FP power switch is
     * left to the callers.
     */
    private void recoveryGpios(Context context) {
        if (DeviceConfig.getDefault().getDefaultFingerprintSensorType(context) == BiometricDeviceType.FP_SENSOR_SERIAL.getId()) {
            return;
        } else {
            if (FingerprintSensorManager.getInstance().isResident()) {
                return;
            }
        }

        // Sensor powered through the OTG power controller
        if ("ZstOtgCtrl".equalsIgnoreCase(DeviceConfig.getDefault().getPowerController(context))) {
            PowerController.powerOff();
            return;
        }

        // Set device ctrl to low mode
        Integer[] p = DeviceConfig.getDefault().getGpioSetHigh(context);
        if (p != null && p.length > 0) {
            for (int i : p) {
                HHDeviceControl.HHDeviceGpioLow(i);
            }
        }

        // Set device ctrl to high mode
        p = DeviceConfig.getDefault().getGpioSetLow(context);
        if (p != null && p.length > 0) {
            for (int i : p) {
                HHDeviceControl.HHDeviceGpioHigh(i);
            }
        }

        //Power off
        String power = DeviceConfig.getDefault().getFingerprintSensorPower(context);
        if (!TextUtils.isEmpty(power)) {
            HHDeviceControl.HHDevicePowerOff(power);
        }
    }

    /**
     * On success the firmware version is read once into its cache, local receivers are told the
     * sensor opened, and listeners are registered. On failure the peripheral's fingerprint power
     * is switched off again.
     */
    private boolean openFingerprintSensorImpl(Context context) throws DeviceException {
        FingerprintSensorManager.getInstance().init(context, createFingerprintSensorParams(context));
        boolean b = FingerprintSensorManager.getInstance().open();
        if (b) {
            // The return value is unused; the call only fills the firmware version cache while the
            // sensor is open.
            getFingerprintFirmwareVersion();
            notifyFingerprintSensorOpened(context);
            FingerprintSensorManager.getInstance().addEventListener(mFingerprintSensorEventListener);
            FingerprintSensorManager.getInstance().addCrashListener(mFingerprintSensorCrashedListener);
        } else {
            PeripheralManager.getInstance().setFPPower(false);
        }

        return b;
    }

    /**
     * When this call powered the sensor, the wait and open run on a background thread and the
     * method returns true at once, so true then means only that the attempt started. The outcome
     * is visible through ACTION_FINGERPRINT_SENSOR_OPENED or isFingerprintSensorActive().
     */
    public boolean openFingerprintSensor(final Context context) throws DeviceException {
        if (controlGpios(context)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // On success the GPIOs stay driven. When the open fails or throws
                    // DeviceException, they are restored at the end. Any other Throwable restores
                    // them before being rethrown. Cancelled while waiting, it opens nothing and
                    // leaves the GPIOs to the close.
                    try {
                        try {
                            iterateDevices(context);
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            if (openFingerprintSensorImpl(context)) {
                                // Keep the sensor powered once it is open
                                return;
                            }
                        } catch (DeviceException e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        recoveryGpios(context);
                        throw e;
                    }
                    recoveryGpios(context);
                }
            };

            // A new executor per call; shutting it down right after submit lets the one task
            // finish and its thread exit, while the Future stays available for cancellation.
            ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("IterateDevice"));
            mIterateDeviceTask = executor.submit(task);
            executor.shutdown();
        } else {
            return openFingerprintSensorImpl(context);
        }

        return true;
    }

    /**
     * Same powering and waiting as openFingerprintSensor() but on the calling thread, which may
     * block about 10 s in iterateDevices(). Whatever the result, driven GPIOs stay as they are
     * until closeFingerprintSensor() restores them.
     */
    public boolean openFingerprintSensorSync(Context context) throws DeviceException {
        if (controlGpios(context)) {
            iterateDevices(context);
            return openFingerprintSensorImpl(context);
        } else {
            return openFingerprintSensorImpl(context);
        }
    }

    /**
     * Switches the CPU cap, distance detect, light and fingerprint power back off directly,
     * without the delayed runnables, then removes the listeners before close() and free().
     */
    public void closePeripheralDevice(Context context) {
        if (DeviceType.isId7xx(DeviceConfig.getDefault().getDeviceType(context))) {
            PeripheralManager.getInstance().setCpuMaxFreq(1608000);
        }
        PeripheralManager.getInstance().enableDistanceDetect(false);
        PeripheralManager.getInstance().enableLight(false);
        PeripheralManager.getInstance().setFPPower(false);
        PeripheralManager.getInstance().removeCrashListener(mPeripheralCrashedListener);
        PeripheralManager.getInstance().removeEventListener(mDistanceDetectEventListener);
        PeripheralManager.getInstance().removeCardEventListener(mCardEventListener);
        PeripheralManager.getInstance().close();
        PeripheralManager.getInstance().free();
    }

    /**
     * Listeners are removed before close(), so no event or crash report from the reader reaches
     * this loader during shutdown.
     */
    public void closeIdReader(Context context) {
        IdReaderManager.getInstance().removeCrashListener(mIdReaderCrashedListener);
        IdReaderManager.getInstance().removeEventListener(mIdReaderEventListener);
        IdReaderManager.getInstance().removeCardEventListener(mIcCardEventListener);
        IdReaderManager.getInstance().close();
        IdReaderManager.getInstance().free();
    }

    /**
     * The background open is cancelled first so it cannot open the sensor after this close. After
     * close and free, both the peripheral power switch and the GPIOs are returned to their off
     * state.
     */
    public void closeFingerprintSensor(Context context) {
        cancelIterateDeviceTask();
        FingerprintSensorManager.getInstance().removeCrashListener(mFingerprintSensorCrashedListener);
        FingerprintSensorManager.getInstance().removeEventListener(mFingerprintSensorEventListener);
        FingerprintSensorManager.getInstance().close();
        FingerprintSensorManager.getInstance().free();

        PeripheralManager.getInstance().setFPPower(false);

        recoveryGpios(context);
    }

    /**
     * Only closes and frees the camera manager; no camera listeners are registered by this loader.
     */
    public void closeCamera(Context context) {
        CameraDeviceManager.getInstance().close();
        CameraDeviceManager.getInstance().free();
    }

    /**
     * A thermal printer in DeviceConfig always opens with type 2; any other configured type defers
     * to the user's printer-type preference.
     */
    public boolean openPrinter(Context context) {
        int type = DeviceConfig.getDefault().getPrinterType(context);
        if (type == BiometricDeviceType.PRINTER_THERMAL.getId()) {
            type = 2;
        } else {
            type = SettingManager.getDefault().getProperty(context, "pref_key_printer_type", SettingManager.DEFAULT_PRINTER_TYPE);
        }

        return PrintManager.getInstance().open(type);
    }

    public void closePrinter(Context context) {
        PrintManager.getInstance().close();
    }

    /**
     * The barcode listener is added only when open() succeeds.
     */
    public boolean openBarcodeScanner(Context context) {
        boolean b = BarcodeScannerManager.getInstance().open(context);
        if (b) {
            BarcodeScannerManager.getInstance().addEventListener(mBarcodeEventListener);
        }

        return b;
    }

    public void closeBarcodeScanner(Context context) {
        BarcodeScannerManager.getInstance().removeEventListener(mBarcodeEventListener);
        BarcodeScannerManager.getInstance().close();
    }

    /**
     * Reports the requested state, so it is false right after turnOffLight() even though the light
     * stays lit for up to 10 s.
     */
    public boolean isLightEnabled() {
        return mHasLightEnabled;
    }

    /**
     * Because the flag is cleared immediately, a second call within the 10 s returns early and
     * does not push the switch-off further back.
     */
    public void turnOffLight() {
        if (!mHasLightEnabled) {
            return;
        }

        mDeviceHandler.removeCallbacks(mTurnOffLightRunnable);
        mDeviceHandler.postDelayed(mTurnOffLightRunnable, DEFAULT_TURN_OFF_LIGHT_DELAYED);
        mHasLightEnabled = false;
    }

    /**
     * Works whatever the flag says: any pending delayed switch-off is dropped and the light goes
     * off now.
     */
    public void forceTurnOffLight() {
        mDeviceHandler.removeCallbacks(mTurnOffLightRunnable);
        PeripheralManager.getInstance().enableLight(false);
        mHasLightEnabled = false;
    }

    /**
     * While the flag is set, the brightness argument is ignored. Calling this during the 10 s
     * after turnOffLight() cancels the pending switch-off, so the light stays on without going
     * dark in between.
     */
    public void turnOnLight(int brightness) {
        if (mHasLightEnabled) {
            return;
        }

        mDeviceHandler.removeCallbacks(mTurnOffLightRunnable);
        PeripheralManager.getInstance().setLightBrightness(brightness);
        PeripheralManager.getInstance().enableLight(true);
        mHasLightEnabled = true;
    }

    /**
     * Same delayed pattern as turnOffLight(); synchronized so enable and disable calls from
     * different threads see a consistent flag.
     */
    public synchronized void disableDistanceDetect() {
        if (!mHasDistanceDetectEnabled) {
            return;
        }

        mDeviceHandler.removeCallbacks(mDisableDistanceDetectRunnable);
        mDeviceHandler.postDelayed(mDisableDistanceDetectRunnable, DEFAULT_DISABLE_DISTANCE_DETECT_DELAYED);
        mHasDistanceDetectEnabled = false;
    }

    /**
     * Cancelling the pending disable first keeps a scheduled runnable from switching the detector
     * off right after it is re-enabled.
     */
    public synchronized void enableDistanceDetect() {
        if (mHasDistanceDetectEnabled) {
            return;
        }

        mDeviceHandler.removeCallbacks(mDisableDistanceDetectRunnable);
        PeripheralManager.getInstance().enableDistanceDetect(true);
        mHasDistanceDetectEnabled = true;
    }

    /**
     * delayed is in milliseconds: a positive value below 100 is raised to 100, so 50 releases the
     * relay after 100 ms. A negative value keeps the relay on with no scheduled close and returns
     * true. 0 enables the relay but returns false and leaves any earlier scheduled close in place.
     * A failed relay call returns false with nothing scheduled.
     */
    public boolean openLock(int delayed) {
        boolean b = PeripheralManager.getInstance().enableRelay(mAccessMode, true);
        if (!b) {
            return false;
        }
        if (delayed == 0) {
            return false;
        }
        mDeviceHandler.removeCallbacks(mCloseLockRunnable);
        if (delayed > 0 && delayed < 100) {
            delayed = 100;
        }
        if (delayed > 0) {
            mDeviceHandler.postDelayed(mCloseLockRunnable, delayed);
        }
        return true;
    }

    /**
     * The pending close is removed first so the delayed runnable does not fire again after this
     * explicit close.
     */
    public boolean closeLock() {
        mDeviceHandler.removeCallbacks(mCloseLockRunnable);
        return PeripheralManager.getInstance().enableRelay(mAccessMode, false);
    }

    /**
     * Returns the manager's result unchanged.
     */
    public boolean openDoorSensor() {
        boolean b = PeripheralManager.getInstance().openDoorSensor();
        if (!b) {
            return false;
        }

        return true;
    }

    /**
     * Returns the manager's result unchanged.
     */
    public boolean closeDoorSensor() {
        boolean b = PeripheralManager.getInstance().closeDoorSensor();
        if (!b) {
            return false;
        }

        return true;
    }

    /**
     * Hands the template to the sensor manager and returns its result; cancelVerifyFPFeature()
     * unloads it again.
     */
    public boolean verifyFPFeature(byte[] feature) {
        return FingerprintSensorManager.getInstance().loadFeature(feature);
    }

    public void cancelVerifyFPFeature() {
        FingerprintSensorManager.getInstance().unloadFeature();
    }

    /**
     * Looks in three places: the process cache, then the reader, then the SAM id saved in
     * settings. A non-null reader value is cached even when empty, but an empty cache entry is
     * treated as absent, so the reader is asked again next time.
     */
    public String getSamId(Context context) {
        String sam = System.getProperty(PROPERTY_SAM_ID);
        if (!TextUtils.isEmpty(sam))
            return sam;

        sam = IdReaderManager.getInstance().getSamId();
        if (sam != null) {
            System.setProperty(PROPERTY_SAM_ID, sam);
        }

        if (!TextUtils.isEmpty(sam)) {
            return sam;
        }

        return SettingManager.getDefault().getSamId(context);
    }

    /**
     * Each call creates and starts a fresh thread; its looper exists once start() returns, so the
     * handler can bind to it right away.
     */
    public void startDeviceHandler() {
        mDeviceHandlerThread = new HandlerThread("DeviceHandlerThread");
        mDeviceHandlerThread.start();
        mDeviceHandler = new Handler(mDeviceHandlerThread.getLooper());
    }

    /**
     * The handler is nulled first, so delayed runnables can no longer be posted through it.
     * Pending messages are discarded by the looper quit. The join waits at most 300 ms and only
     * logs if the thread is still alive.
     */
    public void stopDeviceHandler() {
        if (mDeviceHandler != null) {
            Looper looper = mDeviceHandler.getLooper();
            looper.quit();
            mDeviceHandler = null;

        }

        if (mDeviceHandlerThread != null) {
            mDeviceHandlerThread.quitSafely();
            try {
                mDeviceHandlerThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mDeviceHandlerThread.isAlive()) {
                Log.e(TAG, "Failed to stop the looper.");
            }

            mDeviceHandlerThread = null;
        }
    }

    /**
     * Notifies local receivers that the fingerprint sensor has been opened.
     */
    private void notifyFingerprintSensorOpened(Context context) {
        Intent data = new Intent(ACTION_FINGERPRINT_SENSOR_OPENED);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(data);
    }

    /**
     * A non-empty cached value is returned without touching the sensor. A null from the sensor is
     * not cached, so a later call asks the sensor again.
     */
    public String getFingerprintFirmwareVersion() {
        String ret = System.getProperty(PROPERTY_FINGERPRINT_FIRMWARE_VERSION);
        if (TextUtils.isEmpty(ret)) {
            ret = FingerprintSensorManager.getInstance().getFirmwareVersion();
            if (ret != null) {
                System.setProperty(PROPERTY_FINGERPRINT_FIRMWARE_VERSION, ret);
            }
        }

        return ret;
    }

    public boolean isCameraActive() {
        return CameraDeviceManager.getInstance().isActive();
    }

    public boolean isFingerprintSensorActive() {
        return FingerprintSensorManager.getInstance().isActive();
    }

    public boolean isIdReaderActive() {
        return IdReaderManager.getInstance().isActive();
    }

    /**
     * Returns true only when EventBus has a subscriber for IdReaderEvent; otherwise it returns
     * false and the event is not posted. The event object itself is posted, so EventBus delivers
     * it by its runtime class.
     */
    private DeviceEventListener mIdReaderEventListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(final GenericDeviceEvent event) {
            if (EventBus.getDefault().hasSubscriberForEvent(IdReaderEvent.class)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        boolean acquired = false;
                        try {
                            mIdReaderEventSemaphore.acquire();
                            acquired = true;
                            EventBus.getDefault().post(event);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            if (acquired) {
                                mIdReaderEventSemaphore.release();
                            }
                        }
                    }
                };

                // Before initialize() or after release() the executor is null or shut down, and
                // the post runs inline on the thread that delivered the event.
                if (mDispatchExecutor != null && !mDispatchExecutor.isShutdown()) {
                    mDispatchExecutor.execute(task);
                } else {
                    task.run();
                }

                return true;
            }
            return false;
        }
    };

    /**
     * Same as the ID reader listener, but keyed on FingerprintSensorEvent and serialised by its
     * own semaphore on executor 2.
     */
    private DeviceEventListener mFingerprintSensorEventListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(final GenericDeviceEvent event) {
            if (EventBus.getDefault().hasSubscriberForEvent(FingerprintSensorEvent.class)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        boolean acquired = false;
                        try {
                            mFingerprintEventSemaphore.acquire();
                            acquired = true;
                            EventBus.getDefault().post(event);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            if (acquired) {
                                mFingerprintEventSemaphore.release();
                            }
                        }
                    }
                };

                if (mDispatchExecutor2 != null && !mDispatchExecutor2.isShutdown()) {
                    mDispatchExecutor2.execute(task);
                } else {
                    task.run();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Distance-detect events have no semaphore; the single-thread executor alone keeps them in
     * order.
     */
    private DeviceEventListener mDistanceDetectEventListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(final GenericDeviceEvent event) {
            if (EventBus.getDefault().hasSubscriberForEvent(DistanceDetectEvent.class)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                };

                if (mDispatchExecutor3 != null && !mDispatchExecutor3.isShutdown()) {
                    mDispatchExecutor3.execute(task);
                } else {
                    task.run();
                }
                return true;
            }

            return false;
        }
    };

    /**
     * Card events from the peripheral board, posted on executor 4.
     */
    private DeviceEventListener mCardEventListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(final GenericDeviceEvent event) {
            if (EventBus.getDefault().hasSubscriberForEvent(CardEvent.class)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                };

                if (mDispatchExecutor4 != null && !mDispatchExecutor4.isShutdown()) {
                    mDispatchExecutor4.execute(task);
                } else {
                    task.run();
                }
                return true;
            }

            return false;
        }
    };

    /**
     * IC card events from the ID reader share the CardEvent subscriber check with the peripheral
     * card stream but use executor 5. The two sources therefore do not wait on each other, and
     * their relative order is not kept.
     */
    private DeviceEventListener mIcCardEventListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(final GenericDeviceEvent event) {
            if (EventBus.getDefault().hasSubscriberForEvent(CardEvent.class)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                };

                if (mDispatchExecutor5 != null && !mDispatchExecutor5.isShutdown()) {
                    mDispatchExecutor5.execute(task);
                } else {
                    task.run();
                }
                return true;
            }

            return false;
        }
    };

    /**
     * Barcode events are posted on executor 6; this listener is registered only by
     * openBarcodeScanner().
     */
    private DeviceEventListener mBarcodeEventListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(final GenericDeviceEvent event) {
            if (EventBus.getDefault().hasSubscriberForEvent(BarcodeEvent.class)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                };

                if (mDispatchExecutor6 != null && !mDispatchExecutor6.isShutdown()) {
                    mDispatchExecutor6.execute(task);
                } else {
                    task.run();
                }
                return true;
            }

            return false;
        }
    };

    /**
     * An already open printer is reported available without being touched. Otherwise it is opened
     * only to test it and always closed again in finally, so the probe leaves the printer closed;
     * an exception counts as unavailable.
     */
    public boolean isPrintAvaiable(Context context) {
        boolean isOpen = PrintManager.getInstance().isOpened();
        if (!isOpen) {
            try {
                openPrinter(context);
                return PrintManager.getInstance().isOpened();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                closePrinter(context);
            }
        }

        return isOpen;
    }

    /**
     * The door sensor is enabled only when the mode equals ACCESS_CONTROL_MODE_DOOR_SENSOR and
     * disabled for every other mode.
     */
    public void setAccessMode(int mode) {
        mAccessMode = mode;
        PeripheralManager.getInstance().enableDoorSensor(mAccessMode == SettingManager.ACCESS_CONTROL_MODE_DOOR_SENSOR);
    }

    /**
     * The format is sent together with the fixed values 100 and 1000.
     */
    public void setWiegandOutFormat(int format) {
        PeripheralManager.getInstance().setWiegandOutProperty(format, 100, 1000);
    }

    public void wiegandOut(String cardNo) {
        PeripheralManager.getInstance().wiegandOut(cardNo);
    }

    /**
     * The card reader type from the preference is applied only when enabling, before reading is
     * switched on.
     */
    public void enableCardRead(Context context, boolean enabled) {
        if (enabled) {
            int cardReader = SettingManager.getDefault().getProperty(context, "pref_key_card_reader", SettingManager.DEFAULT_CARD_READER);
            PeripheralManager.getInstance().setCardReader(cardReader);
        }

        PeripheralManager.getInstance().enableCardRead(enabled);
    }

    public void setDoorSensorMode(int mode) {
        PeripheralManager.getInstance().setDoorSensorMode(mode);
    }

    public void setDoorSensorDelay(int delay) {
        PeripheralManager.getInstance().setDoorSensorDelay(delay);
    }

    public void setDoorSensorAlarmDelay(int delay) {
        PeripheralManager.getInstance().setDoorSensorAlarmDelay(delay);
    }

    /**
     * Nothing changes when the peripheral returns no RTC value. The array is read as year, month,
     * day, hour, minute, second, and its month is 1-based while Calendar's is 0-based, so 3
     * becomes index 2. Calendar.set leaves the milliseconds from the current time in place.
     */
    public void setRtc(Context context, boolean useRtc) {
        int[] rtc = PeripheralManager.getInstance().getRtc();
        Log.d(TAG, "rtc:" + (rtc == null ? "" : Arrays.toString(rtc)));
        if (rtc != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(rtc[0], rtc[1] - 1, rtc[2], rtc[3], rtc[4], rtc[5]);
            if (useRtc) {
                RtcClock.getInstance().setCurrentTimeMillis(context, calendar.getTimeInMillis());
            } else {
                RtcClock.getInstance().setCurrentTimeMillisOnly(context, calendar.getTimeInMillis());
            }
        }
    }

    /**
     * Crash listeners send a global broadcast through the application context, swallow any
     * exception from sending it, and always return true.
     */
    private final DeviceEventListener mIdReaderCrashedListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(GenericDeviceEvent event) {
            try {
                Intent data = new Intent("com.quanetia.android.core.action.REBOOT_IDREADER_WHILE_CRASHED");
                AppUtils.getApplicationContext().sendBroadcast(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };

    /**
     * Same pattern for the fingerprint sensor, with its own reboot action.
     */
    private final DeviceEventListener mFingerprintSensorCrashedListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(GenericDeviceEvent event) {
            try {
                Intent data = new Intent("com.quanetia.android.core.action.REBOOT_FPSENSOR_WHILE_CRASHED");
                AppUtils.getApplicationContext().sendBroadcast(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };

    /**
     * Same pattern for the peripheral board, registered in openPeripheralDevice() and removed in
     * closePeripheralDevice().
     */
    private final DeviceEventListener mPeripheralCrashedListener = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(GenericDeviceEvent event) {
            try {
                Intent data = new Intent("com.quanetia.android.core.action.REBOOT_PERIPHERAL_WHILE_CRASHED");
                AppUtils.getApplicationContext().sendBroadcast(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };
}
