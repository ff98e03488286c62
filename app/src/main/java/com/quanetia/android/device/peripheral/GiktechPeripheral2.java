/*
 * Peripheral backend with presence sensing: doRun reads rk29-keypad gpio0 and dispatches a
 * DistanceDetectEvent to the registered listeners. gpio1 drives the light, and gpio4 and gpio5
 * drive the relay together. init creates the one event object that doRun reuses, and free clears
 * it, so doRun must run only between those calls. RTC, tamper, fingerprint power and Wiegand
 * report unsupported.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.DistanceDetectEvent;

import java.util.Map;

public class GiktechPeripheral2 extends PeripheralDevice {
	private static final String TAG = GiktechPeripheral2.class.getSimpleName();
	
	/**
	 * A value of "0" means someone is present; any other non-empty value is reported as
	 * UNDETECTED.
	 */
	private static final String SOMEBODY = "0";
	private static final String NOBODY = "1";
	
	/**
	 * A single instance is mutated and re-sent on every dispatch, so a listener that keeps it will
	 * see later status changes.
	 */
	private DistanceDetectEvent mDistanceDetectEvent;
	public GiktechPeripheral2(Context context) {
		super(true);
	}

	@Override
	public void init(int index, Map<String, String> params) {
		super.init(index, params);
		
		mDistanceDetectEvent = new DistanceDetectEvent();
	}

	/**
	 * After this, a doRun that reaches dispatch would use a null event.
	 */
	@Override
	public void free() {
		mDistanceDetectEvent = null;
	}
	
	@Override
	public int doRun() {
		// Skips the GPIO read entirely when distance detection is off.
		if(!isDistanceDetectEnabled()) {
			return RESULT_IGNORE;
		}
		
		// 人体感应状态
		String sensorState = Gpio.getString("/sys/class/rk29-keypad/gpio0");
		// Gpio.getString returns null when fewer than three chars are read or on error, so such a
		// read dispatches nothing but still returns success.
		if(!TextUtils.isEmpty(sensorState) && mListeners != null) {
			if(SOMEBODY.equals(sensorState)) {
				// 有人
				mDistanceDetectEvent.setStatus(DistanceDetectEvent.DETECTED);
			} else {
				mDistanceDetectEvent.setStatus(DistanceDetectEvent.UNDETECTED);
			}
			
			// Listeners are called on this thread while it holds the listener collection's
			// monitor.
			synchronized(mListeners) {
				for(DeviceEventListener l : mListeners) {
					l.onEventDispatched(mDistanceDetectEvent);
				}
			}
		}
		
		return RESULT_SUCCESS;
	}
	
	@Override
	public boolean enableLight(boolean enable) {
		// Writes "1" or "0" to gpio1; write errors are only printed, so the result is always true.
		Gpio.setString("/sys/class/rk29-keypad/gpio1", (enable ? "1" : "0"));
		return true;
	}

	/**
	 * The index is ignored, and gpio4 and gpio5 always get the same value.
	 */
	@Override
	public boolean enableRelay(int index, boolean enable) {
		if(enable) {
			Gpio.setString("/sys/class/rk29-keypad/gpio4", "1");
			Gpio.setString("/sys/class/rk29-keypad/gpio5", "1");
		} else {
			Gpio.setString("/sys/class/rk29-keypad/gpio4", "0");
			Gpio.setString("/sys/class/rk29-keypad/gpio5", "0");
		}
		
		return true;
	}

	@Override
	public int getRelayCount() {
		return 1;
	}

	@Override
	public int getType() {
		return PERIPHERAL_TYPE_GIKTECH2;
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
