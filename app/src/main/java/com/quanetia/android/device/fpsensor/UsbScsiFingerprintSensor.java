/*
 * Drives a SCSI-over-USB fingerprint sensor through an NIDFPSensor object, reading raw images from
 * it and matching them against a loaded feature. open() retries openInternal(), which first tries
 * the configured vendor and product IDs and otherwise walks the attached devices that match an XML
 * filter, keeping the first one that opens; after a failed attempt it reboots the device and waits
 * for it to come back. verify() reads a raw image and, in stream mode, screens its quality. It
 * then compares the image with each 512-byte template in mFeature, or, with no feature loaded,
 * hands it to FingerprintRecognizer for template extraction through captureFingerImage(). Sensor
 * access runs under the inherited sLock, mDeviceEnabled gates use, and a USB monitor calls
 * reboot() on attach.
 */
package com.quanetia.android.device.fpsensor;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.nidfpsensor.NIDFPFactory;
import com.quanetia.android.biometric.nidfpsensor.NIDFPSensor;
import com.quanetia.android.biometric.nidfpsensor.exception.NIDFPException;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.usb.UsbDeviceFilter;
import com.quanetia.android.device.usb.UsbDeviceManager;
import com.quanetia.android.device.usb.UsbDeviceMonitor;
import com.quanetia.android.device.usb.UsbDevicePermission;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbScsiFingerprintSensor extends FingerprintSensor
                                      implements UsbDeviceMonitor.OnDeviceConnectListener {

    private static final String TAG = UsbScsiFingerprintSensor.class.getSimpleName();
    /**
     * These are defaults; init() can replace them with the vendor_id and product_id parameters,
     * and openInternal() overwrites them with the IDs of a device found through the filter.
     */
    public static final int DEFAULT_FP_SENSOR_VID = 6997;
    public static final int DEFAULT_FP_SENSOR_PID = 770;

    private static final boolean DEBUG = false;

    /**
     * Return codes of openInternal(). open() treats DEVICE_NOT_FOUND as final and FAILED as worth
     * a reboot and another attempt.
     */
    private static final int SUCCEEDED = 0;
    private static final int FAILED = 1;
    private static final int DEVICE_NOT_FOUND = 2;

    /**
     * Size of one stored template. verify() reads mFeature as consecutive blocks of this size and
     * ignores any bytes after the last whole block.
     */
    private static final int FEATURE_LEN = 512;

    /**
     * Stream mode turns on the quality screen and the one-second duplicate check in both capture
     * paths; detect mode skips both.
     */
    private static final int CAPTURE_MODE_DETECT	= 0;
    private static final int CAPTURE_MODE_STREAM	= 1;

    /**
     * In stream mode an image is rejected if its quality is below 45, and a similarity of 0.35 or
     * more counts as a match.
     */
    private static final int DEFAULT_QUALITY        = 45;
    private static final float DEFAULT_VERIFY_THRESHOLD = 0.35f;

    private NIDFPSensor mNIDFPSensor = null;
    private UsbDeviceMonitor mUsbMonitor = null;
    private byte[] mBufImage;
    private byte[] mFeature;
    /**
     * Static, so the firmware version read by the first successful open is shared by all instances
     * and is never read again while it is non-empty.
     */
    private static String mFirmwareVersion;

    private int mLastVendorId, mLastProductId; // For reboot

    private WeakReference<Context> mContextRef;
    /**
     * Starting at Integer.MIN_VALUE puts the first capture far more than one second after it, so
     * the first capture is never suppressed.
     */
    private long mPressTimeInMillis = Integer.MIN_VALUE;
    private int mCaptureMode = CAPTURE_MODE_DETECT;
    private int mVendorId = DEFAULT_FP_SENSOR_VID;
    private int mProductId = DEFAULT_FP_SENSOR_PID;

    public UsbScsiFingerprintSensor(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    /**
     * Destroys any existing sensor, then creates and opens a new one for the current mVendorId and
     * mProductId and sizes mBufImage to width × height bytes (for example 256 × 360 gives 92160).
     * If the open fails, the new sensor object stays in mNIDFPSensor for the caller to close.
     */
    private boolean openImpl() throws DeviceException {
        /* Request permission before using the device */
        UsbDevicePermission permission = new UsbDevicePermission(mContextRef.get(), TAG);
        permission.request(mVendorId, mProductId);
        /*
         * Obtains the NIDFPSensor instance
         */
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("param.key.vid", mVendorId);
        params.put("param.key.pid", mProductId);
        destroySensor();
        mNIDFPSensor = NIDFPFactory.createNIDFPSensor(mContextRef.get(), TransportType.USBSCSI, params);

        /* Open the fingerprint sensor */
        try{
            mNIDFPSensor.open(fpSensorPort);
            // Creates the temp buffer that may be used to hold the image
            mBufImage = new byte[mNIDFPSensor.getFpImgWidth() * mNIDFPSensor.getFpImgHeight()];
            mNIDFPSensor.setParameter(fpSensorPort, 10001, 0);
            mNIDFPSensor.setParameter(fpSensorPort, 5, 0);
            // The version is read from the device only while the static cache is empty.
            if (TextUtils.isEmpty(mFirmwareVersion)) {
                mFirmwareVersion = mNIDFPSensor.getFirmwareVersion();
            }
            Log.i(TAG, "Firmware version:" + mFirmwareVersion);
        }catch(NIDFPException e){
            e.printStackTrace();
            return false;
        }
        Log.i(TAG, "Open sensor succeeded");
        // The sensor is enabled only after the open and all setup calls have succeeded.
        mDeviceEnabled.set(true);
        return true;
    }

    /**
     * Return value:
     * 0, SUCCESS
     * 1, Open failed
     * 2, Device not found
     *
     * @return int
     * @throws DeviceException
     */
    private int openInternal() throws DeviceException {
        if (!isDebuggable()) {
            LogHelper.setLevel(10);
        }
        else {
            LogHelper.setLevel(Log.VERBOSE);
        }
        synchronized (sLock) {
            // The configured IDs are tried first. If that device is attached but fails to open,
            // the result is FAILED and the filter list is not tried.
            if (UsbDeviceManager.findUsbDevice(mContextRef.get(), mVendorId, mProductId) != null) {
                return openImpl() ? SUCCEEDED : FAILED;
            }
            // Obtain the device filters
            int configResId = R.xml.fpsensor_no_driver_device_filter;
            List<UsbDeviceFilter> filters = UsbDeviceFilter.getDeviceFilters(mContextRef.get(), configResId, -1);
            Log.i(TAG, "The filter list:" + filters);
            List<UsbDevice> filteredDevices = UsbDeviceManager.findUsbDevices(mContextRef.get(), filters);
            if (ListUtils.isEmpty(filteredDevices)) {
                Log.e(TAG, "No finger sensor found");
                return DEVICE_NOT_FOUND;
            }
            Log.i(TAG, "The filtered device:" + filteredDevices);
            // Each candidate overwrites mVendorId and mProductId before it is opened, so after
            // success they hold the device that opened, and open() uses them for the monitor. A
            // failed candidate is closed, which disables it and destroys its sensor object.
            for (UsbDevice device : filteredDevices) {
                mVendorId = device.getVendorId();
                mProductId = device.getProductId();
                if (openImpl()) {
                    // We find our target device now
                    mDeviceEnabled.set(true);
                    return SUCCEEDED;
                } else {
                    close();
                }
            }
        }
        return FAILED;
    }

    /**
     * Captures a finger image and extracts its template.
     *
     * @return the result, or null if nothing was captured
     */
    private Result captureFingerImage() {
        /* Skip while the recognizer is busy */
        if (FingerprintRecognizer.getInstance().isBusy()) {
            // Nothing is captured while the recognizer is busy; this check runs before sLock is
            // taken.
            return null;
        }
        synchronized (sLock) {
            if (!mDeviceEnabled.get()) {
                return null;
            }

            /* Accesses the fingerprint sensor instance */
            try {
                // A read failure returns null, which callers treat as "no finger this round".
                mNIDFPSensor.GetFPRawData(fpSensorPort, mBufImage);
            } catch (NIDFPException e) {
                return null; // discard the exception in this thread
            }

            /* Override the default quality score */
            if (mCaptureMode == CAPTURE_MODE_STREAM) {
                // The image is kept only if getQualityScore returns 1 and the score is at least
                // 45. The score is a signed byte, so raw values above 127 read as negative and are
                // rejected.
                byte[] qualityScore = new byte[1];
                int ret = mNIDFPSensor.getQualityScore(mBufImage, qualityScore);
                byte fp_im_quality = qualityScore[0];
                if (1 != ret || fp_im_quality < DEFAULT_QUALITY) {
                    return null;
                }
            }

            long currentTime = System.currentTimeMillis();
            try {
                // Avoid duplicate event in one second
                if (CAPTURE_MODE_DETECT != mCaptureMode) {
                    // The finally block stamps mPressTimeInMillis on every pass, including
                    // suppressed ones, so a finger held on the sensor stays suppressed: with
                    // attempts at 0, 800 and 1600 ms, the last two are each within 1000 ms of the
                    // one before and are dropped.
                    long delta = Math.abs((currentTime - mPressTimeInMillis));
                    if ( delta <= 1 * 1000) {
                        return null;
                    }
                }

                int[] fpImageSize = new int[1];
                // The template is extracted by FingerprintRecognizer, not by the sensor. A null
                // template gives a null result, but the timestamp is still updated.
                byte[] template = FingerprintRecognizer
                                  .getInstance()
                                  .extractTemplate(mBufImage,
                                                   mNIDFPSensor.getFpImgWidth(),
                                                   mNIDFPSensor.getFpImgHeight(),
                                                   fpImageSize);
                if (template == null) {
                    return null;
                }
                fingerprintMetadata.setAcquiredFingerprintTemplate(template);
                fingerprintMetadata.setFingerprintImageBuf(mBufImage);
                fingerprintMetadata.setFingerprintImageWidth(mNIDFPSensor.getFpImgWidth());
                fingerprintMetadata.setFingerprintImageHeight(mNIDFPSensor.getFpImgHeight());
                // This path only acquires an image and does no matching, so the verify flag is
                // cleared.
                fingerprintMetadata.setVerifySuccess(false);
                return new Result(Result.RESULT_OK, fingerprintMetadata);
            } finally {
                mPressTimeInMillis = currentTime;
            }
        }
    }

    @Override
    public boolean loadFeature(byte[] feature) {
        // Keeps a copy, so later changes to the caller's array do not affect matching. A null
        // feature clears featureLoaded and returns false, and verify() then falls back to capture
        // only.
        synchronized(sLock) {
            featureLoaded = false;
            if (feature == null) {
                return false;
            }
            mFeature = null;
            mFeature = Arrays.copyOf(feature, feature.length);
            featureLoaded = true;
            return true;
        }
    }

    @Override
    public void unloadFeature() {
        synchronized(sLock) {
            mFeature = null;
            featureLoaded = false;
        }
    }

    @Override
    public String getFirmwareVersion() {
        // Returns the cached version if there is one. While the sensor is disabled it returns the
        // cached value unchanged, which may be null or empty, and otherwise it asks the sensor.
        if (!TextUtils.isEmpty(mFirmwareVersion)) {
            return mFirmwareVersion;
        }
        if (!mDeviceEnabled.get()) {
            return mFirmwareVersion;
        }
        synchronized(sLock) {
            if (mNIDFPSensor != null) {
                mFirmwareVersion = mNIDFPSensor.getFirmwareVersion();
            }
        }
        return mFirmwareVersion;
    }

    @Override
    public void init(int sensorIndex, Map<String, String> params) {
        super.init(sensorIndex, params);
        // Reads mParams after super.init(); the IDs only take effect if init() runs before open().
        if (hasParam("vendor_id", mParams)) {
            mVendorId = getIntegerParamValue("vendor_id", mParams);
        }
        if (hasParam("product_id", mParams)) {
            mProductId = getIntegerParamValue("product_id", mParams);
        }
    }

    @Override
    public boolean isDeviceCrashed() {

        // Reports a crash only when the sensor exists, is enabled and returns a nonzero status
        // other than -3.
        if (mNIDFPSensor != null && mDeviceEnabled.get()) {
        	int status = mNIDFPSensor.getDeviceStatus(fpSensorPort);
        	if (status == -3)
        	{
        		return false;
        	}
        	if (status != 0)
        	{
        		return true;
        	}
        } else {
            return false;
        }
        return false;
    }

    @Override
    public int getType() {
        return FINGERPRINT_SENSOR_TYPE_USB_SCSI;
    }

    @Override
    public boolean isActive() {
        return mDeviceEnabled.get();
    }

    @Override
    public boolean open() throws DeviceException {
        // retry starts at 2, so openInternal() runs at most three times: each FAILED lowers it to
        // 1, then 0, then -1, and -1 returns false with no further reboot.
        int retry = 2; // Retry 2 times in default
        do {
            int status = openInternal();
            if (SUCCEEDED == status) {
                // This sensor is marked as supporting both finger modes.
                setFinger10Supported(true);
                setFinger15Supported(true);
                /* Let's monitor the USB device insertion */
                mUsbMonitor = new UsbDeviceMonitor(mVendorId, mProductId, this);
                mUsbMonitor.register(mContextRef.get());
                return true;
            }
            else if (DEVICE_NOT_FOUND == status) {
                return false;
            } else {
                if (--retry < 0) {
                    return false;
                }
                try {
                    // Polls for the device every 300 ms; wait counts down from 14, so there are at
                    // most 15 checks (about 4.5 s) before the next attempt starts anyway.
                    int wait = 14;
                    // A reboot is possible only if the failed attempt left a sensor object: the
                    // configured-ID path leaves one, while the filter path's close() destroys it.
                    synchronized (sLock) {
                        if (mNIDFPSensor != null) {
                            mNIDFPSensor.rebootDevice(fpSensorPort);
                        }
                    }
                    // Wait for the device to come back after the reboot
                    UsbDevice device;
                    do {
                        ThreadHelper.sleep(300);
                        device = FingerprintSensorManager.getInstance().findUsbScsiFingerSensor(mContextRef.get());
                    } while (device == null && wait-- > 0);
                } catch (NIDFPException e) {
                    e.printStackTrace();
                }
                ThreadHelper.sleep(100);
            }
        } while (retry >= 0);
        return false;
    }

    @Override
    public void close() {
        // super.close() runs outside the lock. The feature fields of this class are left as they
        // are, so a loaded feature still applies after a reopen.
        super.close();
        synchronized (sLock) {
            mDeviceEnabled.set(false);
            if (mUsbMonitor != null) {
                mUsbMonitor.unregister(mContextRef.get());
                mUsbMonitor = null;
            }
            // The 300 ms pause runs while sLock is held, so other sensor calls wait for it too.
            ThreadHelper.sleep(300);
            destroySensor();
        }
    }

    /** Closes and destroys the sensor object, if there is one. */
    private void destroySensor() {
        // The sensor object is destroyed and set to null even if closing its port threw.
        if (mNIDFPSensor != null) {
            try {
                mNIDFPSensor.close(fpSensorPort);
            } catch (NIDFPException e) {
                e.printStackTrace();
            }
            NIDFPFactory.destroy(mNIDFPSensor);
            mNIDFPSensor = null;
        }
    }

    @Override
    public Result verify() {
        /*
         * Be sure of the existence of mNIDFPSensor before continuing.
         */
        if (mNIDFPSensor == null) {
            return null;
        }
        // With no feature loaded, verify only acquires: the result carries an extracted template
        // and verifySuccess false.
        if (!featureLoaded || mFeature == null) {
            // Capture and return the finger print image only
            return captureFingerImage();
        }

        // The raw read, the quality screen and the matching all share mBufImage and run under
        // sLock.
        synchronized (sLock) {
            if (!mDeviceEnabled.get()) {
                return null;
            }
            try {
                mNIDFPSensor.GetFPRawData(fpSensorPort, mBufImage);
            } catch (NIDFPException e) {
                return null; // Discard this expection in this thread
            }

            /* Override the default quality score */
            if (mCaptureMode == CAPTURE_MODE_STREAM) {
                byte[] qualityScore = new byte[1];
                int ret = mNIDFPSensor.getQualityScore(mBufImage, qualityScore);
                byte fp_im_quality = qualityScore[0];
                if (1 != ret || fp_im_quality < DEFAULT_QUALITY) {
                    return null;
                }
            }

            boolean verifyResult = false;
            // Calculates the nb of templates in the mFeature
            final int nbTemplates = mFeature != null
                                  ? mFeature.length / FEATURE_LEN
                                  : 0;
            // Templates are tried from last to first, and the loop stops at the first similarity
            // of 0.35 or more. For example, a 1300-byte feature gives 1300 / 512 = 2 templates,
            // bytes 512–1023 and then 0–511, and its last 276 bytes are never used.
            for (int ii = nbTemplates - 1; ii >= 0; --ii) {
                // Retrieve one template from the feature
                byte[] imageTemplate = Arrays.copyOfRange(mFeature,
                                                          ii * FEATURE_LEN,
                                                          (ii + 1) * FEATURE_LEN);
                float similarity = mNIDFPSensor.ImageMatch(fpSensorPort,
                                                           mBufImage,
                                                           imageTemplate);
                if (similarity >= DEFAULT_VERIFY_THRESHOLD) {
                    verifyResult = true;
                    break;
                }
            }
            // Matching runs before the duplicate check, so a suppressed press still costs a full
            // matching pass; the timestamp is updated as in captureFingerImage().
            long currentTime = System.currentTimeMillis();
            try {
                // Avoid duplicate event in one second
                if (CAPTURE_MODE_DETECT != mCaptureMode) {
                    long delta = Math.abs((currentTime - mPressTimeInMillis));
                    if (delta <= 1 * 1000) {
                        return null;
                    }
                }
                fingerprintMetadata.setFingerprintImageBuf(mBufImage);
                fingerprintMetadata.setFingerprintImageWidth(mNIDFPSensor.getFpImgWidth());
                fingerprintMetadata.setFingerprintImageHeight(mNIDFPSensor.getFpImgHeight());
                // No template is set on this path, so the shared metadata keeps whatever template
                // an earlier acquisition stored. The result code is SUCCEEDED, which is 0.
                fingerprintMetadata.setVerifySuccess(verifyResult);
                return new Result(SUCCEEDED, fingerprintMetadata);
            } finally {
                mPressTimeInMillis = currentTime;
            }
        }
    }

    @Override
    public boolean reboot() {
        // The current monitor's IDs are saved before super.reboot(), so the monitor can be
        // recreated if it is gone afterwards.
        if (mUsbMonitor != null) {
            mLastVendorId = mUsbMonitor.getVendorId();
            mLastProductId = mUsbMonitor.getProductId();
        }
        boolean rebootSuccess = false;
        try {
            rebootSuccess = super.reboot();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        if (!rebootSuccess) {
            // Recreates the monitor only when the reboot failed, a sensor object still exists and
            // no monitor is registered; zero IDs mean none were ever saved.
            if (mNIDFPSensor != null && mUsbMonitor == null && mLastVendorId != 0 && mLastProductId != 0) {
                mUsbMonitor = new UsbDeviceMonitor(mLastVendorId, mLastProductId, this);
                mUsbMonitor.register(mContextRef.get());
            }
        }
        return rebootSuccess;
    }

    @Override
    public long getWaitInterval() {
        return 250;
    }

    @Override
    public void onAttach(UsbDevice usbDevice) {
        // Each attach of a device with the monitored IDs triggers a full reboot().
        reboot();
    }

    /**
     * A detach needs no action, because the next attach reopens the device through reboot().
     */
    @Override
    public void onDetach(UsbDevice usbDevice) {
    }
}
