/*
 * Records whether removal of device-admin rights was asked for through the app's own broadcast,
 * using a static flag. When the system later asks to disable the admin without that flag set, it
 * launches the home activity on a new thread. In both cases it returns a warning string for the
 * system's confirmation dialog. The flag is set in onReceive before the base class dispatches the
 * intent, and cleared when the admin is enabled or disabled.
 */
package com.quanetia.android.common.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.quanetia.android.common.R;

public class AdminReceiver extends DeviceAdminReceiver {
	public static final String ACTION_REMOVE_DEVICE_ADMIN_REQUESTED = "com.quanetia.android.app.common.action.REMOVE_DEVICE_ADMIN_REQUESTED";
	/**
	 * Static because the system may create a new receiver object for each broadcast, so an
	 * instance field would lose the request between them.
	 */
	private static boolean mRemoveAdminRequested;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Checked before super.onReceive, so the flag is already set when a later disable request
		// is dispatched to onDisableRequested.
		if (ACTION_REMOVE_DEVICE_ADMIN_REQUESTED.equalsIgnoreCase(intent.getAction()))
			mRemoveAdminRequested = true;

		super.onReceive(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		mRemoveAdminRequested = false;
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		mRemoveAdminRequested = false;
	}

	@Override
	public CharSequence onDisableRequested(final Context context, Intent intent) {
		// Unrequested removal: bring the home screen back to the front
		if (!mRemoveAdminRequested) {
			// The home intent is started on a separate thread, so the method returns its message
			// without waiting for the launch.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Intent in = new Intent(Intent.ACTION_MAIN);
					in.addCategory(Intent.CATEGORY_HOME);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(in);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}).start();

			mRemoveAdminRequested = false;
		}

		// The system shows this text as the warning in the disable confirmation, whichever branch
		// ran.
		return context.getString(R.string.zkbioid_disable_admin);
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
	}
}
