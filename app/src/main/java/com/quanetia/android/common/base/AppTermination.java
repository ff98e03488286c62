/*
 * Shuts the app down in a fixed order. complete waits for the camera, fingerprint sensor and ID
 * reader to go idle, closes them, stops or signals the background services, restores the
 * navigation bar, broadcasts an exit action and, on a normal full restart on some devices, hands
 * the home key to another launcher. It stores the exitOnCrash flag in a system property, which
 * isExitOnCrash reads once and resets. CrashHandler calls complete with fullRestart false and
 * exitOnCrash true.
 */
package com.quanetia.android.common.base;

import android.content.Context;
import android.content.Intent;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.common.service.GuardService;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.common.utils.UpgradeManager;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.ThreadHelper;

public class AppTermination {
    private AppTermination() {
    }

    public static void complete(Context context, boolean fullRestart, boolean exitOnCrash) {
        try
        {
            // Stored as a process-wide system property so isExitOnCrash can read it later in the
            // same process.
            System.setProperty("exitAppOnCrash", String.valueOf(exitOnCrash));

            // wait for the biometric devices to become idle
            int times = 20;
            // Polls every 250 ms while any device is busy; times is tested at 20 down to 0, so
            // there are at most 21 waits (about 5.25 s) before the devices are closed anyway.
            // Because of the short-circuit, the counter drops only while a device is active.
            while ((BiometricDeviceLoader.getLoader().isCameraActive()
                || BiometricDeviceLoader.getLoader().isFingerprintSensorActive()
                || BiometricDeviceLoader.getLoader().isIdReaderActive())
                && times-- >= 0) {
                ThreadHelper.sleep(250);
            }

            // A fixed 300 ms pause follows even when no device was busy.
            ThreadHelper.sleep(300);

            BiometricDeviceLoader.getLoader().closeCamera(context);
            BiometricDeviceLoader.getLoader().closeFingerprintSensor(context);
            BiometricDeviceLoader.getLoader().closeIdReader(context);
            RedundantDataEliminator.terminate(context);
            // stop background service.
            if (fullRestart) {
                context.stopService(new Intent(context, GuardService.class));
            }
            context.stopService(new Intent(context, CoreService.class));

            // The nanohttpd service is not stopped but started with extra_key_eventType 2, a value
            // the service itself acts on.
            Intent Intetnt = new Intent();
            Intetnt.setClassName(context, "com.quanetia.android.module.nanohttpd.NanoHttpdService");
            Intetnt.putExtra("extra_key_eventType", 2);
            context.startService(Intetnt);

            Intent communication = new Intent();
            communication.setClassName(context,
                "com.quanetia.android.module.communication.CommunicationService");
            context.stopService(communication);

            // restore the navigation bar
            if (SettingManager.getDefault().isFullScreenEnabled(context)) {
                SystemUiManager.enableNavBar(context);
                if (!SystemUiManager.isNaviPluginInstalled(context)) {
                    if (DeviceType.isId700() || DeviceType.isId800() ||
                        DeviceType.isId820() || DeviceType.isId830() ||
                        DeviceType.isGiktech()) {
                        ThreadHelper.sleep(2000);
                    }
                }
            }

            // notify listenings exit application.
            context.sendBroadcast(new Intent("com.quanetia.android.app.action.EXIT_APP"));
            // hand the home key back to another launcher
            if (fullRestart && !exitOnCrash && DeviceType.isGiktech() && AppUtils.isHomeDefault(context)) {
                if (!AppUtils.isSystemUID() &&
                    !UpgradeManager.getInstance().isShellCommandInstalled(context)) {
                    UpgradeManager.getInstance().installShellCommandSynchronously(context);
                }

                AppUtils.disableComponent(context,
                    "com.quanetia.android.app.bioid.activity.HomeActivity");
                AppUtils.setDefaultHomeKey(context, AppUtils.getFirstCandidateHomeKey(context), false);
            }
            Runtime.getRuntime().gc();
            System.runFinalization();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isExitOnCrash() {
        final String key = "exitAppOnCrash";
        String exitOnCrashText = System.getProperty(key);
        // Resets the property to false, so the flag is consumed: a second call returns false. Only
        // the text "true" (any case) yields true; a missing property yields false.
        System.setProperty(key, String.valueOf(false));
        return exitOnCrashText != null
            && exitOnCrashText.equalsIgnoreCase(String.valueOf(true));
    }
}
