/*
 * Manager-level lifecycle contract like DeviceInterface, but initialized from an Android Context
 * and a BiometricDeviceParams bundle, adding resident mode and DeviceEventListener registration;
 * CameraDeviceManager implements it by forwarding to one held device.
 */
package com.quanetia.android.device;

import android.content.Context;

import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.BiometricDeviceParams;

public interface DeviceManagerInterface {
    public void init(Context context, BiometricDeviceParams params);

    public boolean open() throws DeviceException;

    public void suspend();

    public void resume();

    public void close();

    public void free();

    public void setResident(boolean resident);

    public void enablePowerSaving(boolean enable);

    public boolean reboot() throws DeviceException;

    void addEventListener(DeviceEventListener listener);
    void removeEventListener(DeviceEventListener listener);
}
