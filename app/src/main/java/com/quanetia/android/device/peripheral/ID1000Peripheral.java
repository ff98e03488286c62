/*
 * Adapts a device with almost no peripheral features to the PeripheralDevice contract. Open,
 * close, the activity check and stopping or feeding the watchdog all report success without doing
 * anything. RTC, Wiegand output, fingerprint power and opening the watchdog report false or null.
 * The only hardware actions are the light and the relay, each done by passing "1" or "0" to
 * Gpio.setString with a file path under /sys/class/rk29-keypad.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;

import com.quanetia.android.device.exception.DeviceException;

public class ID1000Peripheral extends PeripheralDevice {

	private static final String TAG = "ID1000Peripheral";
	
	public ID1000Peripheral(Context context) {
		// The Context argument is not kept.
		super(false);
	}

	@Override
	public int doRun() {
		// Nothing is polled, so every cycle answers RESULT_IGNORE.
		return RESULT_IGNORE;
	}

	@Override
	public long getWaitInterval() {
		return 200L;
	}

	@Override
	public boolean open() throws DeviceException{
		return true;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getType() {
		return PERIPHERAL_TYPE_ID1000;
	}
	
	@Override
	public boolean setFPPower(boolean mode) {
		return false;
	}

	@Override
	public boolean setLightBrightness(int brightness) {
		// The brightness value is ignored but success is reported, since the light can only be
		// switched on or off.
		return true;
	}

	@Override
	public boolean enableLight(boolean on) {
		// Passes "1" for on and "0" for off, and reports true whatever the write does.
		Gpio.setString("/sys/class/rk29-keypad/gpio2", on ? "1" : "0");
		
		return true;
	}

	@Override
	public boolean enableRelay(int index, boolean on) {
		// The index is ignored: gpio0 and gpio1 always get the same value, so the one relay from
		// getRelayCount switches both lines together.
		if (on) {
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
	public boolean wiegandOut(String wgParam) {
		return false;
	}

	@Override
	public boolean setWiegandOutProperty(int wiegandFormat, int pulseWidth,
			int pulseInterval) {
		return false;
	}
	
	@Override
	public void setRtc(int year, int month, int day, int hour, int min, int sec) {
		
	}

	@Override
	public int[] getRtc() {
		// Gives null rather than an array, consistent with isRtcSupported returning false.
		return null;
	}

	@Override
	public boolean openWatchdog() {
		return false;
	}

	/**
	 * Closing and feeding the watchdog claim success, while openWatchdog reports false.
	 */
	@Override
	public boolean closeWatchdog() {
		return true;
	}

	@Override
	public boolean feedWatchdog(int timeout) {
		return true;
	}

	@Override
	public boolean isTamperAlarmSupported() {
		return false;
	}
	
	@Override
	public boolean isRtcSupported() {
		return false;    
	}
}
