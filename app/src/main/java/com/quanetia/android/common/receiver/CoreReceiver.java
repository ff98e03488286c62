/*
 * Abstract receiver that maps lock, door sensor, light, distance, Wiegand, biometric-algorithm,
 * peripheral-crash, network and clock broadcasts onto abstract hooks that a subclass implements.
 * Actions are matched ignoring case, and unmatched ones are ignored. register subscribes this one
 * instance with a separate filter per action, and unregister removes all of them at once. Most
 * branches only read extras and call a hook. The connectivity branch also re-broadcasts the intent
 * and works out reachability, and the time-set branch arms the RTC alarm directly.
 */
package com.quanetia.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.quanetia.android.common.utils.RtcClock;
import com.quanetia.android.net.NetworkHelper;

public abstract class CoreReceiver extends BroadcastReceiver {
	private static final String TAG = "CoreReceiver";
	public static final String ACTION_OPEN_LOCK = "com.quanetia.android.core.action.OPEN_LOCK";
	public static final String ACTION_CLOSE_LOCK = "com.quanetia.android.core.action.CLOSE_LOCK";
	public static final String ACTION_OPEN_DOOR_SENSOR = "com.quanetia.android.core.action.OPEN_DOOR_SENSOR";
	public static final String ACTION_CLOSE_DOOR_SENSOR = "com.quanetia.android.core.action.CLOSE_DOOR_SENSOR";
	public static final String ACTION_LIGHT_ON = "com.quanetia.android.core.action.LIGHT_ON";
	public static final String ACTION_LIGHT_OFF = "com.quanetia.android.core.action.LIGHT_OFF";
	public static final String ACTION_ENABLE_DISTANCE_DETECT = "com.quanetia.android.core.action.ENABLE_DISTANCE_DETECT";
	public static final String ACTION_DISABLE_DISTANCE_DETECT = "com.quanetia.android.core.action.DISABLE_DISTANCE_DETECT";
	public static final String ACTION_WIEGAND_OUT = "com.quanetia.android.core.action.WIEGAND_OUT";
	/**
	 * Intent extra holding the card string sent with the Wiegand-out action.
	 */
	public static final String EXTRA_KEY_CARD = "extra_key_card";

	/**
	 * Each of these three actions calls its own reboot hook for a crashed fingerprint sensor, ID
	 * reader or peripheral.
	 */
	public static final String ACTION_REBOOT_FPSENSOR_WHILE_CRASHED = "com.quanetia.android.core.action.REBOOT_FPSENSOR_WHILE_CRASHED";
	public static final String ACTION_REBOOT_IDREADER_WHILE_CRASHED = "com.quanetia.android.core.action.REBOOT_IDREADER_WHILE_CRASHED";
	public static final String ACTION_REBOOT_PERIPHERAL_WHILE_CRASHED = "com.quanetia.android.core.action.REBOOT_PERIPHERAL_WHILE_CRASHED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_OPEN_LOCK.equalsIgnoreCase(action)) {
			openLock();
		} else if (ACTION_CLOSE_LOCK.equalsIgnoreCase(action)) {
			closeLock();
		} else if (ACTION_OPEN_DOOR_SENSOR.equalsIgnoreCase(action)) {
			openDoorSensor();
		} else if (ACTION_CLOSE_DOOR_SENSOR.equalsIgnoreCase(action)) {
			closeDoorSensor();
		} else if (ACTION_LIGHT_ON.equalsIgnoreCase(action)) {
			lightOn();
		} else if (ACTION_LIGHT_OFF.equalsIgnoreCase(action)) {
			lightOff();
		} else if (ACTION_ENABLE_DISTANCE_DETECT.equalsIgnoreCase(action)) {
			enableDistanceDetect();
		} else if (ACTION_DISABLE_DISTANCE_DETECT.equalsIgnoreCase(action)) {
			disableDistanceDetect();
		} else if (ACTION_WIEGAND_OUT.equalsIgnoreCase(action)) {
			String card = intent.getStringExtra(EXTRA_KEY_CARD);
			// A null or empty card is dropped without calling wiegandOut.
			if (!TextUtils.isEmpty(card))
				wiegandOut(card);
		} else if ("com.quanetia.android.biometric.recognizer.action.ALGORITHM_STATE_CHANGED".equalsIgnoreCase(action)) {
			// type 1 is face (versions 1 and 4 handled), type 2 is fingerprint; state 0 loads, state 1 stops loading
			int type = intent.getIntExtra("algorithm_type", 0);
			// A missing version defaults to 0, which matches neither 1 nor 4, so a face event
			// without a version is ignored.
			int version = intent.getIntExtra("algorithm_version", 0);
			// A missing state defaults to 1, so the intent is treated as a stop rather than a
			// load.
			int state = intent.getIntExtra("algorithm_state", 1);
			if (state == 0) {
				if (type == 1 && (version == 1 || version == 4)) {
					// Example: type 1, version 4, state 0 and license_updated true call
					// extractAndLoadFaceTemplates; the same intent without that flag calls
					// loadFaceTemplates.
					if (intent.getBooleanExtra("algorithm_license_updated", false))
						extractAndLoadFaceTemplates();
					else
						loadFaceTemplates();
				} else if (type == 2) {
					loadFingerprintTemplates();
				}
			} else if (state == 1) {
				if (type == 1 && (version == 1 || version == 4)) {
					stopLoadingFaceTemplates();
				} else if (type == 2) {
					stopLoadingFingerprintTemplates();
				}
			}
		} else if ("com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE".equalsIgnoreCase(action)) {
			// Without a type, every kind of template loading is stopped. A type of 1 with any
			// version other than 1 or 4, or an unknown type, stops nothing.
			if (intent.hasExtra("algorithm_type")) {
				int type = intent.getIntExtra("algorithm_type", 0);
				int version = intent.getIntExtra("algorithm_version", 0);
				if (type == 1 && (version == 1 || version == 4)) {
					stopLoadingFaceTemplates();
				} else if (type == 2) {
					stopLoadingFingerprintTemplates();
				}
			} else {
				stopLoadingBiometricTemplates();
			}
		} else if (Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(action) || "com.quanetia.android.biometric.recognizer.action.CHECK_ALGORITHM_STATE".equalsIgnoreCase(action)) {
			checkAlgorithmState();
		} else if ("com.quanetia.android.biometric.recognizer.action.AUTHORIZE_LICENSE_KEY".equalsIgnoreCase(action)) {
			// Type defaults to 1 and version to 0; the key is null if the intent carries no such
			// extra.
			authorizeLicenseKey(intent.getIntExtra("algorithm_type", 1),
					intent.getIntExtra("algorithm_version", 0), intent
							.getByteArrayExtra("algorithm_license_key"));
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
			// The re-broadcast is sent first and in every case, whether or not a connection is
			// then detected.
			Intent in = new Intent("com.quanetia.android.core.action.CONNECTIVITY_CHANGE");
			if (intent.getExtras() != null)
				in.putExtras(intent.getExtras());
			context.sendBroadcast(in);
			boolean connected = false;
			// From API 21 the current state is queried through NetworkHelper. Before that, the
			// device counts as connected only if EXTRA_NO_CONNECTIVITY is present and false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				connected = NetworkHelper.isConnected(context);
			} else {
				if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY))
					if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
						connected = true;
			}

			// Only a connected result calls a hook; losing the network calls nothing.
			if (connected)
				onNetworkAvailable();
		} else if (ACTION_REBOOT_FPSENSOR_WHILE_CRASHED.equalsIgnoreCase(action)) {
			rebootFpSensorWhileCrashed();
		} else if (ACTION_REBOOT_IDREADER_WHILE_CRASHED.equalsIgnoreCase(action)) {
			rebootIdReaderWhileCrashed();
		} else if (ACTION_REBOOT_PERIPHERAL_WHILE_CRASHED.equalsIgnoreCase(action)) {
			rebootPeripheralWhileCrashed();
		} else if ("com.quanetia.android.commom.action.SYNC_RTC".equalsIgnoreCase(action)) {
			syncRtc();
		} else if ("com.quanetia.android.common.action.TIME_SET".equalsIgnoreCase(action)) {
			// Handled here directly rather than through an abstract hook, so subclasses need not
			// implement anything for it.
			RtcClock.getInstance().setAlarm(context);
		}
	}

	protected abstract void checkAlgorithmState();

	protected abstract void loadFaceTemplates();

	protected abstract void loadFingerprintTemplates();

	protected abstract void extractAndLoadFaceTemplates();

	protected abstract void wiegandOut(String card);

	protected abstract void openLock();

	protected abstract void closeLock();

	protected abstract void openDoorSensor();

	protected abstract void closeDoorSensor();

	protected abstract void lightOn();

	protected abstract void lightOff();

	protected abstract void enableDistanceDetect();

	protected abstract void disableDistanceDetect();

	protected abstract void stopLoadingFaceTemplates();

	protected abstract void stopLoadingFingerprintTemplates();

	protected abstract void stopLoadingBiometricTemplates();

	protected abstract void onNetworkAvailable();

	/**
	 * Receives the algorithm type and version read from the intent, along with the raw license key
	 * bytes.
	 */
	protected abstract void authorizeLicenseKey(int actionType, int actionVersion, byte[] key);

	protected abstract void rebootFpSensorWhileCrashed();

	protected abstract void rebootIdReaderWhileCrashed();

	protected abstract void rebootPeripheralWhileCrashed();

	protected abstract void syncRtc();

	/**
	 * Uses one IntentFilter per action on the same receiver, so every action that onReceive
	 * handles must also be added here or it will never arrive.
	 */
	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(ACTION_OPEN_LOCK));
		context.registerReceiver(this, new IntentFilter(ACTION_CLOSE_LOCK));
		context.registerReceiver(this, new IntentFilter(ACTION_OPEN_DOOR_SENSOR));
		context.registerReceiver(this, new IntentFilter(ACTION_CLOSE_DOOR_SENSOR));
		context.registerReceiver(this, new IntentFilter(ACTION_LIGHT_ON));
		context.registerReceiver(this, new IntentFilter(ACTION_LIGHT_OFF));
		context.registerReceiver(this, new IntentFilter(ACTION_ENABLE_DISTANCE_DETECT));
		context.registerReceiver(this, new IntentFilter(ACTION_DISABLE_DISTANCE_DETECT));
		context.registerReceiver(this, new IntentFilter("com.quanetia.android.biometric.recognizer.action.ALGORITHM_STATE_CHANGED"));
		context.registerReceiver(this, new IntentFilter("com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE"));
		context.registerReceiver(this, new IntentFilter(ACTION_WIEGAND_OUT));
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_CHANGED));
		context.registerReceiver(this, new IntentFilter("com.quanetia.android.biometric.recognizer.action.AUTHORIZE_LICENSE_KEY"));
		context.registerReceiver(this, new IntentFilter("com.quanetia.android.biometric.recognizer.action.CHECK_ALGORITHM_STATE"));
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		context.registerReceiver(this, new IntentFilter(ACTION_REBOOT_FPSENSOR_WHILE_CRASHED));
		context.registerReceiver(this, new IntentFilter(ACTION_REBOOT_IDREADER_WHILE_CRASHED));
		context.registerReceiver(this, new IntentFilter(ACTION_REBOOT_PERIPHERAL_WHILE_CRASHED));
		context.registerReceiver(this, new IntentFilter("com.quanetia.android.commom.action.SYNC_RTC"));
		context.registerReceiver(this, new IntentFilter("com.quanetia.android.common.action.TIME_SET"));

	}

	public void unregister(Context context) {
		// Removes every registration made by register in a single call. The platform throws
		// IllegalArgumentException if this receiver is not registered on the context.
		context.unregisterReceiver(this);
	}
}
