/*
 * Switches the sensor's power by writing a digit to a control file and setting a GPIO line through
 * ZstBarcodeCtrl. powerOn and powerOff combine both steps, while turnOnPower and turnOffPower
 * touch only the file. isSwitchPowerNeeded lets callers check whether the control file exists
 * before switching. All members are static and the class keeps no state between calls.
 */
package com.quanetia.android.device.fpsensor;

import com.example.testdemo.ZstBarcodeCtrl;
import com.quanetia.android.io.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 控制 GPIO 输出
public class PowerController {
    private static final String POWER_SWITCH_CONTROL_PATH = "/sys/hw_info/xjt_gpio";
    private static final int POWER_TURN_ON_VALUE = 1;
    private static final int POWER_TURN_OFF_VALUE = 0;
    private static final int POWER_SWITCH_DEFAULT_VALUE = 0;

    /**
     * Errors are only printed; the caller is not told whether the write happened.
     */
    private static void writePowerSwitchControlFile(int value) {
        try {
            // The value is written as decimal text, so 1 becomes the single character "1" rather
            // than a raw byte.
            String str = Integer.toString(value);
            FileOutputStream fos = new FileOutputStream(POWER_SWITCH_CONTROL_PATH);
            try {
                fos.write(str.getBytes());
                fos.flush();
            } finally {
                // Closing in finally releases the file handle even when write or flush throws;
                // that exception still reaches the catch blocks below.
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static int readPowerSwitchControlFile() {
        // Empty, missing or non-numeric content yields 0.
        int value = POWER_SWITCH_DEFAULT_VALUE;
        try {
            FileInputStream fis = new FileInputStream(POWER_SWITCH_CONTROL_PATH);
            try {
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                String str = new String(buffer).trim();
                if (str != null && !str.isEmpty()) {
                    value = Integer.parseInt(str);
                }
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  catch (Exception ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Writes only the control file; the GPIO line is left as it is, unlike powerOn.
     */
    public static void turnOnPower() {
        writePowerSwitchControlFile(POWER_TURN_ON_VALUE);
    }

    public static void turnOffPower() {
        writePowerSwitchControlFile(POWER_TURN_OFF_VALUE);
    }

    public static boolean isSwitchPowerNeeded() {
        // Power switching applies only when the control file exists.
        return FileUtils.exists(POWER_SWITCH_CONTROL_PATH);
    }

    public static void setGpioHigh() {
        ZstBarcodeCtrl.getInstance().Setgpio42(0);
    }

    public static void setGpioLow() {
        ZstBarcodeCtrl.getInstance().Setgpio42(1);
    }

    /**
     * The power switch is set before the GPIO line; powerOff reverses this order.
     */
    public static void powerOn() {
        // If the file write fails, the error is only printed and the GPIO step still runs.
        turnOnPower();
        setGpioLow();
    }

    public static void powerOff() {
        // Each GPIO call fetches the ZstBarcodeCtrl instance anew, so nothing from powerOn is held
        // here.
        setGpioHigh();
        turnOffPower();
    }
}
