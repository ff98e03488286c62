/*
 * Drives a fingerprint sensor over a serial port. open reads the port, power, baudrate and
 * wait_timeout params, powers the module, waits, then creates and opens the native sensor over the
 * HHSERIALPORT transport. close reverses this under sLock: it disables the device, pauses, closes
 * and destroys the sensor, then powers the module off. isActive probes the sensor with a
 * system-option read, isDeviceCrashed returns false, and onPowerUpAgain reboots after a delay.
 */
package com.quanetia.android.device.fpsensor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.HHDeviceControl;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprint.FingerprintFactory;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.util.ThreadHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SerialFingerprintSensor extends FingerprintSensor {
    private static final String TAG = SerialFingerprintSensor.class.getSimpleName();
    private final Context context;
    private String mPower;
    private CountDownLatch mWaitLatch;

    public SerialFingerprintSensor(Context context) {
        this.context = context;
    }

    @Override
    public boolean open() throws DeviceException {
        // Verbose logging in debug mode, otherwise level 10.
        if (isDebuggable()) {
            LogHelper.setLevel(Log.VERBOSE);
        } else {
            LogHelper.setLevel(10);
        }

        // Runs under the shared lock, so no other sensor call overlaps opening.
        synchronized (sLock) {
            // Parameters
            this.fpSensorPort = getIntegerParamValue("port", mParams);
            int baudrate;
            int wait;

            mPower = getStringParamValue("power", mParams);
            baudrate = getIntegerParamValue("baudrate", mParams);
            wait = getIntegerParamValue("wait_timeout", mParams);
            getIntegerParamValue("gpio", mParams);

            Map<String, Object> parameters = new HashMap<String, Object>();
            // Only the baudrate is passed on to the factory.
            parameters.put("param.key.baudrate", baudrate);

            // Start to open the sensor
            // Power first
            if (!TextUtils.isEmpty(mPower)) {
                HHDeviceControl.HHDevicePowerOn(mPower);
            }

            // Waits up to wait_timeout ms after power-on. close counts the latch down before it
            // takes sLock, so it can cut this wait short. An interrupt is only printed, and open
            // continues.
            mWaitLatch = new CountDownLatch(1);
            try {
                mWaitLatch.await(wait, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // fpSensor is set before the sensor opens. If open fails, it stays set while
            // mDeviceEnabled stays false, and the manager's close then destroys it.
            fpSensor = FingerprintFactory.createFingerprintSensor(context, TransportType.HHSERIALPORT, parameters);
            try {
                this.fpSensor.open(this.fpSensorPort);
                this.fpSensor.setFingerprintCaptureMode(this.fpSensorPort, 0);
                // Enabled only after open and capture mode both succeed.
                mDeviceEnabled.set(true);

                // The serial sensor reports 15-finger support but not 10, through the shared
                // system properties.
                this.setFinger15Supported(true);
                this.setFinger10Supported(false);

            } catch (FingerprintSensorException e) {
                e.printStackTrace();
                Log.e(TAG, "Open sensor failed:" + e.getMessage());
                return false;
            }

            Log.i(TAG, "Open sensor succeeded");
        }

        return true;
    }

    @Override
    public void close() {
        super.close();

        // Resets the template flags, so the next load and unload start from the empty state.
        this.featureLoaded = false;
        this.featureUnloaded = true;

        if (mWaitLatch != null && mWaitLatch.getCount() > 0) {
            mWaitLatch.countDown();
        }

        mWaitLatch = null;

        synchronized (sLock) {
            // Disabled first under the lock, so verify and loadFeature, which check this flag
            // under the same lock, stop using the sensor. The 300 ms sleep runs while the lock is
            // held.
            mDeviceEnabled.set(false);

            ThreadHelper.sleep(300);

            if (fpSensor != null) {
                try {
                    // A failure to close is only printed; the sensor is still destroyed and
                    // powered off.
                    this.fpSensor.close(this.fpSensorPort);
                } catch (FingerprintSensorException e) {
                    e.printStackTrace();
                }
                FingerprintFactory.destroy(fpSensor);

                // Power is only switched off if open switched it on, and mPower is cleared so it
                // is not switched off twice.
                if (!TextUtils.isEmpty(mPower)) {
                    HHDeviceControl.HHDevicePowerOff(mPower);
                    HHDeviceControl.HHDeviceSwitchSerial(11);
                    mPower = null;
                }

                fpSensor = null;
            }
        }
    }

    @Override
    public boolean isActive() {
        // Quick check without the lock.
        if (!mDeviceEnabled.get()) {
            return false;
        }

        synchronized (sLock) {
            if (fpSensor != null) {
                try {
                    int[] size = new int[1];
                    // Any exception from this read makes the device count as inactive; the size
                    // value is not used.
                    fpSensor.getSysOption(this.fpSensorPort, (byte) 110, size);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    public boolean isDeviceCrashed() {
        return false;
    }

    @Override
    public void onPowerUpAgain() {
        try {
            // Waits 1.5 s before rebooting; a DeviceException from reboot is only printed.
            ThreadHelper.sleep(1500);
            this.reboot();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getType() {
        return FINGERPRINT_SENSOR_TYPE_SERIAL;
    }

    @Override
    public long getWaitInterval() {
        return 250L;
    }
}
