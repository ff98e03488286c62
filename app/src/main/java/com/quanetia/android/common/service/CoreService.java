/*
 * Keeps the terminal's biometric hardware and recognition engines running as a foreground service.
 * It opens and closes the ID reader, fingerprint sensor, card reader, printer, barcode scanner and
 * peripheral board, sets up, licenses and tears down the face and fingerprint algorithms, and
 * drives the lock, door sensor, light, Wiegand output, RTC and speech. Most device work is queued
 * as numbered messages to one background handler thread, so it runs one message at a time off the
 * main thread. A broadcast receiver subclass forwards incoming actions to these methods or to that
 * queue. onCreate starts the thread before queuing work, and onDestroy stops it before destroying
 * algorithms and closing hardware.
 */
package com.quanetia.android.common.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.intentfilter.androidpermissions.PermissionManager;
import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.biometric.recognizer.RecognizerConstants;
import com.quanetia.android.common.R;
import com.quanetia.android.common.base.ZKBioIdService;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.receiver.CoreReceiver;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.common.utils.RtcClock;
import com.quanetia.android.common.utils.ScheduledPowerOnOffManager;
import com.quanetia.android.common.utils.SleepManager;
import com.quanetia.android.common.utils.TtsRecognizer;
import com.quanetia.android.common.utils.UpgradeManager;
import com.quanetia.android.db.DatabaseUtils;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.device.idreader.IdReaderManager;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.terminal.emulator.TerminalEmulator;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.KeyguardHelper;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

/**
 * 核心服务
 */

public class CoreService extends ZKBioIdService implements ICoreService {
    private final static String LOG_TAG = CoreService.class.getSimpleName();

    private final static String REMOVAL_PACKAGE = "";

    /**
     * Message codes for mAsyncHandler, each handled in the switch built by startCoreHandler.
     * Several callers test hasMessages for a code before sending, so a burst of identical requests
     * collapses into one pending message.
     */
    private final static int EVENT_OPEN_IDREADER = 1;           // 打开身份证模块
    private final static int EVENT_CLOSE_IDREADER = 2;          // 关闭身份证模块
    private final static int EVENT_OPEN_FP_SENSOR = 3;          // 打开指纹模块
    private final static int EVENT_CLOSE_FP_SENSOR = 4;         // 关闭指纹模块
    private final static int EVENT_OPEN_PERIPHERAL = 5;         // 打开外围设备
    private final static int EVENT_OPEN_CARD_DEVICE = 6;        // 打开门禁卡模块
    private final static int EVENT_CLOSE_CARD_DEVICE = 7;       // 关闭门禁卡模块
    private final static int EVENT_INIT_ALGORITHM = 8;          // 初始化算法库
    private final static int EVENT_CHECK_FACE_ALGORITHM = 9;    // 检查算法有效期
    private final static int EVENT_OPEN_PRINTER = 10;           // 打开打印机模块
    private final static int EVENT_CLOSE_PRINTER = 11;          // 关闭打印机模块
    private final static int EVENT_OPEN_BARCODE_SCANNER = 12;   // 打开二维码模块
    private final static int EVENT_CLOSE_BARCODE_SCANNER = 13;  // 关闭二维码模块
    private final static int EVENT_INITIALIZE_DB = 14;          // 初始化数据库
    private final static int EVENT_REPOWER_FPSENSOR = 15;       // 复位指纹模块供电
    private final static int EVENT_REPOWER_IDREADER = 16;       // 复位身份证模块供电
    private final static int EVENT_REPOWER_PERIPHERAL = 17;     // 复位外围设备供电
    private final static int EVENT_SYNC_RTC = 18;               // 同步RTC时间
    private final static int EVENT_CHECK_DEVICE_AUTHORIZATION = 19; // 检测终端是否授权

    /**
     * Read and written only in LocalReceiver.onReceive, which LocalBroadcastManager runs on the
     * main thread. It is set before the support check, so every broadcast after the first is
     * ignored, even when isFinger10Supported returned false.
     */
    private boolean mInitializeFingerprintAlgorithmOneShot = false;     // 是否已经初始化过指纹算法
    /**
     * Becomes true once the face engine failure dialog has been requested. Both callers of
     * showInitializeFaceAlgorithmFailureMsg test it first, so later failures in this service
     * instance do not raise another dialog.
     */
    private AtomicBoolean mInitializeFaceAlgorithmOneShot = new AtomicBoolean(false);
    /**
     * A single permit shared by initFaceAlgorithm and destroyFaceAlgorithm. Engine setup and
     * teardown therefore never overlap, whether they run on the handler thread, the delayed init
     * executor or a binder caller.
     */
    private Semaphore mAlgorithmLock = new Semaphore(1);

    private HandlerThread mAsyncHandlerThread;
    /**
     * Bound to mAsyncHandlerThread's looper. It is null before startCoreHandler and after
     * stopCoreHandler, which is why every sender checks it for null.
     */
    private Handler mAsyncHandler;
    /**
     * Set true just before an algorithm init pass starts and set false by destroyAlgorithm.
     * checkAlgorithmState ignores expiry checks while it is false.
     */
    private AtomicBoolean mHasAlgorithmInitialized = new AtomicBoolean(false);
    /**
     * Futures of the two one-shot background jobs, kept so onDestroy can interrupt them if they
     * are still running.
     */
    private Future<?> mInitAlgorithmTask = null;
    private Future<?> mCheckDeviceAuthorizationTask = null;

    /**
     * The only message mUiHandler handles. It is sent 60 s after a failure dialog is requested and
     * removed if the dialog is dismissed earlier.
     */
    private static final int EVENT_DISMISS_DIALOG = 2439;
    private ZKAlertDialog mAlertDialog;
    /**
     * Created in a field initializer with no looper argument, so it binds to the thread that
     * constructs the service, the main thread, where the dialog is created and dismissed.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DISMISS_DIALOG:
                    // The dialog may never have been created or may already be closed, so it is
                    // dismissed only while it is showing.
                    if (mAlertDialog != null && mAlertDialog.isShown()) {
                        mAlertDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Promotes the service to foreground with an ongoing notification whose tap brings the app's
     * launcher activity forward. SINGLE_TOP together with CLEAR_TOP reuses an existing instance of
     * that activity and drops any activities above it, instead of stacking a new copy.
     */
    private void setForeground() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent popupIntent = AppUtils.createLauncherActivityIntent(this, this.getPackageName());
        popupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses request code 0 and no flags, so a later call with an equal intent gets the same
        // PendingIntent back.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, popupIntent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.core_notify_core_service);
        builder.setTicker(getString(R.string.core_notify_core_service_ticker));
        builder.setContentTitle(getString(R.string.core_notify_core_service_title));
        builder.setContentText(getString(R.string.core_notify_core_service_content));
        // startForeground rejects an id of 0, so a fixed nonzero id is passed.
        // stopForeground(true) in onDestroy removes this notification.
        startForeground(123456, builder.build());
    }

    private CoreReceiver mCoreReceiver = null;
    private LocalReceiver mLocalReceiver = null;
    /**
     * Counts network-available callbacks to throttle automatic time sync; see onNetworkAvailable.
     */
    private AtomicLong mAutoTimeCounter = new AtomicLong();
    // 核心广播接收器
    private void registerCoreReceiver() {
        // Does nothing while a receiver is already registered, so repeated calls register only
        // once.
        if(mCoreReceiver != null) return;
        // Anonymous subclass that turns each receiver callback into one of three things: a direct
        // call on this service, a template loader call, or a deduplicated message on
        // mAsyncHandler.
        mCoreReceiver = new CoreReceiver() {
            @Override
            protected void openLock() {
                CoreService.this.openLock();
            }

            @Override
            protected void closeLock() {
                CoreService.this.closeLock();
            }

            @Override
            protected void openDoorSensor() {
                CoreService.this.openDoorSensor();
            }

            @Override
            protected void closeDoorSensor() {
                CoreService.this.closeDoorSensor();
            }

            @Override
            protected void lightOn() {
                CoreService.this.lightOn();
            }

            @Override
            protected void lightOff() {
                CoreService.this.lightOff();
            }

            @Override
            protected void enableDistanceDetect() {
                CoreService.this.enableDistanceDetect();
            }

            @Override
            protected void disableDistanceDetect() {
                CoreService.this.disableDistanceDetect();
            }

            @Override
            protected void loadFaceTemplates() {
                BiometricTemplateLoader.getDefault().loadFaceTemplates(CoreService.this);
            }

            @Override
            protected void extractAndLoadFaceTemplates() {
                BiometricTemplateLoader.getDefault().extractAndLoadFaceTemplates(CoreService.this);
            }

            @Override
            protected void loadFingerprintTemplates() {
                BiometricTemplateLoader.getDefault().loadFingerprintTemplates(CoreService.this);
            }

            @Override
            protected void stopLoadingFaceTemplates() {
                // Face loading is cancelled with 1 and fingerprint loading with 2. These are the
                // same type codes this class passes to dispatchAlgorithmStateChanged for face and
                // fingerprint.
                BiometricTemplateLoader.getDefault().cancel(1);
            }

            @Override
            protected void stopLoadingFingerprintTemplates() {
                BiometricTemplateLoader.getDefault().cancel(2);
            }

            @Override
            protected void stopLoadingBiometricTemplates() {
                BiometricTemplateLoader.getDefault().cancelAll();
            }

            @Override
            protected void wiegandOut(String data) {
                BiometricDeviceLoader.getLoader().wiegandOut(data);
            }

            @Override
            protected void checkAlgorithmState() {
                // Expiry checks apply only to the engine FaceEngineFactory reports as LiveFace56,
                // and only after an init pass has started. Before that there is no engine state to
                // re-check.
                if(!FaceEngineFactory.isLiveFace56()) {
                    return;
                }

                if(!mHasAlgorithmInitialized.get()) {
                    return;
                }

                // Skipped when a check is already queued, so repeated broadcasts lead to a single
                // handler run.
                if(mAsyncHandler != null && !mAsyncHandler.hasMessages(EVENT_CHECK_FACE_ALGORITHM)) {
                    mAsyncHandler.sendEmptyMessage(EVENT_CHECK_FACE_ALGORITHM);
                }
            }

            @Override
            protected void authorizeLicenseKey(int algorithmType, int algorithmVersion, byte[] licFileBytes) {
                // 1: 人脸算法
                if(algorithmType == 1) {
                    // Only type 1, the face algorithm, is acted on; any other type is ignored. The
                    // bytes go to authorizeFaceAlgorithm synchronously inside this callback,
                    // including its 300 ms pause.
                    CoreService.this.authorizeFaceAlgorithm(algorithmVersion ,licFileBytes);
                }
            }

            @Override
            protected void onNetworkAvailable() {
                // Starts automatic time sync on the 1st, 11th, 21st and later such network
                // callbacks. Flag values 1 and 11 trigger it, while 2 through 10 do not.
                long flag = mAutoTimeCounter.incrementAndGet();
                if(flag % 10 == 1) {
                    RtcClock.getInstance().startAutoTime(CoreService.this);
                }

                // incrementAndGet wraps to Long.MIN_VALUE after Long.MAX_VALUE. Resetting to 0
                // restores the cycle, because in Java a negative flag % 10 is never 1.
                if(flag < 0) {
                    mAutoTimeCounter.set(0L);
                }
            }

            @Override
            protected void rebootFpSensorWhileCrashed() {
                // A power cycle blocks the handler thread for seconds. A crash report that arrives
                // while one is already queued is dropped rather than queuing a second cycle.
                if(mAsyncHandler != null && !mAsyncHandler.hasMessages(EVENT_REPOWER_FPSENSOR)) {
                    mAsyncHandler.sendEmptyMessage(EVENT_REPOWER_FPSENSOR);
                }
            }

            @Override
            protected void rebootIdReaderWhileCrashed() {
                if(mAsyncHandler != null && !mAsyncHandler.hasMessages(EVENT_REPOWER_IDREADER)) {
                    mAsyncHandler.sendEmptyMessage(EVENT_REPOWER_IDREADER);
                }
            }

            @Override
            protected void rebootPeripheralWhileCrashed() {
                if(mAsyncHandler != null && !mAsyncHandler.hasMessages(EVENT_REPOWER_PERIPHERAL)) {
                    mAsyncHandler.sendEmptyMessage(EVENT_REPOWER_PERIPHERAL);
                }
            }

            @Override
            protected void syncRtc() {
                if(mAsyncHandler != null && !mAsyncHandler.hasMessages(EVENT_SYNC_RTC)) {
                    // Delayed by 1.5 s and skipped while one is pending, so a burst of sync
                    // requests within that window results in a single setRtc call.
                    mAsyncHandler.sendEmptyMessageDelayed(EVENT_SYNC_RTC, 1500L);
                }
            }
        };
        mCoreReceiver.register(this);
    }

    /**
     * Does nothing when no receiver is registered. Clearing the field lets registerCoreReceiver
     * register again later.
     */
    private void unregisterCoreReceiver() {
        if(mCoreReceiver == null) return;
        mCoreReceiver.unregister(this);
        mCoreReceiver = null;
    }

    /**
     * Listens on the in-process local broadcast bus for the fingerprint-sensor-opened action. It
     * starts fingerprint algorithm setup the first time that action arrives.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quanetia.android.app.bioid.action.FINGERPRINT_SENSOER_OPENED".equalsIgnoreCase(action)) {
                // 初始化指纹算法
                if (mInitializeFingerprintAlgorithmOneShot) return;
                mInitializeFingerprintAlgorithmOneShot = true;
                // Only sensors for which isFinger10Supported is true get the algorithm. For sensor
                // type 0, the R20M recognizer version is set before initFingerprintAlgorithm is
                // called.
                if (FingerprintSensorManager.getInstance().isFinger10Supported()) {
                    if (FingerprintSensorManager.getInstance().getType() == 0) {
                        FingerprintRecognizer.setFinger12Version(FingerprintRecognizer.Finger12Version.R20M);
                    }
                    // Runs on the main thread, where onReceive is delivered. It can block there
                    // for up to two init attempts plus a 300 ms pause.
                    initFingerprintAlgorithm();
                }
            }
        }
    }

    /**
     * Does nothing if already registered, and filters for the single fingerprint-sensor-opened
     * action.
     */
    private void registerLocalReceiver() {
        if(mLocalReceiver != null) return;
        mLocalReceiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter("com.quanetia.android.app.bioid.action.FINGERPRINT_SENSOER_OPENED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver,filter);
    }

    private void unregisterLocalReceiver() {
        if(mLocalReceiver == null) return;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        mLocalReceiver = null;
    }

    /**
     * Runs face algorithm setup on a fresh single-thread executor after a 2 s delay. Calling
     * shutdown right after submit lets the thread end once the task finishes, while the Future
     * stays cancellable.
     */
    private void initFaceAlgorithmAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("InitAlgorithm", 10));
        mInitAlgorithmTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadHelper.sleep(2000L);

                // Set before initAlgorithm, so checkAlgorithmState can queue expiry checks even
                // while setup is still in progress.
                mHasAlgorithmInitialized.set(true);
                initAlgorithm();
            }
        });
        executor.shutdown();
    }

    /**
     * cancel(true) interrupts the worker if it has not finished. The reference is dropped either
     * way, so a later call finds null.
     */
    private void cancelAlgorithmInitialization() {
        if (mInitAlgorithmTask != null) {
            if (!mInitAlgorithmTask.isDone()) {
                mInitAlgorithmTask.cancel(true);
            }
            mInitAlgorithmTask = null;
        }
    }

    /**
     * Waits 8 s on its own thread. Then, if the service is still running, it queues one device
     * authorization check; the handler thread runs GrantedDeviceSerialNo.checkGranted with the
     * stored device id.
     */
    private void initDeviceAuthorizationTask() {
        ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("DeviceAuthorization", 1));
        mCheckDeviceAuthorizationTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadHelper.sleep(8000L);

                // The 8 s wait can outlast the service, so its state is checked again before
                // posting. mAsyncHandler may also be null by this point.
                if(!isServiceRunning()) {
                    return;
                }

                if(mAsyncHandler != null && !mAsyncHandler.hasMessages(EVENT_CHECK_DEVICE_AUTHORIZATION)) {
                    mAsyncHandler.sendEmptyMessage(EVENT_CHECK_DEVICE_AUTHORIZATION);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Removes a check that is already queued and interrupts a task that is still waiting to post
     * one.
     */
    private void cancelDeviceAuthorizationTask() {
        if(mAsyncHandler != null) {
            mAsyncHandler.removeMessages(EVENT_CHECK_DEVICE_AUTHORIZATION);
        }

        if(mCheckDeviceAuthorizationTask != null) {
            if(!mCheckDeviceAuthorizationTask.isDone()) {
                mCheckDeviceAuthorizationTask.cancel(true);
            }
            mCheckDeviceAuthorizationTask = null;
        }
    }

    /**
     * Schedules a wake-up broadcast 5 s after the face license's expire time, so engine state can
     * be re-checked once the license lapses. A negative expire time returns at once, and an expire
     * time of 0 or already past sets no alarm. Example: a license expiring at time T, checked
     * before T, schedules the alarm for T + 5000 ms.
     */
    private void setFaceAlgorithmExpireAlarmIfNeeded(int faceAlgorithmVersion) {
        long expireTime = FaceAnalyzer.getInstance().getExpireTime();
        if (expireTime < 0L) {
            return;
        }

        if(expireTime > 0L && System.currentTimeMillis() < expireTime) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.quanetia.android.biometric.recognizer.action.CHECK_ALGORITHM_STATE");
            // The algorithm version serves as the request code, so each version keeps its own
            // alarm. FLAG_UPDATE_CURRENT makes a repeat call replace that version's earlier alarm
            // instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, faceAlgorithmVersion, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Before API 19, set is already exact. From API 19 on, set may be batched, so setExact
            // keeps the re-check at the intended time.
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, expireTime + 5000L, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, expireTime + 5000L, pendingIntent);
            }
        }
    }

    /**
     * Rebuilds a PendingIntent equal to the one setFaceAlgorithmExpireAlarmIfNeeded used: same
     * action, with the version as request code. This lets AlarmManager match the alarm and cancel
     * it.
     */
    private void cancelFaceAlgorithmExpireAlarm(int faceAlgorithmVersion) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.quanetia.android.biometric.recognizer.action.CHECK_ALGORITHM_STATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, faceAlgorithmVersion, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Builds the failure text, shows it as a dialog in its own window from the service, and
     * auto-dismisses it after 60 s. Version 0 lists every enabled engine that is not initialized,
     * joined by the separator string. Versions 1, 2 and 4 name one engine each, and any other
     * version leaves the list empty.
     */
    private void showInitializeFaceAlgorithmFailureMsg(int faceAlgorithmVersion) {
        // Marked before the dialog is posted, so callers that test this flag do not request a
        // second dialog.
        mInitializeFaceAlgorithmOneShot.set(true);

        StringBuilder sb = new StringBuilder();
        if (faceAlgorithmVersion == 0) {
            // Example: with LiveFace56 and LiveFace50 both enabled and both uninitialized, the
            // list reads: the 5.6 name, the separator, then the 5.0 name.
            if (FaceEngineFactory.isLiveFace56() && !FaceAnalyzer.getInstance().isInitialized()) {
                sb.append(getString(R.string.face_algorithm_5_6));
            }

            if (FaceEngineFactory.isLiveFace33() && !FaceAnalyzer.getInstance().isInitialized()) {
                if (sb.length() > 0) sb.append(getString(R.string.face_algorithm_separator));
                sb.append(getString(R.string.face_algorithm_3_3));
            }

            if (FaceEngineFactory.isLiveFace50() && !IdVerifier.getInstance().isInitialized()) {
                if (sb.length() > 0) sb.append(getString(R.string.face_algorithm_separator));
                sb.append(getString(R.string.face_algorithm_5_0));
            }
        } else if(faceAlgorithmVersion == 1) {
            sb.append(getString(R.string.face_algorithm_3_3));
        } else if(faceAlgorithmVersion == 2) {
            sb.append(getString(R.string.face_algorithm_5_0));
        } else if(faceAlgorithmVersion == 4) {
            sb.append(getString(R.string.face_algorithm_5_6));
        }

        final String message = getString(R.string.error_message_init_face_engine_failed, sb.toString());
        // This method is reached from background threads such as the handler thread. Dialog
        // creation is therefore posted to the main-thread mUiHandler.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlertDialog = new ZKAlertDialog(CoreService.this).Builder()
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .setCancelable(false)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Other components learn of the dismissal through this broadcast.
                                // The pending auto-dismiss is also removed, so it cannot close a
                                // later dialog.
                                sendBroadcast(new Intent("com.quanetia.android.app.action.DIALOG_DISMISSED"));
                                mUiHandler.removeMessages(EVENT_DISMISS_DIALOG);
                            }
                        });
                // API 23 and above use the toast window type, and older releases use the system
                // alert type. Either one gives the dialog its own window outside any activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mAlertDialog.setWindownType(WindowManager.LayoutParams.TYPE_TOAST);
                } else {
                    mAlertDialog.setWindownType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                mAlertDialog.show();
            }
        });
        // Sent from the caller's thread right after the post, so the 60 s dismissal is scheduled
        // even before the dialog appears. A successful version 4 init in initFaceAlgorithm
        // replaces it with an immediate dismiss.
        mUiHandler.sendEmptyMessageDelayed(EVENT_DISMISS_DIALOG, 60 * 1000L);
    }

    /**
     * Turns WiFi on for device types matched by isId5xx, isId86x or isUnknown. It returns true
     * only when it switched WiFi on itself, which tells the caller to switch it back off
     * afterwards. It returns false when WiFi was already on or is not needed.
     */
    private boolean openWifiIfNeeded() {
        boolean needWiFi = DeviceType.isId5xx(DeviceConfig.getDefault().getDeviceType(this)) || DeviceType.isUnknown() || DeviceType.isId86x(DeviceConfig.getDefault().getDeviceType(this));
        boolean isWiFiOpen = false;
        if (needWiFi) {
            isWiFiOpen = NetworkHelper.isWifiEnabled(this);
        }

        if (needWiFi && !isWiFiOpen) {
            NetworkHelper.toggleWiFiSync(this, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the background looper thread and the handler that runs every EVENT_ message in
     * arrival order. It must run before anything posts to mAsyncHandler, and onCreate queues its
     * first messages right after calling it.
     */
    private void startCoreHandler() {
        mAsyncHandlerThread = new HandlerThread("CoreServiceHandlerThread");
        mAsyncHandlerThread.start();
        mAsyncHandler = new Handler(mAsyncHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EVENT_OPEN_IDREADER:
                        try {
                            openIdReader();
                        } catch (DeviceException de){
                            de.printStackTrace();
                            // Open failures are not rethrown. They are posted to EventBus as an
                            // ErrorEvent with code 1 for the ID reader, or 2 for the fingerprint
                            // sensor below, and only when some subscriber exists.
                            ErrorEvent event = new ErrorEvent(1,de.getMessage());
                            if (EventBus.getDefault().hasSubscriberForEvent(ErrorEvent.class)) {
                                EventBus.getDefault().post(event);
                            }
                        }
                        break;
                    case EVENT_CLOSE_IDREADER:
                        closeIdReader();
                        break;
                    case EVENT_OPEN_FP_SENSOR:
                        try {
                            BiometricDeviceLoader.getLoader().openFingerprintSensorSync(CoreService.this);
                        } catch (DeviceException de){
                            de.printStackTrace();
                            ErrorEvent event = new ErrorEvent(2,de.getMessage());
                            if (EventBus.getDefault().hasSubscriberForEvent(ErrorEvent.class)) {
                                EventBus.getDefault().post(event);
                            }
                        }
                        break;
                    case EVENT_CLOSE_FP_SENSOR:
                        BiometricDeviceLoader.getLoader().closeFingerprintSensor(CoreService.this);
                        break;
                    // The exception is only logged, so power scheduling and the RTC alarm are set
                    // after the open attempt whether it succeeded or failed.
                    case EVENT_OPEN_PERIPHERAL:
                        try {
                            openPeripheralDevice();
                        } catch (DeviceException de){
                            Log.e(LOG_TAG, de.getMessage());
                        }

                        ScheduledPowerOnOffManager.set(CoreService.this, false);
                        if(PeripheralManager.getInstance().isRtcSupported()) {
                            RtcClock.getInstance().setAlarm(CoreService.this);
                        }
                        break;
                    case EVENT_OPEN_CARD_DEVICE:
                        BiometricDeviceLoader.getLoader().enableCardRead(CoreService.this, true);
                        break;
                    case EVENT_CLOSE_CARD_DEVICE:
                        BiometricDeviceLoader.getLoader().enableCardRead(CoreService.this, false);
                        break;
                    case EVENT_INIT_ALGORITHM:
                        // Also set here, so checkAlgorithmState sees an init in progress.
                        mHasAlgorithmInitialized.set(true);
                        // On LiveFace56 devices that have RTC support, have no encrypted chip and
                        // run under a non-system uid, setup waits 800 ms first. Every other
                        // configuration starts at once.
                        if(FaceEngineFactory.isLiveFace56()
                                && PeripheralManager.getInstance().isRtcSupported()
                                && !FaceAnalyzer.getInstance().isEncryptedChipSupported()
                                && Process.myUid() != Process.SYSTEM_UID) {
                            ThreadHelper.sleep(800L);
                        }

                        initAlgorithm();
                        break;
                    case EVENT_CHECK_FACE_ALGORITHM:
                        // Re-checks the face license against the clock. A negative expire time
                        // does nothing; return here just leaves handleMessage. A future expire
                        // time re-initializes each enabled engine, with dialog notification, when
                        // the face engine is stopped, and a failure dialog follows if needed. An
                        // expire time of 0 or already past destroys the engines if FaceAnalyzer is
                        // running. Example: expiry one hour ahead with the engine stopped leads to
                        // re-init.
                        long expireTime = FaceAnalyzer.getInstance().getExpireTime();
                        if (expireTime < 0L) {
                            return;
                        }

                        if(expireTime > 0L && expireTime > System.currentTimeMillis()) {
                            // A running FaceAnalyzer is left alone, so a repeated check does not
                            // initialize it again.
                            if(FaceAnalyzer.getInstance().isInitialized()) return;
                            if(FaceEngineFactory.isLiveFace56()) {
                                initFaceAlgorithm(4, true);
                            }

                            if(FaceEngineFactory.isLiveFace33()) {
                                initFaceAlgorithm(1, true);
                            }

                            if(FaceEngineFactory.isLiveFace50()) {
                                initFaceAlgorithm(2, true);
                            }

                            if (!mInitializeFaceAlgorithmOneShot.get()
                                    && (!FaceAnalyzer.getInstance().isInitialized() || !IdVerifier.getInstance().isInitialized())) {
                                showInitializeFaceAlgorithmFailureMsg(0);
                            }
                        } else {
                            // Teardown happens only when FaceAnalyzer reports initialized, because
                            // the test reads FaceAnalyzer alone even for IdVerifier.
                            if (FaceAnalyzer.getInstance().isInitialized()) {
                                if(FaceEngineFactory.isLiveFace56()) {
                                    destroyFaceAlgorithm(4);
                                }

                                if(FaceEngineFactory.isLiveFace33()) {
                                    destroyFaceAlgorithm(1);
                                }

                                if(FaceEngineFactory.isLiveFace50()) {
                                    destroyFaceAlgorithm(2);
                                }
                            }
                        }
                        break;
                    case EVENT_OPEN_PRINTER:
                        BiometricDeviceLoader.getLoader().openPrinter(CoreService.this);
                        break;
                    case EVENT_CLOSE_PRINTER:
                        BiometricDeviceLoader.getLoader().closePrinter(CoreService.this);
                        break;
                    case EVENT_OPEN_BARCODE_SCANNER:
                        BiometricDeviceLoader.getLoader().openBarcodeScanner(CoreService.this);
                        break;
                    case EVENT_CLOSE_BARCODE_SCANNER:
                        BiometricDeviceLoader.getLoader().closeBarcodeScanner(CoreService.this);
                        break;
                    case EVENT_INITIALIZE_DB:
                        DatabaseUtils.initializeDatabase(CoreService.this);
                        break;
                    case EVENT_REPOWER_FPSENSOR:
                        resetFingerprintSensorPower();
                        break;
                    case EVENT_REPOWER_IDREADER:
                        resetIdReaderPower();
                        break;
                    case EVENT_REPOWER_PERIPHERAL:
                        resetPeripheralPower();
                        break;
                    case EVENT_SYNC_RTC:
                        syncRtc();
                        break;
                    case EVENT_CHECK_DEVICE_AUTHORIZATION:
                        // Runs on the handler thread, so the authorization check does not block
                        // the main thread.
                        GrantedDeviceSerialNo.checkGranted(CoreService.this, SettingManager.getDefault().getDeviceId(CoreService.this));
                        break;
                }
            }
        };
    }

    /**
     * Stops the background thread. quit on the looper discards queued messages, then quitSafely
     * and a join of up to 2 s wait for a message that is already running. If the thread is still
     * alive after that, an error is logged and the reference is dropped anyway.
     */
    private void stopCoreHandler() {
        if(mAsyncHandler != null) {
            mAsyncHandler.getLooper().quit();
            mAsyncHandler = null;
        }

        if (mAsyncHandlerThread != null) {
            mAsyncHandlerThread.quitSafely();

            try {
                mAsyncHandlerThread.join(2000L);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            if(mAsyncHandlerThread.isAlive())
                Log.e(LOG_TAG, "Failed to stop the looper.");
            mAsyncHandlerThread = null;
        }
    }

    /**
     * Power-cycles the fingerprint sensor, but only if power-off succeeded: off, a 1.5 s pause,
     * on, then the sensor manager is told the device powered up again. On boards where isZSM760 is
     * true, the ID reader manager is notified as well.
     */
    protected void resetFingerprintSensorPower() {
        if (PeripheralManager.getInstance().setFingerprintSensorPowerOff()) {
            ThreadHelper.sleep(1500);
            PeripheralManager.getInstance().setFingerprintSensorPowerOn();
            if (PeripheralManager.getInstance().isZSM760()) {
                IdReaderManager.getInstance().notifyDevicePowerUpAgain();
            }
            FingerprintSensorManager.getInstance().notifyDevicePowerUpAgain();
        }
    }

    /**
     * Same sequence for the ID reader. On isZSM760 boards the fingerprint sensor manager is
     * notified too.
     */
    protected void resetIdReaderPower() {
        if (PeripheralManager.getInstance().setIdReaderPowerOff()) {
            ThreadHelper.sleep(1500);
            PeripheralManager.getInstance().setIdReaderPowerOn();
            IdReaderManager.getInstance().notifyDevicePowerUpAgain();
            if (PeripheralManager.getInstance().isZSM760()) {
                FingerprintSensorManager.getInstance().notifyDevicePowerUpAgain();
            }
        }
    }

    /**
     * Cycles the whole peripheral board with a 1.2 s gap. Nothing happens when powerOff reports
     * failure.
     */
    protected void resetPeripheralPower() {
        if (PeripheralManager.getInstance().powerOff()) {
            ThreadHelper.sleep(1200);
            PeripheralManager.getInstance().powerOn();
        }
    }

    // 算法版本: 1 = 3.3, 2 = 5.0, 4 = 5.6
    @Override
    public void initFaceAlgorithm(int faceAlgorithmVersion, boolean shouldNotifyByDialog) {
        // Holds mAlgorithmLock for the whole setup, so it never runs alongside
        // destroyFaceAlgorithm or another init. For the chosen version it initializes the engine,
        // applies the stored detect distance, and copies thresholds from the engine's default
        // tables into settings, using the stored similarity level as an index. A result of 0
        // counts as success and arms the expiry alarm; any other result cancels it. The outcome is
        // then broadcast with type 1.
        try {
            mAlgorithmLock.acquire();
            // When an outer caller such as initAlgorithm has already turned WiFi on, this returns
            // false and leaves the switch-off to that caller.
            boolean isWiFiOpen = openWifiIfNeeded();

            int result = 0;
            if (faceAlgorithmVersion == 1) {
                result = FaceAnalyzer.getInstance().init(this);

                int minEyeDistance = SettingManager.getDefault().getProperty(this, "pref_key_min_eye_distance", SettingManager.DEFAULT_FACE_ALGORITHM_MIN_EYE_DISTANCE);
                FaceAnalyzer.getInstance().setDetectDistance(minEyeDistance);

                int settingIdentificationFaceSimilarity = SettingManager.getDefault().getProperty(this, "pref_key_identification_face_similarity", SettingManager.DEFAULT_IDENTIFICATION_FACE_SIMILARITY);
                float[] threshold = FaceAnalyzer.getInstance().getDefaultIdentifyThresholds();
                // The similarity setting is an index into the default threshold array. Example:
                // setting 2 with a five-entry array stores (int) threshold[2]. With a two-entry or
                // null array nothing is written, and the previously stored threshold stays.
                if (threshold != null && threshold.length > settingIdentificationFaceSimilarity) {
                    SettingManager.getDefault().setProperty(this, "pref_key_face_identification_threshold", (int) threshold[settingIdentificationFaceSimilarity]);
                }

                int settingVerificationFaceSimilarity = SettingManager.getDefault().getProperty(this, "pref_key_verification_face_similarity", SettingManager.DEFAULT_VERIFICATION_FACE_SIMILARITY);
                threshold = FaceAnalyzer.getInstance().getDefaultVerifyThresholds();
                if (threshold != null && threshold.length > settingVerificationFaceSimilarity) {
                    SettingManager.getDefault().setProperty(this, "pref_key_face_verification_threshold", (int) threshold[settingVerificationFaceSimilarity]);
                }
            } else if (faceAlgorithmVersion == 2) {
                // For version 2 the detect distance is applied before init. Versions 1 and 4 set
                // it after init.
                int detectDistance = SettingManager.getDefault().getProperty(this, "pref_key_detect_distance", SettingManager.DEFAULT_FACE_ALGORITHM_DETECT_DISTANCE);
                IdVerifier.getInstance().setDetectDistance(detectDistance);
                result = IdVerifier.getInstance().init(this);

                int idCardVerificationFaceSimilarity = SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_face_similarity", SettingManager.DEFAULT_IDCARD_VERIFICATION_FACE_SIMILARITY);
                float[] threshold = IdVerifier.getInstance().getDefaultIdVerifyThresholds();
                if (threshold != null && threshold.length > idCardVerificationFaceSimilarity) {
                    SettingManager.getDefault().setProperty(this, "pref_key_face_id_verify_threshold", (int) threshold[idCardVerificationFaceSimilarity]);
                }
            } else if (faceAlgorithmVersion == 4) {
                result = FaceAnalyzer.getInstance().init(this);

                int detectDistance = SettingManager.getDefault().getProperty(this, "pref_key_detect_distance", SettingManager.DEFAULT_FACE_ALGORITHM_DETECT_DISTANCE);
                FaceAnalyzer.getInstance().setDetectDistance(detectDistance);

                int identifySimilarity = SettingManager.getDefault().getProperty(this, "pref_key_identification_face_similarity", SettingManager.DEFAULT_IDENTIFICATION_FACE_SIMILARITY);
                float[] threshold = FaceAnalyzer.getInstance().getDefaultIdentifyThresholds();
                if (threshold != null && threshold.length > identifySimilarity) {
                    SettingManager.getDefault().setProperty(this, "pref_key_face_identification_threshold", (int) threshold[identifySimilarity]);
                }

                int verificationSimilarity = SettingManager.getDefault().getProperty(this, "pref_key_verification_face_similarity", SettingManager.DEFAULT_VERIFICATION_FACE_SIMILARITY);
                threshold = FaceAnalyzer.getInstance().getDefaultVerifyThresholds();
                if(threshold != null && threshold.length > verificationSimilarity) {
                    SettingManager.getDefault().setProperty(this, "pref_key_face_verification_threshold", (int) threshold[verificationSimilarity]);
                }

                int idcardVerificationSimilarity = SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_face_similarity", SettingManager.DEFAULT_IDCARD_VERIFICATION_FACE_SIMILARITY);
                threshold = FaceAnalyzer.getInstance().getDefaultIdVerifyThresholds();
                if(threshold != null && threshold.length > idcardVerificationSimilarity) {
                    SettingManager.getDefault().setProperty(this, "pref_key_face_id_verify_threshold", (int) threshold[idcardVerificationSimilarity]);
                }

                int livenessDetectLevel = SettingManager.getDefault().getProperty(this, "pref_key_liveness_detect_level", SettingManager.DEFAULT_LIVENESS_DETECT_LEVEL);
                float[] livenessDetectThreshold = FaceAnalyzer.getInstance().getDefaultLivenessThresholds();
                if(livenessDetectThreshold != null && livenessDetectThreshold.length > livenessDetectLevel) {
                    // Unlike the other thresholds, this one is stored as a float without an int
                    // cast.
                    SettingManager.getDefault().setProperty(this, "pref_key_liveness_detect_threshold", livenessDetectThreshold[livenessDetectLevel]);
                }

                // A successful version 4 init closes any failure dialog right away. The pending 60
                // s dismissal is removed first, so only one dismiss message is queued.
                if (result == 0 && mUiHandler != null) {
                    mUiHandler.removeMessages(EVENT_DISMISS_DIALOG);
                    mUiHandler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
                }
            }

            if (result == 0) {
                setFaceAlgorithmExpireAlarmIfNeeded(faceAlgorithmVersion);
            } else {
                cancelFaceAlgorithmExpireAlarm(faceAlgorithmVersion);
            }
            RecognizerConstants.dispatchAlgorithmStateChanged(this, 1, faceAlgorithmVersion, result == 0, shouldNotifyByDialog);

            if (isWiFiOpen) {
                // 恢复关闭WiFi
                NetworkHelper.toggleWiFiSync(this, false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mAlgorithmLock.release();
        }
    }

    @Override
    public void initFingerprintAlgorithm() {
        // Returns early when the recognizer is already up, so a second call does not initialize it
        // again.
        if (FingerprintRecognizer.getInstance().isInitialized()) return;

        boolean result = false;
        int times = 2; // 最多尝试2次
        // A single-element array that init fills with the sensor's template capacity. It is saved
        // only on success.
        int[] fpSensorTemplateCapacity = new int[1];
        // At most two attempts, with one 300 ms pause between them. Trace: fail, times becomes 1,
        // sleep, retry, fail, times becomes 0, stop. No pause follows the last failure.
        do {
            result = FingerprintRecognizer.getInstance().init(fpSensorTemplateCapacity);
            if (result) {
                break;
            }
            --times;
            if (times > 0) {
                ThreadHelper.sleep(300L);
            }
        } while (times > 0);

        if (result) {
            // 初始化成功后保存指纹模板容量
            SettingManager.getDefault().setProperty(this, "pref_key_fingerprint_template_capacity", fpSensorTemplateCapacity[0]);
        }
        // Broadcasts the fingerprint state with type 2 whether init succeeded or not, with dialog
        // notification off.
        RecognizerConstants.dispatchAlgorithmStateChanged(this, 2, 4096, result, false);
    }

    @Override
    public boolean authorizeFaceAlgorithm(int faceAlgorithmVersion, byte[] licFileBytes) {
        // Installs a new license for one face engine. Template loading is stopped first by
        // broadcast, followed by a 300 ms pause. If the engine was already running, its current
        // license file is backed up; if the new license is rejected, the backup is authorized
        // again so the engine keeps its old license. Success arms the expiry alarm and failure
        // cancels it. Returns false for null bytes or an unsupported version.
        if (licFileBytes == null) return false;
        boolean bRet = false;
        boolean isNetOpen = openWifiIfNeeded();
        Intent intent = new Intent("com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE");
        intent.putExtra("algorithm_type", 1);
        intent.putExtra("algorithm_version", faceAlgorithmVersion);
        sendBroadcast(intent);
        // Gives template loaders time to act on the stop broadcast before the engine's license
        // changes.
        ThreadHelper.sleep(300);

        String strFileName = null;
        if (faceAlgorithmVersion == 1) {
            boolean isInitialized = FaceAnalyzer.getInstance().isInitialized();
            if (isInitialized) {
                strFileName = FileUtils.backupFile(FaceAnalyzer.getInstance().getDefaultLicensePath());
            }
            bRet = FaceAnalyzer.getInstance().authorize(this, licFileBytes, 0, licFileBytes.length);
            // Rollback needs all three conditions: the new license failed, the engine had been
            // running, and a backup path exists. The result of re-authorizing with the backup is
            // not checked.
            if (!bRet && isInitialized && !TextUtils.isEmpty(strFileName)) {
                byte[] licUUIDBytes = FileUtils.readFile(strFileName);
                if (licUUIDBytes != null) {
                    FaceAnalyzer.getInstance().authorize(this, licUUIDBytes, 0, licUUIDBytes.length);
                }
            }
            // Reports the engine's actual state after any rollback. The last argument is true
            // unless a running engine rejected the new license.
            RecognizerConstants.dispatchAlgorithmStateChanged(this, 1, faceAlgorithmVersion,
                    FaceAnalyzer.getInstance().isInitialized(), !isInitialized || bRet);
        } else if(faceAlgorithmVersion == 2) {
            boolean isInitialized = IdVerifier.getInstance().isInitialized();
            if (isInitialized) {
                strFileName = FileUtils.backupFile(IdVerifier.getInstance().getDefaultLicensePath());
            }
            bRet = IdVerifier.getInstance().authorize(this, licFileBytes, 0, licFileBytes.length);
            if (!bRet && isInitialized && !TextUtils.isEmpty(strFileName)) {
                byte[] licUUIDBytes = FileUtils.readFile(strFileName);
                if (licUUIDBytes != null) {
                    IdVerifier.getInstance().authorize(this, licUUIDBytes, 0, licUUIDBytes.length);
                }
            }
            RecognizerConstants.dispatchAlgorithmStateChanged(this, 1, faceAlgorithmVersion,
                    IdVerifier.getInstance().isInitialized(), !isInitialized || bRet);
        } else if(faceAlgorithmVersion == 4) {
            boolean isInitialized = FaceAnalyzer.getInstance().isInitialized();
            if (isInitialized) {
                strFileName = FileUtils.backupFile(FaceAnalyzer.getInstance().getDefaultLicensePath());
            }
            bRet = FaceAnalyzer.getInstance().authorize(this, licFileBytes, 0, licFileBytes.length);
            if (!bRet && isInitialized && !TextUtils.isEmpty(strFileName)) {
                byte[] licUUIDBytes = FileUtils.readFile(strFileName);
                if (licUUIDBytes != null) {
                    FaceAnalyzer.getInstance().authorize(this, licUUIDBytes, 0, licUUIDBytes.length);
                }
            }
            RecognizerConstants.dispatchAlgorithmStateChanged(this, 1, faceAlgorithmVersion,
                    FaceAnalyzer.getInstance().isInitialized(), !isInitialized || bRet);
        }

        if (bRet) {
            setFaceAlgorithmExpireAlarmIfNeeded(faceAlgorithmVersion);
        } else {
            cancelFaceAlgorithmExpireAlarm(faceAlgorithmVersion);
        }

        if(isNetOpen) {
            NetworkHelper.toggleWiFiSync(this, false);
        }

        return bRet;
    }

    @Override
    public boolean authorizeFaceAlgorithm(int faceAlgorithmVersion, String src) {
        // A null path returns false. The file is read here, and the byte overload returns false if
        // the read yields null.
        if (src == null) return false;
        return authorizeFaceAlgorithm(faceAlgorithmVersion, FileUtils.readFile(src));
    }

    @Override
    public void setFaceDetectDistance(int faceAlgorithmVersion, int distance) {
        // Versions 1 and 4 both go to FaceAnalyzer and version 2 goes to IdVerifier; any other
        // value is ignored.
        if(faceAlgorithmVersion == 1
                || faceAlgorithmVersion == 4) {
            FaceAnalyzer.getInstance().setDetectDistance(distance);
        }

        if(faceAlgorithmVersion == 2) {
            IdVerifier.getInstance().setDetectDistance(distance);
        }
    }

    @Override
    public void setMinEyeDistance(int faceAlgorithmVersion, int minEyeDistance) {
        // The minimum eye distance and the detect distance use the same engine setter here.
        setFaceDetectDistance(faceAlgorithmVersion, minEyeDistance);
    }

    @Override
    public void destroyFaceAlgorithm(int faceAlgorithmVersion) {
        // Takes mAlgorithmLock, so teardown waits for any init in progress. The expiry alarm is
        // cancelled first, so no re-check stays scheduled for a stopped engine.
        try {
            mAlgorithmLock.acquire();
            cancelFaceAlgorithmExpireAlarm(faceAlgorithmVersion);

            if (faceAlgorithmVersion == 1) {
                FaceAnalyzer.getInstance().destroy();
            }

            if (faceAlgorithmVersion == 2) {
                IdVerifier.getInstance().destroy();
            }

            if (faceAlgorithmVersion == 4) {
                FaceAnalyzer.getInstance().destroy();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mAlgorithmLock.release();
        }
    }

    @Override
    public void destroyFingerprintAlgorithm() {
        FingerprintRecognizer.getInstance().close();
    }

    /**
     * Asks for external storage read and write permissions. Once they are granted, it initializes
     * each engine FaceEngineFactory reports as enabled, in the order of versions 1, 2 then 4. It
     * then raises the failure dialog if FaceAnalyzer or IdVerifier is still uninitialized. On
     * denial, no engine is set up.
     */
    private void initAlgorithm() {
        PermissionManager permissionManager = PermissionManager.getInstance(this);
        Set<String> permissionSet = new HashSet<>();
        permissionSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionManager.checkPermissions(permissionSet, new PermissionManager.PermissionRequestListener() {
            @Override
            public void onPermissionGranted() {
                // WiFi is switched on once for the whole pass. Each initFaceAlgorithm then finds
                // it on and leaves it, and it is switched off at the end only if it was off
                // before.
                boolean isWiFiOpen = openWifiIfNeeded();

                if(FaceEngineFactory.isLiveFace33()) {
                    initFaceAlgorithm(1, false);
                }

                if(FaceEngineFactory.isLiveFace50()) {
                    initFaceAlgorithm(2, false);
                }

                if(FaceEngineFactory.isLiveFace56()) {
                    initFaceAlgorithm(4, false);
                }

                if (!mInitializeFaceAlgorithmOneShot.get()
                        && (!FaceAnalyzer.getInstance().isInitialized() || !IdVerifier.getInstance().isInitialized())) {
                    showInitializeFaceAlgorithmFailureMsg(0);
                }

                if (isWiFiOpen) {
                    // 恢复关闭WiFi
                    NetworkHelper.toggleWiFiSync(CoreService.this, false);
                }
            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }

    /**
     * Destroys each enabled face engine and then the fingerprint recognizer. It then clears
     * mHasAlgorithmInitialized, so checkAlgorithmState stops queuing expiry checks.
     */
    private void destroyAlgorithm() {
        if(FaceEngineFactory.isLiveFace56()) {
            destroyFaceAlgorithm(4);
        }

        if(FaceEngineFactory.isLiveFace33()) {
            destroyFaceAlgorithm(1);
        }

        if(FaceEngineFactory.isLiveFace50()) {
            destroyFaceAlgorithm(2);
        }

        destroyFingerprintAlgorithm();

        mHasAlgorithmInitialized.set(false);
    }

    @Override
    public boolean openIdReader() throws DeviceException {
        // Returns false without touching hardware when the app configuration lacks the ID reader
        // feature. Open failures reach the caller as DeviceException.
        if(!AppConfig.getDefault().isIdReaderFeatureSupported()) return false;
        return BiometricDeviceLoader.getLoader().openIdReader(this);
    }

    @Override
    public void openIdReaderAsync() {
        // The feature check runs on the caller's thread, while the open itself runs on the handler
        // thread, where a DeviceException becomes an ErrorEvent. Nothing is queued before
        // startCoreHandler or after stopCoreHandler.
        if(!AppConfig.getDefault().isIdReaderFeatureSupported()) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_OPEN_IDREADER).sendToTarget();
        }
    }

    @Override
    public void closeIdReader() {
        if(!AppConfig.getDefault().isIdReaderFeatureSupported()) return;
        BiometricDeviceLoader.getLoader().closeIdReader(this);
    }

    @Override
    public void closeIdReaderAsync() {
        if(!AppConfig.getDefault().isIdReaderFeatureSupported()) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_CLOSE_IDREADER).sendToTarget();
        }
    }

    @Override
    public boolean openPeripheralDevice() throws DeviceException {
        return BiometricDeviceLoader.getLoader().openPeripheralDevice(this);
    }

    @Override
    public void closePeripheralDevice() {
        RtcClock.getInstance().cancelAlarm(this);
        BiometricDeviceLoader.getLoader().closePeripheralDevice(this);
    }

    @Override
    public boolean openFingerprintSensor() throws DeviceException {
        // Two gates apply. The device configuration must enable the sensor, and the user setting,
        // which defaults to true, must not be off. The async variant below applies the same gates
        // before queuing.
        if(!DeviceConfig.getDefault().isFingerprintSensorEnabled(this)) return false;
        boolean isFPSensorEnabled = SettingManager.getDefault().getProperty(this, "pref_key_fp_sensor_enabled", true);
        if(!isFPSensorEnabled) return false;

        return BiometricDeviceLoader.getLoader().openFingerprintSensor(this);
    }

    @Override
    public void openFingerprintSensorAsync() {
        if(!DeviceConfig.getDefault().isFingerprintSensorEnabled(this)) return;
        boolean isFPSensorEnabled = SettingManager.getDefault().getProperty(this, "pref_key_fp_sensor_enabled", true);
        if(!isFPSensorEnabled) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_OPEN_FP_SENSOR).sendToTarget();
        }
    }

    @Override
    public void closeFingerprintSensor() {
        // Closing checks only the device configuration, not the user setting, so a sensor opened
        // before the setting was turned off can still be closed.
        if(!DeviceConfig.getDefault().isFingerprintSensorEnabled(this)) return;
        BiometricDeviceLoader.getLoader().closeFingerprintSensor(this);
    }

    @Override
    public void closeFingerprintSensorAsync() {
        if(!DeviceConfig.getDefault().isFingerprintSensorEnabled(this)) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_CLOSE_FP_SENSOR).sendToTarget();
        }
    }

    @Override
    public void openCardDeviceAsync() {
        if(!DeviceConfig.getDefault().isCardVerificationEnabled(this)) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_OPEN_CARD_DEVICE).sendToTarget();
        }
    }

    @Override
    public void closeCardDeviceAsync() {
        if(!DeviceConfig.getDefault().isCardVerificationEnabled(this)) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_CLOSE_CARD_DEVICE).sendToTarget();
        }
    }

    @Override
    public void openPrinterAsync() {
        // Requires both app-level printer support and the device printer setting. Otherwise the
        // request is dropped without any result.
        if(!AppConfig.getDefault().isPrinterSupported()) return;
        if(!DeviceConfig.getDefault().isPrinterEnabled(this)) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_OPEN_PRINTER).sendToTarget();
        }
    }

    @Override
    public void closePrinterAsync() {
        if(!AppConfig.getDefault().isPrinterSupported()) return;
        if(!DeviceConfig.getDefault().isPrinterEnabled(this)) return;
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_CLOSE_PRINTER).sendToTarget();
        }
    }

    @Override
    public void openBarcodeScannerAsync() {
        // Unlike the other async openers, this makes no configuration check. The request is queued
        // whenever the handler exists.
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_OPEN_BARCODE_SCANNER).sendToTarget();
        }
    }

    @Override
    public void closeBarcodeScannerAsync() {
        if(mAsyncHandler != null) {
            mAsyncHandler.obtainMessage(EVENT_CLOSE_BARCODE_SCANNER).sendToTarget();
        }
    }

    @Override
    public boolean openLock() {
        if (!DeviceConfig.getDefault().isRelayEnabled(this)) return false;
        // The stored delay is in seconds and may be fractional. Example: 2.5 becomes 2500 ms. The
        // cast truncates, so 0.0015 s becomes 1 ms.
        float delaySeconds = SettingManager.getDefault().getProperty(this, "pref_key_lock_delay", SettingManager.DEFAULT_LOCK_DELAY);
        int delayMillSeconds = (int) (delaySeconds * 1000f);
        return BiometricDeviceLoader.getLoader().openLock(delayMillSeconds);
    }

    @Override
    public boolean closeLock() {
        if (!DeviceConfig.getDefault().isRelayEnabled(this)) return false;
        return BiometricDeviceLoader.getLoader().closeLock();
    }

    @Override
    public boolean openDoorSensor() {
        if(!DeviceConfig.getDefault().isDoorSensorEnabled(this)) return false;
        return BiometricDeviceLoader.getLoader().openDoorSensor();
    }

    @Override
    public boolean closeDoorSensor() {
        if(!DeviceConfig.getDefault().isDoorSensorEnabled(this)) return false;
        return BiometricDeviceLoader.getLoader().closeDoorSensor();
    }

    @Override
    public boolean disableDistanceDetect() {
        // Always reports true, since the loader call's outcome is not checked; the same holds for
        // enableDistanceDetect.
        BiometricDeviceLoader.getLoader().disableDistanceDetect();
        return true;
    }

    @Override
    public boolean enableDistanceDetect() {
        BiometricDeviceLoader.getLoader().enableDistanceDetect();
        return true;
    }

    @Override
    public boolean isLightOff() {
        // Derived from isLightOn, so the two never disagree.
        return !isLightOn();
    }

    @Override
    public boolean isLightOn() {
        return BiometricDeviceLoader.getLoader().isLightEnabled();
    }

    @Override
    public boolean lightOff() {
        BiometricDeviceLoader.getLoader().turnOffLight();
        return true;
    }

    @Override
    public boolean forceLightOff() {
        // Uses the loader's forced turn-off rather than turnOffLight. Like lightOff, it always
        // returns true.
        BiometricDeviceLoader.getLoader().forceTurnOffLight();
        return true;
    }

    @Override
    public boolean lightOn() {
        // Brightness is read before the enable check. Returns false and leaves the light unchanged
        // when visible light is disabled in settings.
        int brightness = SettingManager.getDefault().getProperty(this, "pref_key_light_brightness", SettingManager.DEFAULT_LIGHT_BRIGHTNESS);
        boolean isVLEnabled = SettingManager.getDefault().getProperty(this, "pref_key_visible_light_enabled", true);
        if(!isVLEnabled) {
            return false;
        }
        BiometricDeviceLoader.getLoader().turnOnLight(brightness);
        return true;
    }

    @Override
    public void setVisibleLightBrightness(int brightness) {
        // Setting a brightness turns the light on at that level. The call is ignored entirely
        // while visible light is disabled.
        boolean isVLEnabled = SettingManager.getDefault().getProperty(this, "pref_key_visible_light_enabled", true);
        if(!isVLEnabled) {
            return;
        }
        BiometricDeviceLoader.getLoader().turnOnLight(brightness);
    }

    @Override
    public String getFingerprintFirmwareVersion() {
        return BiometricDeviceLoader.getLoader().getFingerprintFirmwareVersion();
    }

    @Override
    public void wiegandOut(String cardNo) {
        BiometricDeviceLoader.getLoader().wiegandOut(cardNo);
    }

    @Override
    public void enableAutoTime(boolean autoTime) {
        // True starts automatic time sync and false cancels it. onNetworkAvailable can start it
        // again later regardless.
        if(autoTime) {
            RtcClock.getInstance().startAutoTime(this);
        } else {
            RtcClock.getInstance().cancelAutoTime();
        }
    }

    @Override
    public void playTts(String ttsText) {
        // Delegates with no wait after playback starts.
        playTts(ttsText,0);
    }

    @Override
    public void playTts(String ttsText,int timeTotalSleepMills){
        // Speech and the caller's wait both happen only when voice is enabled. The sleep blocks
        // the calling thread for timeTotalSleepMills after playTts returns, so 0 means no wait.
        boolean isVoiceEnabled = SettingManager.getDefault().getProperty(this, "pref_key_voice_enabled", true);
        if(isVoiceEnabled) {
            TtsRecognizer.getInstance().playTts(ttsText);
            ThreadHelper.sleep(timeTotalSleepMills);
        }
    }

    @Override
    public void syncRtc() {
        // Runs on whichever thread calls it. The receiver path reaches it through EVENT_SYNC_RTC
        // on the handler thread.
        BiometricDeviceLoader.getLoader().setRtc(this,false);
    }

    @Override
    public void onCreate() {
        // Startup order matters. Foreground status and the keyguard come first, then hardware
        // loader initialization, the two receivers, and the handler thread, which must exist
        // before the sendEmptyMessage calls below.
        super.onCreate();
        // 最大限度地避免系统回收进程
        setForeground();
        KeyguardHelper.disableKeyguard(this);
        // 初始化
        BiometricDeviceLoader.getLoader().initialize();
        registerCoreReceiver();
        registerLocalReceiver();
        startCoreHandler();

        // Queued first, so database initialization runs before the peripheral and algorithm
        // messages on the same thread.
        mAsyncHandler.sendEmptyMessage(EVENT_INITIALIZE_DB);
        // Devices with LiveFace56 on an encrypted chip queue the algorithm ahead of the peripheral
        // board, or start it on a separate thread right after boot. Every other device opens the
        // peripheral board before the algorithm, both on the handler thread.
        if(FaceEngineFactory.isLiveFace56() && FaceAnalyzer.getInstance().isEncryptedChipSupported()) {
            // A process-wide Java system property marks the first start after boot. It is read and
            // then cleared, so only that first creation takes the delayed path.
            // Boolean.parseBoolean returns false for null, so a missing property selects the
            // immediate handler path.
            String isSystemBoot = System.getProperty("pref_key_BootCompleted");
            System.clearProperty("pref_key_BootCompleted");
            Log.i(LOG_TAG, "The system has finish booting:" + isSystemBoot);
            if(Boolean.parseBoolean(isSystemBoot)) {
                Log.i(LOG_TAG, "Initialize face engine after 2 secs for chip auth devices while booting completed");
                // After boot, the face engine starts on its own thread after 2 s while the handler
                // thread opens the peripheral board in the meantime.
                initFaceAlgorithmAsync();
            } else {
                mAsyncHandler.sendEmptyMessage(EVENT_INIT_ALGORITHM);
            }
            mAsyncHandler.sendEmptyMessage(EVENT_OPEN_PERIPHERAL);
        } else {
            mAsyncHandler.sendEmptyMessage(EVENT_OPEN_PERIPHERAL);
            mAsyncHandler.sendEmptyMessage(EVENT_INIT_ALGORITHM);
        }

        // Runs off the main thread. It installs the shell command tool when the app does not run
        // under the system uid, applies the stored ADB setting (enabled by default) and starts
        // motion detection. An exception in the install steps is printed, and the remaining steps
        // still run.
        ThreadFactory.startNewThread("PowerSaving", new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(REMOVAL_PACKAGE)) {
                        TerminalEmulator.getInstance().uninstallSilently(CoreService.this, REMOVAL_PACKAGE, null);
                    }

                    if (!AppUtils.isSystemUID() && !UpgradeManager.getInstance().isShellCommandInstalled(CoreService.this)) {
                        UpgradeManager.getInstance().installShellCommandSynchronously(CoreService.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 按设置开启或关闭ADB
                boolean adbEnabled = SettingManager.getDefault().getProperty(CoreService.this, "pref_key_adb_enabled", true);
                SettingManager.getDefault().enableAdb(CoreService.this, adbEnabled);

                MotionDetectManager.getInstance().initialize(CoreService.this);
            }
        });
        TtsRecognizer.getInstance().init(this);

        // Device authorization is checked about 8 s after startup, through the handler thread.
        initDeviceAuthorizationTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this START_STICKY service after killing
        // it. The launcher activity is then brought up, unless an activity is already launched or
        // the launcher activity is already on top.
        if (intent == null) {
            String launcherActivityName = AppUtils.getLauncherActivityName(this, this.getPackageName());
            if (!AppUtils.isActivityLaunched(this) && !AppUtils.isTopActivityOfStack(this, launcherActivityName)) {
                AppUtils.launchMainActivity(this, true);
            }
        } else {
            // Callers can install a face license by starting the service with a file path extra.
            // The version extra defaults to 0, for which authorizeFaceAlgorithm returns false. The
            // work runs on the main thread, including the 300 ms pause.
            if(intent.hasExtra("faceAlgorithmLicFilePath")) {
                String licFilePath = intent.getStringExtra("faceAlgorithmLicFilePath");
                int algorithmVersion = intent.getIntExtra("faceAlgorithmVersion", 0);
                authorizeFaceAlgorithm(algorithmVersion, licFilePath);
            }
        }
        return START_STICKY;
    }

    /**
     * A local binder that hands bound clients the service instance itself, so they call its
     * methods directly within the same process.
     */
    private IServiceBinder mBinder = new IServiceBinder();
    public final class IServiceBinder extends Binder {
        public CoreService getIService() {
            return CoreService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Teardown order: background jobs and speech stop first, the dialog closes, and template
        // loading is cancelled. The handler thread is then stopped before algorithms are destroyed
        // and hardware is closed, so queued open and init messages are discarded first.
        cancelDeviceAuthorizationTask();
        TtsRecognizer.getInstance().release();

        cancelAlgorithmInitialization();

        RtcClock.getInstance().cancelAutoTime();
        MotionDetectManager.getInstance().release(this);

        if(mAlertDialog != null && mAlertDialog.isShown()) {
            mAlertDialog.dismiss();
        }

        BiometricTemplateLoader.getDefault().cancelAll();

        // Must come before destroyAlgorithm and closePeripheralDevice, so no new handler message
        // starts once teardown of engines and devices begins.
        stopCoreHandler();

        stopForeground(true);
        unregisterCoreReceiver();
        unregisterLocalReceiver();
        // destroyAlgorithm takes mAlgorithmLock for each engine, so it waits for an init that
        // still holds the lock.
        destroyAlgorithm();

        // closePeripheralDevice also cancels the RTC alarm that was set when the board opened.
        closePeripheralDevice();
        BiometricDeviceLoader.getLoader().release();

        KeyguardHelper.enableKeyguard(this);

        SleepManager.getInstance().releaseWakeLock(this); // 防错而已
        super.onDestroy();
    }

    @Override
    public boolean cancelDbInteraction() {
        return true;
    }
}
