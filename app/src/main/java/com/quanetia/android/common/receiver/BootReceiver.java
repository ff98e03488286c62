/*
 * Handles boot broadcasts, acting on only the first one in each process. It records a
 * boot-completed system property. If both the device configuration and the user setting (default
 * true) allow auto boot, it starts the navigation bar service and then the boot service.
 */
package com.quanetia.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.service.BootService;
import com.quanetia.android.common.service.NavBarService;

public final class BootReceiver extends BroadcastReceiver {
	private static final String TAG = BootReceiver.class.getName();
	/**
	 * Volatile static guard, so repeated boot broadcasts in the same process are ignored; only a
	 * new process resets it.
	 */
	private static volatile boolean mBooted = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "Boot received:" + intent.getAction());
		if (mBooted)
			return;

		// Set before the auto-boot check, so the property is recorded even when auto boot is
		// disabled.
		System.setProperty("pref_key_BootCompleted", String.valueOf(true));

		mBooted = true;

		boolean enableAutoBoot = DeviceConfig.getDefault().isAutoBootApplicationEnabled(context)
				&& SettingManager.getDefault().getProperty(context, "pref_key_auto_boot_app", true);
		if (!enableAutoBoot)
			return;

		context.startService(new Intent(context, NavBarService.class));
		context.startService(new Intent(context, BootService.class));
	}
}
