/*
 * Defines the base for fingerprint sensor devices, which checks the sensor for a verify result and
 * hands each match or no-match on to listeners. A subclass opens the native sensor in fpSensor,
 * sets mDeviceEnabled, and reports its type and whether it has crashed. doRun checks for a crash,
 * calls verify, copies the returned metadata into one reused event and dispatches it. loadFeature
 * and unloadFeature put a template on the sensor and take it off again. Every sensor access is
 * serialized on the static sLock, which all instances of all subclasses share. init must run
 * before doRun, because it creates the metadata and the event, and free releases them again.
 */
package com.quanetia.android.device.fpsensor;

import com.quanetia.android.device.AbstractRunnableDevice;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.intfs.FingerprintSensorInterface;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FingerprintSensor extends AbstractRunnableDevice implements FingerprintSensorInterface {
    public static final int FINGERPRINT_SENSOR_TYPE_USB = 0;
    public static final int FINGERPRINT_SENSOR_TYPE_USB_SCSI = 1;
    public static final int FINGERPRINT_SENSOR_TYPE_SERIAL = 2;
    public static final int FINGERPRINT_SENSOR_TYPE_UNKNOWN = 255;

    /**
     * Static, so only one sensor operation runs at a time across every sensor instance in the
     * process.
     */
    protected static final Object sLock = new Object();

    /**
     * Native sensor handle that subclasses set in open; null means no sensor is open.
     */
    protected com.quanetia.android.biometric.module.fingerprint.FingerprintSensor fpSensor = null;
    protected int fpSensorPort = 0;
    protected FingerprintSensorEvent fpSensorEvent;
    protected FingerprintMetadata fingerprintMetadata;
    private byte[] imgBuffer;
    protected static final boolean CAPTURE_IMAGE = false;
    /**
     * Atomic so subclasses can read it without taking sLock as a quick check.
     */
    protected AtomicBoolean mDeviceEnabled = new AtomicBoolean(false);
    /**
     * featureLoaded is true only when the last upload returned 1. featureUnloaded is false while a
     * template may still be on the sensor.
     */
    protected boolean featureLoaded = false;
    protected boolean featureUnloaded = true;
    private byte[] emptyFeature;
    protected byte[] verifyFeature;

    /**
     * Codes returned by getVerifyResult. Any code other than SUCCESS or FAILURE, including
     * FP_NOT_PRESSED, makes verify return null.
     */
    private static final int VERIFY_CODE_FAILURE = -99;
    private static final int VERIFY_CODE_SUCCESS = 1;
    private static final int VERIFY_CODE_FP_NOT_PRESSED = -106;

    public FingerprintSensor() {
        super(true);
    }

    /**
     * Asks the subclass for its crash state and records it with setDeviceCrashed, so the base
     * crash flag follows that check.
     */
    private boolean checkDeviceCrashed() {
        boolean crashed = isDeviceCrashed();
        this.setDeviceCrashed(crashed);
        return crashed;
    }

    @Override
    public boolean loadFeature(byte[] tpl) {
        synchronized (sLock) {
            // Reset first, so a null template or a cached template is reported as not loaded.
            featureLoaded = false;
            if (tpl == null) {
                return false;
            }

            // While the device is not ready, the template is copied, so later changes to the
            // caller's array do not touch the cached copy.
            if (!mDeviceEnabled.get() || fpSensor == null || this.fpSensor.isClosed()) {
                // Device not ready, cache the template
                verifyFeature = Arrays.copyOf(tpl, tpl.length);
            } else {
                int ret = fpSensor.uploadFeature(this.fpSensorPort, tpl);
                // The result of this call is discarded; only the upload return code decides
                // featureLoaded.
                fpSensor.getVerifyResult(this.fpSensorPort);
                featureLoaded = (ret == 1);
            }

            // Set in both branches, so the next unloadFeature clears the sensor again.
            featureUnloaded = false;
        }

        return featureLoaded;
    }

    @Override
    public void unloadFeature() {
        synchronized (sLock) {
            this.featureLoaded = false;
            // Skips the upload when nothing has been loaded since the last unload. The flag is
            // still set when the device is disabled, so the empty upload is not retried later.
            if (fpSensor != null && !featureUnloaded) {
                if (mDeviceEnabled.get()) {
                    fpSensor.uploadFeature(this.fpSensorPort, emptyFeature);
                }
                featureUnloaded = true;
            }
            verifyFeature = null;
        }
    }

    /**
     * Maps the sensor code to a result: 1 gives success, -99 gives failure, and anything else
     * gives null, which doRun ignores. For example, -106 (finger not pressed) yields null.
     */
    public Result verify() {
        boolean success = true;

        if (fpSensor == null) {
            return null;
        }

        synchronized (sLock) {
            // Check device
            if (!mDeviceEnabled.get()) {
                return null;
            }

            int matched = this.fpSensor.getVerifyResult(this.fpSensorPort);
            switch (matched) {
                case VERIFY_CODE_SUCCESS:
                    break;
                case VERIFY_CODE_FAILURE:
                    success = false;
                    break;
                default:
                    return null;
            }

            // The shared metadata object is changed under the lock, and the returned Result wraps
            // that same object rather than a copy.
            fingerprintMetadata.setVerifySuccess(success);
        }

        return new Result(Result.RESULT_OK, this.fingerprintMetadata);
    }

    /**
     * Each listener is called while the mListeners monitor is held.
     */
    protected void dispatchEvent(FingerprintSensorEvent event) {
        if (mListeners == null) {
            return;
        }
        synchronized (mListeners) {
            for (DeviceEventListener l : mListeners) {
                l.onEventDispatched(event);
            }
        }
    }

    @Override
    public void init(int devIndex, Map<String, String> props) {
        super.init(devIndex, props);
        // Buffers are created here; free sets them to null again. imgBuffer holds 640*480 = 307200
        // bytes.
        emptyFeature = new byte[1024];
        this.verifyFeature = null;
        fpSensorEvent = new FingerprintSensorEvent();
        fingerprintMetadata = new FingerprintMetadata();
        this.imgBuffer = new byte[640 * 480];
        // Stays false until a subclass open succeeds.
        mDeviceEnabled.set(false);
    }

    public void onPowerUpAgain() {
    }

    @Override
    public boolean isFinger10Supported() {
        // The support flags are JVM-wide system properties, so every instance and the manager
        // share them. A missing property parses as false.
        return Boolean.parseBoolean(System.getProperty("finger10Supported"));
    }

    @Override
    public boolean isFinger15Supported() {
        return Boolean.parseBoolean(System.getProperty("finger15Supported"));
    }

    public void setFinger10Supported(boolean value) {
        System.setProperty("finger10Supported", String.valueOf(value));
    }

    public void setFinger15Supported(boolean value) {
        System.setProperty("finger15Supported", String.valueOf(value));
    }


    /**
     * Runs in order: the recorded crash flag, a fresh crash check, verify, then dispatch. Any
     * failed step returns RESULT_IGNORE without dispatching.
     */
    @Override
    public int doRun() {
        // Check crashed
        if (hasDeviceCrashed()) {
            return RESULT_IGNORE;
        }

        // Check device
        if (checkDeviceCrashed()) {
            return RESULT_IGNORE;
        }

        // Call native platform to get verify result
        Result result = verify();
        if (result == null || result.data == null) {
            return RESULT_IGNORE;
        }

        // Recreated here if free has cleared it.
        if (fpSensorEvent == null) {
            fpSensorEvent = new FingerprintSensorEvent();
        }

        FingerprintMetadata metadata = (FingerprintMetadata) result.data;
        int eventVerifyResult = metadata.isVerifySuccess() ? FingerprintSensorEvent.VERIFY_RESULT_SUCCESS : FingerprintSensorEvent.VERIFY_RESULT_FAILURE;

        fpSensorEvent.setVerifyResult(eventVerifyResult);
        fpSensorEvent.setFingerImageWidth(metadata.getFingerprintImageWidth());
        fpSensorEvent.setFingerImageHeight(metadata.getFingerprintImageHeight());
        // The image buffer and template are passed on by reference from the metadata.
        fpSensorEvent.setFingerImageBuf(metadata.getFingerprintImageBuf());
        fpSensorEvent.setAcquiredFingerprintTemplate(metadata.getAcquiredFingerprintTemplate());

        // 进行事件分发
        dispatchEvent(fpSensorEvent);

        return RESULT_SUCCESS;
    }

    @Override
    public void close() {
        // Only the crash monitor is reset here; subclasses do the hardware shutdown.
        resetCrashMonitor();
    }

    @Override
    public void free() {
        // After this the object needs init again, since verify and doRun depend on the metadata
        // and the event.
        emptyFeature = null;
        this.verifyFeature = null;

        fpSensorEvent = null;
        this.fingerprintMetadata = null;
        this.imgBuffer = null;
        this.fpSensorPort = 0;
        this.fpSensor = null;

        super.free();
    }

    @Override
    public void onCrashed() {
        // Rethrows as a crash exception after the base handling.
        super.onCrashed();
        this.throwCrashedException();
    }

    public abstract boolean isDeviceCrashed();

    public abstract int getType();

    @Override
    public String getFirmwareVersion() {
        // Returns null, meaning no firmware version is reported.
        return null;
    }

}
