package com.quanetia.android.biometric.core.utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Power, GPIO and serial-switch control of the board's built-in biometric modules, through the
 * kernel's sysfs files. A board without these files leaves the calls without effect (logged).
 */
public class HHDeviceControl {
    private static final String GPIO_VALUE_PATH = "/sys/class/gpio/gpio%d/value";
    private static final String SERIAL_SWITCH_PATH = "/sys/class/hh_serial/switch";

    private HHDeviceControl() {
    }

    /**
     * power is the sysfs file of the module's power switch.
     */
    public static boolean HHDevicePowerOn(String power) {
        return write(power, "1");
    }

    public static boolean HHDevicePowerOff(String power) {
        return write(power, "0");
    }

    public static boolean HHDeviceGpioHigh(int gpio) {
        return write(String.format(GPIO_VALUE_PATH, gpio), "1");
    }

    public static boolean HHDeviceGpioLow(int gpio) {
        return write(String.format(GPIO_VALUE_PATH, gpio), "0");
    }

    /**
     * Routes the shared serial port to the module numbered port.
     */
    public static boolean HHDeviceSwitchSerial(int port) {
        return write(SERIAL_SWITCH_PATH, String.valueOf(port));
    }

    private static boolean write(String path, String value) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(value.getBytes());
            fos.flush();
            return true;
        } catch (IOException e) {
            LogHelper.e("HHDeviceControl write " + path + " failed: " + e.getMessage());
            return false;
        }
    }
}
