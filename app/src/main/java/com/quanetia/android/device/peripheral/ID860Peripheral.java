/*
 * Minimal peripheral that reports itself active and opens and closes without touching hardware,
 * returning fixed results for relays, Wiegand, RTC, watchdog and tamper queries. The only hardware
 * it drives is the light, written as a sysfs value through Gpio.setString.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;

import com.quanetia.android.device.exception.DeviceException;

public class ID860Peripheral extends PeripheralDevice {
    private static final String TAG = "ID860Peripheral";

    /**
     * The context is not stored; the base is told that no background thread is needed.
     */
    public ID860Peripheral(Context context) {
        super(false);
    }

    @Override
    public int getType() {
        return PERIPHERAL_TYPE_ID860;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public long getWaitInterval() {
        return 200;
    }

    @Override
    public boolean open() throws DeviceException {
        return true;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean enableLight(boolean enabled) {
        // Writes "1" or "0" to the keypad GPIO file and reports true whatever Gpio.setString did.
        Gpio.setString("/sys/class/rk29-keypad/gpio0", enabled ? "1" : "0");
        return true;
    }

    @Override
    public boolean enableRelay(int relay, boolean enabled) {
        // Accepts every relay request without acting on it, which matches getRelayCount returning
        // 0.
        return true;
    }

    @Override
    public int getRelayCount() {
        return 0;
    }

    @Override
    public boolean setLightBrightness(int brightness) {
        return false;
    }

    /**
     * @param wiegandFormat 韦根格式
     * @param pulseWidth    脉冲宽度
     * @param pulseInterval 脉冲间隔
     * @return boolean 成功 true 失败 false
     */
    @Override
    public boolean setWiegandOutProperty(int wiegandFormat, int pulseWidth, int pulseInterval) {
        return false;
    }

    @Override
    public boolean wiegandOut(String data) {
        return false;
    }

    @Override
    public boolean setFPPower(boolean on) {
        return false;
    }

    @Override
    public boolean isRtcSupported() {
        return false;
    }

    @Override
    public boolean openWatchdog() {
        return false;
    }

    @Override
    public boolean feedWatchdog(int timeout) {
        return false;
    }

    @Override
    public boolean closeWatchdog() {
        return false;
    }

    @Override
    public boolean isTamperAlarmSupported() {
        return false;
    }

    @Override
    public int[] getRtc() {
        // Returns null rather than an array, matching isRtcSupported reporting false, so callers
        // need a null check.
        return null;
    }

    @Override
    public void setRtc(int year, int month, int day, int hour, int minute, int second) {

    }

    @Override
    public int doRun() {
        return RESULT_IGNORE;
    }
}
