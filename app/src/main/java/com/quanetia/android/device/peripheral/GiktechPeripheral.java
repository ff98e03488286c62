/*
 * Peripheral backend whose only real action is the relay: enableRelay writes the same "1" or "0"
 * to two rk29-keypad sysfs files through Gpio.setString. The light, watchdog and brightness calls
 * return success without doing anything, while RTC, tamper, fingerprint power and Wiegand report
 * false or null.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;

import com.quanetia.android.device.exception.DeviceException;

public class GiktechPeripheral extends PeripheralDevice {
	private static final String TAG = GiktechPeripheral.class.getSimpleName();
	
	public GiktechPeripheral(Context context) {
		super(false);
	}
	
	@Override
	public boolean enableLight(boolean enable) {
		return true;
	}

	/**
	 * The index is ignored; both files are always written together, and write errors are only
	 * printed by Gpio, so this always returns true.
	 */
	@Override
	public boolean enableRelay(int index, boolean enable) {
		if(enable) {
			Gpio.setString("/sys/class/rk29-keypad/gpio0", "1");
			Gpio.setString("/sys/class/rk29-keypad/gpio1", "1");
		} else {
			Gpio.setString("/sys/class/rk29-keypad/gpio0", "0");
			Gpio.setString("/sys/class/rk29-keypad/gpio1", "0");
		}
		return true;
	}

	@Override
	public int getRelayCount() {
		return 1;
	}

	@Override
	public int getType() {
		return PERIPHERAL_TYPE_GIKTECH;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean open() throws DeviceException {
		return true;
	}
	
	@Override
	public void close() {
	}

	@Override
	public boolean isRtcSupported() {
		return false;
	}

	@Override
	public int[] getRtc() {
		// Returns null, matching isRtcSupported returning false.
		return null;
	}

	@Override
	public void setRtc(int year, int month, int mday, 
			int hour, int minute, int second) {
	}
	
	@Override
	public boolean feedWatchdog(int ms) {
		return true;
	}
	
	/**
	 * Opening the watchdog reports false, while feeding and closing it report true with no action.
	 */
	@Override
	public boolean openWatchdog() {
		return false;
	}
	
	@Override
	public boolean closeWatchdog() {
		return true;
	}

	@Override
	public long getWaitInterval() {
		return 300;
	}

	/**
	 * Does no polling work and always reports success.
	 */
	@Override
	public int doRun() {
		return RESULT_SUCCESS;
	}

	@Override
	public boolean isTamperAlarmSupported() {
		return false;
	}

	@Override
	public boolean setFPPower(boolean power) {
		return false;
	}

	@Override
	public boolean setWiegandOutProperty(int wiegandFormat, int pulseWidth, int pulseInterval) {
		return false;
	}

	@Override
	public boolean wiegandOut(String data) {
		return false;
	}

	@Override
	public boolean setLightBrightness(int brightness) {
		return true;
	}
}
