/*
 * Sets up and tears down the app's process-wide infrastructure. initialize stores the application
 * id, runs a one-time first-run step, resets the booted flag, loads the config and installs the
 * crash handler in every process. It then stops unless the current process name matches the stored
 * id. Only in that main process does it set up ARouter, fill in a missing device model and device
 * id, and start the component loader. startService starts the guard service and sends start
 * broadcasts to two other services. cleanup undoes the main-process setup and clears the stored
 * id, so later isLocalPid checks return false.
 */
package com.quanetia.android.common.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.router.IDeviceProvider;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.common.service.GuardService;
import com.quanetia.android.common.utils.BootManager;
import com.quanetia.android.common.utils.SerialnoManager;
import com.quanetia.android.gui.component.ComponentLoader;
import com.quanetia.android.gui.component.ComponentLoaderConfig;
import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.util.ProcessHelper;

public class AppInitialization {
    private static final String TAG = "ZKBioID";

    /**
     * Set by initialize and cleared by cleanup; isLocalPid compares against it, so it must be set
     * before any main-process check runs.
     */
    private static String mApplicationId;

    /**
     * Determine whether the current process is the application's main process
     *
     * @param context The application context during execution
     * @return true for the main process, otherwise false
     */
    private static boolean isLocalPid(Context context){
        String currentProcName = ProcessHelper.getCurrentProcessName(context);
        // Case-insensitive match between the running process name and the application id, so a
        // secondary process such as "<id>:remote" yields false; after cleanup the id is null and
        // equalsIgnoreCase(null) is false.
        return currentProcName.equalsIgnoreCase(mApplicationId);
    }

    /**
     * This method can detect common errors based on StrictMode settings.
     */
    private static void setStrictMode() {
        // Thread policy reports custom slow calls, disk reads and writes and network use with a
        // dialog, a log entry and a screen flash; the VM policy logs leaked SQLite or closable
        // objects and then kills the process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectCustomSlowCalls()
            .detectDiskReads()
            .detectDiskWrites()
            .detectNetwork()   // or .detectAll() for all detectable problems
            .penaltyDialog()
            .penaltyLog()
            .penaltyFlashScreen()
            .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectLeakedSqlLiteObjects()
            .detectLeakedClosableObjects()
            .penaltyLog()
            .penaltyDeath()
            .build());
    }

    private static void initDeviceModel(Context context) {
        // A model already stored in device properties wins; only when it is null or empty is the
        // router's device provider asked to work one out.
        String model = DeviceInfo.getProperty("deviceModel", null);
        if (!TextUtils.isEmpty(model)) {
            return;
        }
        IDeviceProvider deviceConfig = RouterManager.getInstance().getDeviceConfig();
        if (null != deviceConfig) {
            model = deviceConfig.evaluateDeviceModel(context);
            // A null result from the provider, or a missing provider, leaves the model unset.
            if (null != model) {
                DeviceInfo.setDeviceModel(model);
            }
        }
    }

    private static void initDeviceId(Context context) {
        // An existing id is kept as is; otherwise the hardware serial number becomes the id,
        // unless the ID reader feature is supported, in which case no id is written here.
        String deviceId = SettingManager.getDefault().getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
            return;
        }
        String serialno = SerialnoManager.getSerialno();
        SettingManager.getDefault().setDeviceId(context, serialno);
    }

    /**
     * Initiate sdk and application
     *
     * @param application Current application context
     * @param applicationId Which application id need to configure
     */
    public static void initialize(Application application, String applicationId) {

        mApplicationId = applicationId;

        // First-run flag: once it reads false the block runs and sets it to true, so the block
        // runs only on the first launch that sees the flag unset.
        boolean staleCacheClear =
            SettingManager.getDefault().hasStaleCacheClearAtFirstRunning(application);

        if (!staleCacheClear) {
            TextUtils.isEmpty(DeviceInfo.getSamId());
            SettingManager.getDefault().setHasStaleCacheClearAtFirstRunning(application, true);
        }

        // The booted state is reset to false on every start and in every process.
        BootManager.getInstance().setBooted(application, false);

        // Config is loaded before the crash handler and before the main-process check, so every
        // process has it.
        AppConfig.getDefault().load(application);

        // Installed before the main-process check, so crashes in any process go through
        // CrashHandler.
        CrashHandler.getInstance().init(application, applicationId);

        // ONLY DO THIS IN APPLICATION MAIN PROCESS
        if (!isLocalPid(application)) {
            return;
        }

        // setup ARouter
        ARouter.init(application);

        // Model before id; both write persistent settings only when a value is missing, so
        // repeated starts leave existing values alone.
        initDeviceModel(application);
        initDeviceId(application);

        ComponentLoaderConfig componentLoaderConfig =
            new ComponentLoaderConfig.Builder(application).build();
        // The component loader is started last, after routing and device identity are in place.
        ComponentLoader.getInstance().init(componentLoaderConfig);
    }

    /**
     * The guard service is started directly, while the communication and nanohttpd services are
     * asked to start through broadcast actions that their own receivers handle; no main-process
     * check is made here.
     */
    public static void startService(Context context) {
        // start guard service
        GuardService.start(context);
        // start communication service
        Intent intent1 = new Intent("com.quanetia.android.communication.action.START_SERVICE");
        context.sendBroadcast(intent1);
        // start nanohttpd service
        Intent intent2 = new Intent("com.quanetia.android.module.nanohttpd.action.START_SERVICE");
        context.sendBroadcast(intent2);
    }

    /**
     * Counterpart of the main-process part of initialize: the loader is destroyed before ARouter,
     * and the id is cleared last because isLocalPid needs it.
     */
    public static void cleanup(Context context) {
        // ONLY DO THIS IN APPLICATION MAIN PROCESS
        if (!isLocalPid(context)) {
            return;
        }
        ComponentLoader.getInstance().destroy();

        ARouter.getInstance().destroy();

        mApplicationId = null;
    }
}
