/*
 * Base for devices whose subclasses open and close hardware. It stores the index and parameter map
 * given to init, keeps power-saving and debug flags, and owns a CrashMonitor whose callback raises
 * a crashed flag. init must run before the crash methods do anything, because the monitor is
 * created there, and free detaches the monitor and clears the params. suspend and resume park and
 * wake threads on mSuspendLock, which reboot also wakes before it closes and reopens the device.
 */
package com.quanetia.android.device;

import android.util.Log;

import com.quanetia.android.device.exception.DeviceException;

import java.util.Map;

public abstract class AbstractDevice implements DeviceInterface, CrashMonitor.OnCrashListener {
	public static final boolean CHECK_DEVICE_CRASHED = true;
	private boolean debuggable = false;
	protected int mDeviceIndex;
	protected Map<String, String> mParams;
	private boolean mIsPowerSaving = false;
	private CrashMonitor mCrashMonitor;
	private boolean mHasDeviceCrashed;
	/**
	 * A zero-length array serves only as the monitor for wait and notify; its contents never
	 * matter.
	 */
	protected final byte[] mSuspendLock = new byte[0];
	
	
	@Override
	public void init(int index, Map<String, String> params) {
		mDeviceIndex = index;
		mParams = params;
		mCrashMonitor = new CrashMonitor();
		mCrashMonitor.attach();
		mCrashMonitor.setOnCrashListener(this);
	}
	
	@Override
	public boolean reboot() throws DeviceException {
		Log.i(getClass().getSimpleName(), "reboot device");
		boolean result = false;
		try {
			// Wakes every thread parked in suspend first, so none stays blocked on a device that
			// is about to close.
			synchronized (mSuspendLock) {
				mSuspendLock.notifyAll();
			}
			try {
				// Pauses 300 ms before and after close; an interrupt only prints a trace and the
				// reboot carries on.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			close();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} finally {
			// Runs in finally, so even if close throws, power saving is turned off and open is
			// still tried; the exception from close then propagates instead of open's result.
			enablePowerSaving(false);
			result = open();
		}
		return result;
	} 
	
	@Override
	public void resume() {
		synchronized (mSuspendLock) {
			mSuspendLock.notify();
		}
	}
	
	@Override
	public void suspend() {	
		synchronized (mSuspendLock) {
			try {
				// Blocks the caller until resume or reboot notifies; resume wakes only one waiting
				// thread, reboot wakes all of them.
				mSuspendLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void free() {
		if (mParams != null) {
			mParams.clear();
			mParams = null;
		}
		if (mCrashMonitor != null) {
			mCrashMonitor.detach();
			mCrashMonitor = null;
		}
	}
	
	protected boolean isPowerSaving() {
		return mIsPowerSaving;
	}
	
	protected static boolean hasParam(String key, Map<String, String> params) {
		return params != null && key != null && params.containsKey(key);
	}

	protected static String getParamValue(String key, Map<String, String> params) {
		return params == null ? null : params.get(key);
	}

	/**
	 * Returns Integer.MIN_VALUE when the map is null, the key is missing or the value is not a
	 * number: "9600" gives 9600, while "abc" or a missing key makes parseInt throw, which is
	 * caught.
	 */
	protected static int getIntegerParamValue(String key, Map<String, String> params) {
		if (params == null) {
			return Integer.MIN_VALUE;
		}
		String val = params.get(key);
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
			e.printStackTrace();
			return Integer.MIN_VALUE;
		}
	}

	protected static String getStringParamValue(String key, Map<String, String> params) {
		if (params == null) {
			return null;
		}
		Object obj = params.get(key);
		// The instanceof test already rules out null; any value that is not a String gives null.
		return obj != null && obj instanceof String ? (String) obj : null;
	}

	@Override
	public void enablePowerSaving(boolean powerSaving) {
		mIsPowerSaving = powerSaving;
	}

	@Override
	public boolean isDebuggable() {
		return debuggable;
	}

	@Override
	public void setDebuggable(boolean debuggable) {
		this.debuggable = debuggable;
	}

	public abstract boolean isActive();
	
	public boolean hasDeviceCrashed() {
		return mHasDeviceCrashed;
	}
	
	public void setDeviceCrashed(boolean crashed) {
		if (mCrashMonitor != null) {
			// Only forwards the status to the monitor; mHasDeviceCrashed is set here only through
			// onCrashed and cleared by resetCrashMonitor.
			mCrashMonitor.setStatus(crashed ? CrashMonitor.DEVICE_UNAVAILABLE : CrashMonitor.DEVICE_AVAILABLE);
		}
	}
	
	public void resetCrashMonitor() {
		if (mCrashMonitor != null) {
			mCrashMonitor.reset();
		}
		mHasDeviceCrashed = false;
	}

	@Override
	public void onCrashed() {
		mHasDeviceCrashed = true;
	}
}
