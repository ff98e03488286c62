/*
 * Adapts a device to the PeripheralDevice contract with two GPIO schemes, chosen by mGpioVersion.
 * Under V2, the default, the light is driven through gpio2 and the relay through gpio0 and gpio1,
 * by passing sysfs file paths to Gpio.setString. Under V1, init prepares GPIO "12" and the relay
 * toggles it through Gpio.setInt2, with no light control. All other features are stubs that report
 * fixed success or failure values.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;

import com.quanetia.android.device.exception.DeviceException;

import java.util.Map;

public class ID2000Peripheral extends PeripheralDevice {

	private static final String TAG = GiktechPeripheral.class.getSimpleName();
	
	/**
	 * These values select which GPIO calls init, enableLight and enableRelay make.
	 */
	private static final int GPIO_VERSION_V1 = 1;
	private static final int GPIO_VERSION_V2 = 2;


    /**
     * Defaults to V2 and is only set here, so the V2 paths are the ones taken.
     */
    private int mGpioVersion = GPIO_VERSION_V2;

	public ID2000Peripheral(Context context) {
		super(false);
	}

	@Override
	public int doRun() {
		// Reports RESULT_SUCCESS on every cycle without polling any hardware.
		return RESULT_SUCCESS;
	}

	@Override
	public long getWaitInterval() {
		return 1000L;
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
		return PERIPHERAL_TYPE_ID2000;
	}
	
	@Override
	public boolean setFPPower(boolean mode) {
		return false;
	}
	
	@Override
	public void init(int index, Map<String, String> properties) {
		// The base initialisation runs before any GPIO setup.
		super.init(index, properties);
		// Only V1 needs GPIO 12 prepared before use, because V2 writes to sysfs files by path with
		// no setup step.
		if (mGpioVersion == GPIO_VERSION_V1) {
			Gpio.init("12"); // GPIO 12
		}
	}

	@Override
	public boolean setLightBrightness(int brightness) {
		return true;
	}

	@Override
	public boolean enableLight(boolean on) {
		// Under V1 a light request does nothing but still returns true.
		if (mGpioVersion == GPIO_VERSION_V2) {
			Gpio.setString("/sys/class/rk29-keypad/gpio2", on ? "1" : "0");
		}
		
		return true;
	}

	@Override
	public boolean enableRelay(int index, boolean on) {
		// The index is ignored in both schemes: V1 sets the one GPIO 12 line to 1 or 0, and V2
		// sets gpio0 and gpio1 together.
		if (mGpioVersion == GPIO_VERSION_V1) {
			if (on) {
				Gpio.setInt2("12", 1);
			} else {
				Gpio.setInt2("12", 0);
			}
		} else {
			if (on) {
				Gpio.setString("/sys/class/rk29-keypad/gpio0", "1");
				Gpio.setString("/sys/class/rk29-keypad/gpio1", "1");
			} else {
				Gpio.setString("/sys/class/rk29-keypad/gpio0", "0");
				Gpio.setString("/sys/class/rk29-keypad/gpio1", "0");
			}
		}
		// Returns true whatever the GPIO writes did.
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
		// Gives null rather than an array, matching isRtcSupported returning false.
		return null;
	}

	@Override
	public boolean openWatchdog() {
		return false;
	}

	@Override
	public boolean closeWatchdog() {
		// Closing and feeding the watchdog claim success, while openWatchdog reports false.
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
