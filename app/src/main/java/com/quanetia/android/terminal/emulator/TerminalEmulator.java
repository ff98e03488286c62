package com.quanetia.android.terminal.emulator;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.quanetia.android.util.ShellUtils;

/**
 * Runs shell commands for the app (package installs, activity manager calls), as root where the
 * device allows it. Calls block until the commands end: call them off the main thread.
 */
public class TerminalEmulator {

    private static final String TAG = "TerminalEmulator";

    /** Error code given to onError when the shell could not be started. */
    private static final int ERROR_SHELL_UNAVAILABLE = -1;

    private static volatile TerminalEmulator sInstance;

    private TerminalEmulator() {
    }

    public static TerminalEmulator getInstance() {
        if (sInstance == null) {
            synchronized (TerminalEmulator.class) {
                if (sInstance == null) {
                    sInstance = new TerminalEmulator();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs commands in one shell, as root when the device has root. callback may be null.
     */
    public void executeCommands(Context context, String[] commands, TermCallback callback) {
        boolean isRoot = ShellUtils.checkRootPermission();
        ShellUtils.CommandResult result = ShellUtils.execCommand(commands, isRoot);
        Log.i(TAG, "exit " + result.result + (result.errorMsg != null ? ": " + result.errorMsg : ""));
        if (callback == null) {
            return;
        }
        try {
            if (result.result == ERROR_SHELL_UNAVAILABLE) {
                callback.onError(result.result);
            } else if (result.result == 0) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } finally {
            callback.onComplete();
        }
    }

    /**
     * Installs (or replaces) the APK at apkPath with the package manager. packageName names what
     * is being installed, for the log.
     */
    public void installSilently(Context context, String apkPath, String packageName, TermCallback callback) {
        Log.i(TAG, "install " + (packageName != null ? packageName + " from " : "") + apkPath);
        executeCommands(context, new String[] { "pm install -r '" + quote(apkPath) + "'" }, callback);
    }

    public void uninstallSilently(Context context, String packageName, TermCallback callback) {
        executeCommands(context, new String[] { "pm uninstall '" + quote(packageName) + "'" }, callback);
    }

    /**
     * Restarts the device: through the root shell where there is one, else through the power
     * manager (which needs the REBOOT permission).
     */
    public void reboot(Context context) {
        if (ShellUtils.checkRootPermission()) {
            ShellUtils.execCommand("reboot", true);
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            pm.reboot(null);
        } catch (SecurityException e) {
            Log.e(TAG, "reboot not permitted", e);
        }
    }

    private static String quote(String text) {
        return text == null ? "" : text.replace("'", "'\\''");
    }
}
