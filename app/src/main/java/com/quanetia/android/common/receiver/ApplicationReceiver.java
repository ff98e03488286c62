/*
 * Handles app-control broadcasts by matching the action string without regard to case, and ignores
 * any action it does not match. It upgrades from an APK path once validateApk confirms the archive
 * has this app's package name. It also restarts the app or hands off to the home screen, starts or
 * stops the eliminator service (forwarding all extras), and plays an alarm sound. It passes a time
 * sync on in milliseconds, or reboots the device. Restart work runs on a named background thread
 * because it sleeps between steps.
 */
package com.quanetia.android.common.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quanetia.android.common.R;
import com.quanetia.android.common.base.AppTermination;
import com.quanetia.android.common.service.EliminatorService;
import com.quanetia.android.common.service.SyncTimeService;
import com.quanetia.android.common.utils.UpgradeManager;
import com.quanetia.android.terminal.emulator.TerminalEmulator;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.SoundHelper;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

public class ApplicationReceiver extends BroadcastReceiver {
	private static final String TAG = ApplicationReceiver.class.getSimpleName();

	/**
	 * Returns false when the archive cannot be parsed (getPackageArchiveInfo gives null) or its
	 * package name differs from the running app's, compared ignoring case; otherwise true.
	 */
	private boolean validateApk(Context context, String apkFilePath) {
		PackageManager pkm = context.getPackageManager();
		PackageInfo packageInfo = pkm.getPackageArchiveInfo(apkFilePath, 0);
		if (packageInfo == null)
			return false;

		ApplicationInfo ai = packageInfo.applicationInfo;
		if (!context.getPackageName().equalsIgnoreCase(ai.packageName))
			return false;

		return true;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "Action:" + action);
		if ("com.quanetia.android.core.action.UPGRADE_APP".equalsIgnoreCase(action)) {
			String apkFilePath = intent.getStringExtra("apkPath");
			Log.i(TAG, "apk path:" + apkFilePath);
			// A missing or empty path ends handling before validation, with no toast and no
			// upgrade.
			if (TextUtils.isEmpty(apkFilePath))
				return;

			// The toast and upgrade happen only for an archive that passes validateApk; a failed
			// check is silent.
			if (validateApk(context, apkFilePath)) {
				Toast.makeText(context, R.string.core_update_app_message, Toast.LENGTH_LONG).show();
				UpgradeManager.getInstance().upgradeApp(context, apkFilePath, null, false);
			}
		} else if ("com.quanetia.android.core.action.RESTART_APP".equalsIgnoreCase(action)) {
			// An absent extra counts as false, so by default the app is restarted rather than
			// handed to the home screen.
			final boolean setAsDefaultHome = intent.hasExtra("setAsDefaultHome") ? intent.getBooleanExtra("setAsDefaultHome", false) : false;
			boolean hideToast = intent.hasExtra("hideToast") ? intent.getBooleanExtra("hideToast", false) : false;

			if (!hideToast) {
				if (setAsDefaultHome)
					Toast.makeText(context, R.string.zkbioid_set_as_home_app, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(context, R.string.core_restart_app_message, Toast.LENGTH_LONG).show();
			}

			// Run off the broadcast thread because both branches sleep for one or two seconds,
			// which would otherwise hold up onReceive.
			ThreadFactory.startNewThread("RestartApp", new Runnable() {

				@Override
				public void run() {
					if (setAsDefaultHome) {
						// Asks the app to exit and waits 1000 ms before launching the home
						// activity. FLAG_ACTIVITY_NEW_TASK is required because the context here is
						// not an activity.
						context.sendBroadcast(new Intent("com.quanetia.android.app.action.EXIT_APP"));
						ThreadHelper.sleep(1000);
						Intent in = new Intent(Intent.ACTION_MAIN);
						in.addCategory(Intent.CATEGORY_HOME);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(in);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// Terminates the app, then waits 2000 ms before restarting it.
						AppTermination.complete(context, false, false);
						ThreadHelper.sleep(2000);
						AppUtils.restartApp(context);
					}
				}
			});
		} else if ("com.quanetia.android.core.action.ELIMINATE_REDUNDANT_DATA".equalsIgnoreCase(action)) {
			Intent in = new Intent(context, EliminatorService.class);
			if (intent.getExtras() != null)
				in.putExtras(intent.getExtras());
			context.startService(in);
		} else if ("com.quanetia.android.core.action.STOP_REDUNDANT_DATA_ELIMINATOR".equalsIgnoreCase(action)) {
			context.stopService(new Intent(context, EliminatorService.class));
		} else if ("com.quanetia.android.core.action.ALARM".equalsIgnoreCase(action)) {
			SoundHelper.playSound(context, R.raw.alarm_bell);
		} else if ("com.quanetia.android.core.action.SYNC_TIME".equalsIgnoreCase(action)) {
			// -1 doubles as the "missing" sentinel, so an intent without the extra, or with
			// exactly -1, is dropped.
			long timestamp = intent.getLongExtra("timestamp", -1);
			if (timestamp == -1)
				return;

			Intent in = new Intent(context, SyncTimeService.class);
			// in second
			in.putExtra("timestamp", timestamp * 1000);
			context.startService(in);
		} else if ("com.quanetia.android.core.action.REBOOT_DEVICE".equalsIgnoreCase(action)) {
			TerminalEmulator.getInstance().reboot(context);
		}
	}
}
