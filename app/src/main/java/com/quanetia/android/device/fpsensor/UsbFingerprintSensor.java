/*
 * Drives a USB fingerprint sensor with fixed vendor and product IDs through an object created by
 * FingerprintFactory, and picks one of two operating modes from a system option read at open time.
 * open() asks for USB permission and opens the sensor, then chooses the mode. In finger-10 mode it
 * starts continuous capture, and results arrive on captureListener and are dispatched as events;
 * in finger-15 mode feature loading and verify go to the superclass. A USB monitor registered by
 * open() calls reboot() on every attach, and close() stops capture and removes the monitor and the
 * sensor under the shared sLock. mDeviceEnabled gates the listener, so frames are ignored unless
 * the sensor is open.
 */
package com.quanetia.android.device.fpsensor;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprint.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprint.FingerprintFactory;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.usb.UsbDeviceMonitor;
import com.quanetia.android.device.usb.UsbDevicePermission;
import com.quanetia.android.util.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UsbFingerprintSensor extends FingerprintSensor implements UsbDeviceMonitor.OnDeviceConnectListener {

    private static final String TAG = UsbFingerprintSensor.class.getSimpleName();

    /**
     * open() uses these IDs three times: for the permission request, as factory parameters and for
     * the attach monitor, so changing one value changes all three.
     */
    public static final int FP_SENSOR_VID = 6997;
    public static final int FP_SENSOR_PID = 289;

    private UsbDeviceMonitor mUsbMonitor = null;

    /** Store the last vid and product id so that the monitor can be re-registered after a failed reboot */
    private int mLastVendorId, mLastProductId;
    /** The context - we use WeakReference to avoid memory leak */
    private WeakReference<Context> mContextRef;

    public UsbFingerprintSensor(Context context) {
        // Only a weak reference is kept, so each later mContextRef.get() can return null once the
        // context has been collected, and that value is passed on as it is.
        mContextRef = new WeakReference<Context>(context);
    }

    @Override
    public boolean open() throws DeviceException {
        // Builds that are not debuggable get a fixed log level of 10, and debuggable builds get
        // Log.VERBOSE.
        if (!isDebuggable()) {
            LogHelper.setLevel(10);
        }
        else {
            LogHelper.setLevel(Log.VERBOSE);
        }
        // The whole open sequence runs under sLock, which close() also takes, so an open and a
        // close cannot interleave.
        synchronized (sLock) {
            /* Request permission before using the device */
            UsbDevicePermission permission = new UsbDevicePermission(mContextRef.get(), TAG);
            permission.request(FP_SENSOR_VID, FP_SENSOR_PID);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("param.key.vid", FP_SENSOR_VID);
            params.put("param.key.pid", FP_SENSOR_PID);
            fpSensor = FingerprintFactory.createFingerprintSensor(mContextRef.get(), TransportType.USB, params);
            try {
                fpSensor.open(fpSensorPort);

                int sysOptValue[] = new int[1];
                // Reads one option into a one-element out array. The two listed values select
                // finger-10 mode and clear mRunningInBackground; every other value selects
                // finger-15 mode.
                fpSensor.getSysOption(fpSensorPort, (byte) 0xaa, sysOptValue);
                if (sysOptValue[0] != 0x3a && sysOptValue[0] != 0x0a) {
                    setFinger15Supported(true);
                } else {
                    setFinger10Supported(true);
                    mRunningInBackground = false;
                }

                // Only finger-10 mode installs the listener and starts capture. Its capture mode 1
                // is also the only mode that captureOK turns into events, while finger-15 mode
                // sets mode 0 and starts no capture here.
                boolean capturing = isFinger10Supported();
                if (capturing) {
                    fpSensor.setFingerprintCaptureListener(fpSensorPort, captureListener);
                    fpSensor.startCapture(fpSensorPort);

                    fpSensor.setFingerprintCaptureMode(fpSensorPort, 1);
                }
                else if (isFinger15Supported()) {
                    fpSensor.setFingerprintCaptureMode(fpSensorPort, 0);
                }
                /* We need to re-attach the device if is plugged out */
                mUsbMonitor = new UsbDeviceMonitor(FP_SENSOR_VID, FP_SENSOR_PID, this);
                mUsbMonitor.register(mContextRef.get());
                // The device is enabled only after every sensor call has succeeded, so captureOK
                // drops any frame that arrives earlier.
                mDeviceEnabled.set(true);
                // A feature supplied before open (verifyFeature) is loaded now if none is loaded
                // yet; in finger-10 mode loadFeature does nothing.
                if (!featureLoaded && verifyFeature != null && verifyFeature.length > 0) {
                    loadFeature(verifyFeature);
                }
            } catch (FingerprintSensorException e) {
                // Teardown on failure mirrors close(): stop capture if it was started, then close
                // the port. Each step swallows its own exception, so a failing stop does not skip
                // the close.
                e.printStackTrace();
                Log.e(TAG, "Open sensor failed:" + e.getMessage());
                try {
                    if (isFinger10Supported()) {
                        fpSensor.stopCapture(fpSensorPort);
                        fpSensor.setFingerprintCaptureListener(fpSensorPort, null);
                    }
                } catch (FingerprintSensorException ignored) {
                }
                try {
                    fpSensor.close(fpSensorPort);
                } catch (FingerprintSensorException ignored) {
                }
                return false;
            }
        }
        Log.i(TAG, "Open sensor succeeded");
        return true;
    }

    @Override
    public boolean loadFeature(byte[] feature) {
        if (isFinger15Supported()) {//该类型设备，如果是10模式则本方法无效，
            return super.loadFeature(feature);
        }
        // Outside finger-15 mode this reports success without storing the feature, because
        // verify() then accepts without matching.
        return true;
    }

    @Override
    public void unloadFeature() {
        if (isFinger15Supported()) {//该类型设备，如果是10模式则本方法无效，
            super.unloadFeature();
        }
    }

    @Override
    public Result verify() {
        if (isFinger15Supported()) {//该类型设备，如果是10模式则本方法无效，
            return super.verify();
        }
        // Outside finger-15 mode every call succeeds and returns the shared fingerprintMetadata as
        // it stands; capture results in that mode reach callers as events from captureListener
        // instead.
        fingerprintMetadata.setVerifySuccess(true);
        return new Result(Result.RESULT_OK, fingerprintMetadata);
    }

    @Override
    public void close() {
        // super.close() runs before the lock is taken and before the feature flags are reset.
        super.close();
        featureLoaded = false;
        featureUnloaded = true;
        synchronized (sLock) {
            // Disabling first makes a captureOK that is still running return early while the
            // sensor is being stopped.
            mDeviceEnabled.set(false);
            if (mUsbMonitor != null) {
                mUsbMonitor.unregister(mContextRef.get());
                mUsbMonitor = null;
            }
            if (fpSensor != null) {
                try {
                    if (isFinger10Supported()) {
                        fpSensor.stopCapture(fpSensorPort);
                        // Remove the capture listener
                        fpSensor.setFingerprintCaptureListener(fpSensorPort, null);
                    }
                    // Order: stop capture, drop the listener, pause 300 ms, then close the port.
                    // Destroy runs even if close threw, and fpSensor is set to null so that
                    // reboot() no longer recreates the monitor.
                    ThreadHelper.sleep(300);
                    fpSensor.close(fpSensorPort);
                }
                catch (FingerprintSensorException e) {
                    e.printStackTrace();
                }
                // Destroy the sensor object
                FingerprintFactory.destroy(fpSensor);
                fpSensor = null;
            }
        }
    }

    @Override
    public boolean reboot() {
        // The monitor's IDs are saved before super.reboot(), so the monitor can be recreated if it
        // is gone afterwards.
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
            // no monitor is registered; zero IDs mean no IDs were ever saved.
            if (fpSensor != null && mUsbMonitor == null && mLastVendorId != 0 && mLastProductId != 0) {
                mUsbMonitor = new UsbDeviceMonitor(mLastVendorId, mLastProductId, this);
                mUsbMonitor.register(mContextRef.get());
            }
        }
        return rebootSuccess;
    }

    @Override
    public void onAttach(UsbDevice usbDevice) {
        // Each attach of a device with the monitored IDs triggers a full reboot().
        reboot();
    }

    @Override
    public void onDetach(UsbDevice usbDevice) {
    }

    @Override
    public int getType() {
        return FINGERPRINT_SENSOR_TYPE_USB;
    }

    @Override
    public boolean isActive() {
        return mDeviceEnabled.get();
    }

    @Override
    public boolean isDeviceCrashed() {
        // Always reports the device as healthy.
        return false;
    }

    @Override
    public long getWaitInterval() {
        return 250;
    }

    final FingerprintCaptureListener captureListener = new FingerprintCaptureListener() {
        @Override
        public void captureOK(int mode, byte[] image, int[] fpImageSize, byte[] template) {
            // Frames arriving while the sensor is disabled, before open completes or once close
            // has begun, are dropped.
            if (!mDeviceEnabled.get()) {
                return;
            }
            // In power-saving mode the callback thread sleeps getWaitInterval() (250 ms) times
            // WAITING_INTERVAL_MULTIPLE_FACTOR before handling the frame.
            if (isPowerSaving()) {
                /* Throttle the operation */
                ThreadHelper.sleep((int)(getWaitInterval() * WAITING_INTERVAL_MULTIPLE_FACTOR));
            }
            if (template == null) {
                return;
            }
            // Only mode 1 frames become events. A single FingerprintSensorEvent is created lazily
            // and reused for every dispatch, and fpImageSize must hold the width followed by the
            // height.
            if(mode==1){
                if(null==fpSensorEvent){
                    fpSensorEvent = new FingerprintSensorEvent();
                }
                fpSensorEvent.setFingerImageWidth(fpImageSize[0]);
                fpSensorEvent.setFingerImageHeight(fpImageSize[1]);
                fpSensorEvent.setFingerImageBuf(image);
                fpSensorEvent.setAcquiredFingerprintTemplate(template);
                dispatchEvent(fpSensorEvent);
            }

        }
        @Override
        public void captureError(FingerprintSensorException e) {
            // Capture errors are only printed and are not passed to callers.
            e.printStackTrace();
        }
    };

}
