/*
 * Lifecycle contract for a single device: init with an index and string properties, then open,
 * suspend/resume, close and free, plus debug, power-saving and reboot controls, where open and
 * reboot may throw DeviceException.
 */
package com.quanetia.android.device;

import com.quanetia.android.device.exception.DeviceException;

import java.util.Map;

public interface DeviceInterface {
    public void init(int devIndex, Map<String, String> infoMap);

    public boolean open() throws DeviceException;

    public void suspend();

    public void resume();

    public void close();

    public void free();

    public void setDebuggable(boolean debuggable);

    public boolean isDebuggable();

    public void enablePowerSaving(boolean enable);

    public boolean reboot() throws DeviceException;
}
