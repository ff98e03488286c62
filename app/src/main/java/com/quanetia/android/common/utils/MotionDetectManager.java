/*
 * Switches the device between an awake and an asleep power state based on camera frames, face
 * results and input events, and broadcasts each switch. Camera frames are copied and analysed on a
 * single-thread detector executor. A face wakes the device, no face for longer than
 * mScreenOffInterval puts it to sleep, and while asleep a large enough change in gray level wakes
 * it again. Sleeping and waking queue power-save switching of the device managers on a separate
 * command executor and send KEEP_SCREEN_OFF or KEEP_SCREEN_ON to the receiver given in resume. In
 * user-interaction-only mode, frames are ignored and a delayed message on a handler thread calls
 * goToSleep unless activity re-arms it. Call initialize before resume, bracket activity with pause
 * and resume, and call release to stop both executors.
 */
package com.quanetia.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.biometric.recognizer.FaceDetector;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.device.camera.CameraDeviceManager;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.device.idreader.IdReaderManager;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.device.peripheral.barcodescanner.BarcodeScannerManager;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.HandlerThreadHelper;
import com.quanetia.android.util.ShellUtils;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Motion detect manager
 */

public final class MotionDetectManager {
    private static final String TAG = MotionDetectManager.class.getSimpleName();

    /**
     * Sent locally by wakeUp when the state leaves asleep; ACTION_MOTION_UNDETECTED is sent by
     * goToSleep when the state enters asleep.
     */
    public static final String ACTION_MOTION_DETECTED = "com.quanetia.android.common.action.MOTION_DETECTED";
    public static final String ACTION_MOTION_UNDETECTED = "com.quanetia.android.common.action.MOTION_UNDETECTED";

    /**
     * Sent locally by faceDetect, at most once per 3000 ms, according to whether that call
     * reported a face.
     */
    public static final String ACTION_FACE_DETECTED = "com.quanetia.android.common.action.FACE_DETECTED";
    public static final String ACTION_FACE_UNDETECTED = "com.quanetia.android.common.action.FACE_UNDETECTED";

    /**
     * Result codes sent to the ResultReceiver held from resume: KEEP_SCREEN_ON after
     * recoverPowerSave's device calls, KEEP_SCREEN_OFF after performPowerSave's.
     */
    public static final int KEEP_SCREEN_ON = 70100;
    public static final int KEEP_SCREEN_OFF = 70101;

    /**
     * Values for mPlatform, set in initialize from DeviceType; they pick the backlight sysfs node
     * and the screen-off brightness.
     */
    private static final int PLATFORM_RK3288 = 0;
    private static final int PLATFORM_MTK = 1;
    private static final int PLATFORM_UNKNOWN = 2;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before
     * construction finishes.
     */
    private static volatile MotionDetectManager sInstance;
    /**
     * Read by the detector thread without a lock; only the synchronized wakeUp and goToSleep
     * change it.
     */
    private AtomicBoolean mAsleep = new AtomicBoolean(false);
    private boolean mMotionDetectEnabled;
    private boolean mPowerSaveEnabled;
    /**
     * Gray level of the previous asleep frame. 0 means no baseline yet, so the first asleep frame
     * only records a value.
     */
    private double mLastGrayPixelValue;
    /**
     * Consecutive asleep frames at or above the threshold; any frame below it and every resetState
     * set it back to 0.
     */
    private int mGrayChangedThrottleCount;
    /**
     * Minimum gray difference that counts as motion; loaded in initialize and replaced by
     * updateLivenessDetectThreshold.
     */
    private double mMotionDetectThreshold;
    /**
     * Last submitted detection task; evaluateImage drops frames until it is done, so only one
     * frame is analysed at a time.
     */
    private Future<?> mTask;
    /**
     * Reused frame copy, reallocated only when the frame's byte length changes; written only while
     * no task runs.
     */
    private byte[] mImageBuffer;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Milliseconds without a face, or without activity in user-interaction-only mode, before
     * sleeping.
     */
    private int mScreenOffInterval = DEFAULT_SCREEN_OFF_TIMEOUT;
    /**
     * Weak so the singleton does not hold the context or receiver alive; getContext refills the
     * context from the application context.
     */
    private WeakReference<Context> mContextRef;
    private WeakReference<ResultReceiver> mCallbackRef;
    /**
     * Two single-thread executors: mCmdExecutor serialises power-save switching and
     * mDetectExecutor runs frame analysis, so device calls do not stall detection.
     */
    private ExecutorService mCmdExecutor;
    private ExecutorService mDetectExecutor;
    private boolean mIsRooted;
    private int mPlatform;
    /**
     * Start of the current no-face window, or time of the last face; 0 means no window has
     * started.
     */
    private long mLastFaceDetectedTimeMillis;

    /**
     * Returned by getMinAvailableCpuFreq when the frequency list is missing or cannot be parsed.
     */
    private static final int DEFAULT_CPU_FREQ = 1008000;
    private static final int EXPECTED_CPU_FREQ = 1000000;
    /**
     * Set by pause and cleared by resume; while true, isEnabled is false and every guarded entry
     * point returns early.
     */
    private boolean mPause;

    /**
     * Brightness returned when the backlight node is missing, empty or not a number.
     */
    private static final int DEFAULT_LCD_BACKLIGHT_BRIGHTNESS = 100;
    private static final int LCD_BACKLIGHT_BRIGHTNESS_WHILE_SCREEN_OFF = 2;
    private int mLcdBacklightBrightness;

    private static final int DEFAULT_SCREEN_OFF_TIMEOUT = 60 * 1000;
    /**
     * Time of the last face broadcast from faceDetect, used to space them at least 3000 ms apart.
     */
    private long mLastBroadcastSentTimeMillis;

    private static final boolean DEEP_SLEEP = false;

    /**
     * Accepts names that are "cpu" followed only by digits, so "cpu0" counts but "cpufreq" and
     * "cpuidle" do not; plain "cpu" also passes since the loop runs zero times.
     */
    private final static FileFilter mCpuFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            //regex is slow, so checking char by char.
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    private MotionDetectManager() {
        //Not allow to be instantiated publicly
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static MotionDetectManager getInstance() {
        if (sInstance == null) {
            synchronized (MotionDetectManager.class) {
                if (sInstance == null) {
                    sInstance = new MotionDetectManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * True only when the device type allows motion detection and the manager is not paused.
     */
    public boolean isEnabled() {
        if (!mMotionDetectEnabled) {
            return false;
        }

        return !mPause;
    }

    /**
     * Called on every state change so a new no-face window and a fresh gray baseline start from
     * then.
     */
    private void resetState() {
        mLastFaceDetectedTimeMillis = 0;
        mLastGrayPixelValue = 0;
        mGrayChangedThrottleCount = 0;
    }

    /**
     * Picks the largest value not above expectedFreq, starting from frequencies[0]. For 1000000 and
     * [1608000, 1008000, 816000, 600000], the result is 816000. If every value is above,
     * frequencies[0] is returned, so the array must not be empty.
     */
    private int chooseFreq(int expectedFreq, int[] frequencies) {
        // The start value is frequencies[0] even if above expectedFreq, and it stays when no lower
        // value is nearer; for 1000000 and [1008000, 816000] the result is 1008000.
        int chosenFreq = frequencies[0];
        int delta = Math.abs(chosenFreq - expectedFreq);
        int absDelta;
        for (int value : frequencies) {
            if (value > expectedFreq) {
                continue;
            }

            absDelta = Math.abs(value - expectedFreq);
            if (absDelta < delta) {
                delta = absDelta;
                chosenFreq = value;
            }
        }

        return chosenFreq;
    }

    /**
     * PLATFORM_RK3288 has its own node; PLATFORM_MTK and unknown platforms share the leds path.
     */
    private String getBacklightBrightnessDeviceNode() {
        String deviceNode;

        if (mPlatform == PLATFORM_RK3288) {
            deviceNode = "/sys/class/backlight/rk28_bl/brightness";
        } else if (mPlatform == PLATFORM_MTK) {
            deviceNode = "/sys/class/leds/lcd-backlight/brightness";
        } else {
            deviceNode = "/sys/class/leds/lcd-backlight/brightness";
        }

        return deviceNode;
    }

    /**
     * 0 for PLATFORM_RK3288, LCD_BACKLIGHT_BRIGHTNESS_WHILE_SCREEN_OFF for every other platform.
     */
    private int getDefaultLcdBacklightBrightnessWhileScreenOff() {
        int brightness;

        if (mPlatform == PLATFORM_RK3288) {
            brightness = 0;
        } else if (mPlatform == PLATFORM_MTK) {
            brightness = LCD_BACKLIGHT_BRIGHTNESS_WHILE_SCREEN_OFF;
        } else {
            brightness = LCD_BACKLIGHT_BRIGHTNESS_WHILE_SCREEN_OFF;
        }

        return brightness;
    }

    /**
     * Parses the first line of the backlight node as an integer. Falls back to
     * DEFAULT_LCD_BACKLIGHT_BRIGHTNESS when the node is missing, the line is empty or not numeric,
     * or reading fails.
     */
    private int getLcdBacklightBrightness() {
        int brightness = DEFAULT_LCD_BACKLIGHT_BRIGHTNESS;

        String deviceNode = getBacklightBrightnessDeviceNode();
        File file = new File(deviceNode);
        if (file.exists()) {
            DataInputStream inputStream = null;
            try {
                inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(deviceNode)));
                String line = inputStream.readLine();
                if (!TextUtils.isEmpty(line)) {
                    brightness = Integer.parseInt(line);
                }
            } catch (NumberFormatException ignored) {
            } catch (IOException e) {
                Log.e(TAG, "Gets backlight brightness error:" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return brightness;
    }

    private int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Always report a single core on Gingerbread and older
            return 1;
        }

        int cores;
        try {
            // listFiles returns null when the directory cannot be listed; the NullPointerException
            // catch turns that into 4 cores.
            cores = new File("/sys/devices/system/cpu/").listFiles(mCpuFilter).length;
        } catch (SecurityException | NullPointerException e) {
            cores = 4;
        }

        return cores;
    }

    /**
     * Reads the core's space-separated scaling_available_frequencies line and picks one with
     * chooseFreq; any non-numeric token makes the whole result DEFAULT_CPU_FREQ.
     */
    private int getMinAvailableCpuFreq(int cpuIndex, int expectedFreq) {
        int freq = DEFAULT_CPU_FREQ;

        String freqFileName = "/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/scaling_available_frequencies";
        File file = new File(freqFileName);
        if (file.exists()) {
            DataInputStream inputStream = null;
            try {
                inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(freqFileName)));
                String line = inputStream.readLine();
                if (!TextUtils.isEmpty(line)) {
                    String[] freqStrings = line.split(" ");
                    if (freqStrings.length > 0) {
                        int[] frequencies = new int[freqStrings.length];
                        for (int i = 0; i < freqStrings.length; i++) {
                            frequencies[i] = Integer.parseInt(freqStrings[i]);
                        }

                        // Choose the most appropriate one
                        freq = chooseFreq(expectedFreq, frequencies);
                    }
                }
            } catch (NumberFormatException ignored) {
            } catch (IOException e) {
                Log.e(TAG, "Gets available cpu freq error:" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return freq;
    }

    /**
     * Returns the cached context, fetching the application context again once the weak reference
     * is cleared; null when none is available.
     */
    private Context getContext() {
        if (mContextRef == null || mContextRef.get() == null) {
            Context contextApp = AppUtils.getApplicationContext();
            if (contextApp == null) {
                return null;
            }

            mContextRef = new WeakReference<>(contextApp);
        }

        return mContextRef != null ? mContextRef.get() : null;
    }

    /**
     * Sends a global broadcast, not a local one, with the single command and root set to false.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach receivers in packages that are stopped. Without
     * a context nothing is sent.
     */
    private void sendCommand(String command) {
        Intent commandIntent = new Intent("com.quanetia.android.app.shell.action.EXECUTE");
        commandIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        commandIntent.putExtra("root", false);
        commandIntent.putExtra("commands", new String[]{command});

        if (getContext() != null) {
            getContext().sendBroadcast(commandIntent);
        }
    }

    /**
     * Queued on mCmdExecutor so slow device calls do not block the synchronized wakeUp. Does
     * nothing when power save is off, before initialize, or after release.
     */
    private void recoverPowerSave() {
        if (!mPowerSaveEnabled || mCmdExecutor == null) {
            return;
        }

        mCmdExecutor.submit(new Runnable() {
            @Override
            public void run() {
                //Higher the preview fps
                CameraDeviceManager.getInstance().higherPreviewFps();

                // Devices are switched before the callback, so the receiver hears KEEP_SCREEN_ON
                // only after they have left power saving.
                FingerprintSensorManager.getInstance().enablePowerSaving(false);
                IdReaderManager.getInstance().enablePowerSaving(false);
                PeripheralManager.getInstance().enablePowerSaving(false);
                BarcodeScannerManager.getInstance().enablePowerSaving(false);

                if (mCallbackRef != null && mCallbackRef.get() != null) {
                    mCallbackRef.get().send(KEEP_SCREEN_ON, null);
                }
            }
        });
    }

    private void performPowerSave() {
        if (!mPowerSaveEnabled || mCmdExecutor == null) {
            return;
        }

        mCmdExecutor.submit(new Runnable() {
            @Override
            public void run() {
                //Lower the preview fps
                CameraDeviceManager.getInstance().lowerPreviewFps();

                FingerprintSensorManager.getInstance().enablePowerSaving(true);
                IdReaderManager.getInstance().enablePowerSaving(true);
                PeripheralManager.getInstance().enablePowerSaving(true);
                BarcodeScannerManager.getInstance().enablePowerSaving(true);

                if (mCallbackRef != null && mCallbackRef.get() != null) {
                    mCallbackRef.get().send(KEEP_SCREEN_OFF, null);
                }
            }
        });
    }

    /**
     * Called from initialize only when root is not available.
     */
    private void installShellCommandIfNeeded(Context context) {
        if (UpgradeManager.getInstance().isShellCommandInstalled(context)) {
            //If shell command has been installed, do nothing
            return;
        }

        //Otherwise, install it
        UpgradeManager.getInstance().installShellCommandSilently(context);
    }

    /**
     * Handler thread for user-interaction-only standby. mStandbyTriggered true means no sleep
     * message is pending, either because it fired or because it was removed.
     */
    private HandlerThreadHelper mStandbyHandler;
    private boolean mStandbyTriggered = false;
    private boolean mCheckUserInteractionOnly = false;

    private void checkStandbyHandlerInitialized() {
        if (mStandbyHandler == null) {
            // Only message 0 is posted. When user-interaction-only mode is off it is ignored.
            // Otherwise it sleeps unless paused, and it marks the timer triggered so cancel skips
            // removal.
            mStandbyHandler = HandlerThreadHelper.createHandler(TAG, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (!mCheckUserInteractionOnly) {
                        return true;
                    }

                    if (!mPause) {
                        goToSleep();
                    }

                    mStandbyTriggered = true;

                    return true;
                }
            });
        }
    }

    /**
     * Creates the handler thread without posting anything; arming happens in
     * prepareStandbyHandler.
     */
    private void initStandbyHandler() {
        checkStandbyHandlerInitialized();
        mStandbyTriggered = false;
    }

    /**
     * Removes the pending sleep message at most once per arming, guarded by mStandbyTriggered.
     */
    private void cancelStandbyHandler() {
        if (!mCheckUserInteractionOnly) {
            return;
        }

        if (!mStandbyTriggered) {
            if (mStandbyHandler != null && mStandbyHandler.hasMessages(0)) {
                mStandbyHandler.removeMessages(0);
            }

            mStandbyTriggered = true;
        }
    }

    /**
     * wakeUp calls this on every activity, so each interaction postpones sleep by a full
     * mScreenOffInterval.
     */
    private void resetStandbyHandler() {
        cancelStandbyHandler();
        prepareStandbyHandler();
    }

    /**
     * Arms only in user-interaction-only mode; with 60000 ms, goToSleep runs a minute after the
     * last arming unless it is cancelled first.
     */
    private void prepareStandbyHandler() {
        if (!mCheckUserInteractionOnly) {
            return;
        }

        checkStandbyHandlerInitialized();
        if (mStandbyHandler != null) {
            mStandbyHandler.sendEmptyMessageDelayed(0, mScreenOffInterval);
            mStandbyTriggered = false;
        }
    }

    /**
     * quitSafely drops delayed messages. A later checkStandbyHandlerInitialized creates a new
     * handler thread.
     */
    private void releaseStandbyHandler() {
        try {
            if (mStandbyHandler != null) {
                mStandbyHandler.getLooper().quitSafely();
                mStandbyHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before resume and the evaluate methods, since it creates both executors, reads the
     * settings and sets mPlatform.
     */
    public void initialize(Context context) {
        //Initialize face detector
        FaceDetector.getInstance().initialize();

        FaceDetector.getInstance().setParameter(FaceDetector.PARAM_CODE_FACE_SCALE_FACTOR, "0.5");

        mCmdExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Cmd", Thread.MIN_PRIORITY));
        mDetectExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Detector", Thread.MIN_PRIORITY));

        mMotionDetectThreshold = SettingManager.getDefault().getProperty(context, "pref_key_motion_detect_threshold", SettingManager.DEFAULT_MOTION_DETECT_THRESHOLD);
        // Motion detection is off on MTK and unknown device types; resume recomputes the same
        // flag.
        mMotionDetectEnabled = !DeviceType.isMtk() && !DeviceType.isUnknown();
        // The power-save setting is read only when the partial wake lock is enabled; otherwise
        // mPowerSaveEnabled keeps its value, false unless enablePowerSave set it.
        if (DeviceConfig.getDefault().isPartialWakeLockEnabled(context)) {
            mPowerSaveEnabled = SettingManager.getDefault().getProperty(context, "pref_key_power_save_enabled", DeviceConfig.getDefault().getDefaultPowerSave(context));
        }

        int platform;

        if (DeviceType.isGiktech()) {
            platform = PLATFORM_RK3288;
        } else if (DeviceType.isMtk()) {
            platform = PLATFORM_MTK;
        } else {
            platform = PLATFORM_UNKNOWN;
        }

        mPlatform = platform;

        mLcdBacklightBrightness = getLcdBacklightBrightness();

        mIsRooted = ShellUtils.checkRootPermission();

        //Screen off timeout in minutes
        mScreenOffInterval = (int) (SettingManager.getDefault().getProperty(context, "pref_key_advertisement_trigger_interval", SettingManager.DEFAULT_ADVERTISEMENT_TRIGGER_INTERVAL) * 60 * 1000);
        // The setting is in minutes: 2 gives 2 * 60 * 1000 = 120000 ms; zero or negative falls
        // back to DEFAULT_SCREEN_OFF_TIMEOUT.
        if (mScreenOffInterval <= 0) {
            mScreenOffInterval = DEFAULT_SCREEN_OFF_TIMEOUT;
        }

        if (!mIsRooted) {
            installShellCommandIfNeeded(context);
        }

        resetState();

        // Creates the standby thread now; no sleep message is posted until resume.
        initStandbyHandler();
    }

    /**
     * Synchronized with goToSleep so transitions from the detector thread, the standby thread and
     * callers happen one at a time. If already awake, it only re-arms the standby timer. Otherwise
     * the flag clears first, then the broadcast is sent, power restore is queued, state resets and
     * the timer is re-armed.
     */
    public synchronized void wakeUp() {
        if (!isEnabled()) {
            return;
        }

        if (!mAsleep.get()) {
            resetStandbyHandler();
            return;
        }

        mAsleep.set(false);

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_MOTION_DETECTED));
        }

        recoverPowerSave();

        resetState();

        resetStandbyHandler();
    }

    /**
     * Sleeps only from the awake state; a repeat call returns early. The standby timer is
     * cancelled because the device is already asleep.
     */
    public synchronized void goToSleep() {
        if (!isEnabled()) {
            return;
        }

        if (mAsleep.get()) {
            return;
        }

        mAsleep.set(true);

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_MOTION_UNDETECTED));
        }

        performPowerSave();

        resetState();

        cancelStandbyHandler();
    }

    /**
     * Reports false while disabled or paused, even if mAsleep is still set.
     */
    public boolean isAsleep() {
        if (!isEnabled()) {
            return false;
        }

        return mAsleep.get();
    }

    /**
     * Ignores the frame in user-interaction-only mode, when disabled, when the buffer is null,
     * while a task runs, or before initialize.
     */
    public void evaluateImage(CameraEvent evt) {
        if (mCheckUserInteractionOnly) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        if (evt == null || evt.getNv21ImageBuf() == null) {
            return;
        }

        if (mTask != null && !mTask.isDone()) {
            return;
        }

        if (mDetectExecutor == null) {
            return;
        }

        byte[] nv21ImageBuf = evt.getNv21ImageBuf();
        int width = evt.getWidth();
        int height = evt.getHeight();

        // The task reads mImageBuffer, not the event's array, so later writes by the event's owner
        // do not reach the running analysis.
        if (mImageBuffer != null && mImageBuffer.length == nv21ImageBuf.length) {
            System.arraycopy(nv21ImageBuf, 0, mImageBuffer, 0, nv21ImageBuf.length);
        } else {
            mImageBuffer = Arrays.copyOf(nv21ImageBuf, nv21ImageBuf.length);
        }
        mImageWidth = width;
        mImageHeight = height;

        // Runs on the detector thread, which then calls the synchronized wakeUp or goToSleep
        // itself.
        mTask = mDetectExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mImageBuffer == null) {
                    return;
                }

                boolean grayChanged = false;
                try {
                    boolean isFaceDetected = FaceDetector.getInstance().detectFace(mImageBuffer, mImageWidth, mImageHeight);
                    long currentTimeMillis = System.currentTimeMillis();
                    // A face restarts the no-face window and wakes the device, or only re-arms the
                    // timer if already awake.
                    if (isFaceDetected) {
                        mLastFaceDetectedTimeMillis = currentTimeMillis;
                        wakeUp();
                    } else {
                        if (!mAsleep.get()) {
                            // The first no-face frame starts the window. With 60000 ms, a face at
                            // 10000 and no face at 75000 gives 65000 > 60000, so the device
                            // sleeps. A clock jump backwards of over 60000 restarts the window
                            // instead.
                            if (mLastFaceDetectedTimeMillis == 0) {
                                mLastFaceDetectedTimeMillis = currentTimeMillis;
                            } else if (Math.abs(currentTimeMillis - mLastFaceDetectedTimeMillis) > mScreenOffInterval) {
                                if (currentTimeMillis > mLastFaceDetectedTimeMillis) {
                                    goToSleep();
                                } else {
                                    mLastFaceDetectedTimeMillis = currentTimeMillis;
                                }
                            }
                        } else {
                            //If no face detected and asleep, detect gray pixel
                            double lastGrayPixel = mLastGrayPixelValue;
                            double grayPixelValue = MotionDetect.calculateGrayPixels(mImageBuffer, mImageWidth, mImageHeight);
                            double diffGrayPixels = 0;
                            // Without a baseline the difference stays 0, which wakes the device
                            // only if the threshold is 0 or less.
                            if (lastGrayPixel != 0) {
                                diffGrayPixels = MotionDetect.diffGrayPixels(lastGrayPixel, grayPixelValue);
                            }

                            if (diffGrayPixels >= mMotionDetectThreshold) {
                                grayChanged = true;

                                //Wake up once the gray change count reaches the throttle
                                ++mGrayChangedThrottleCount;
                                // The counter is incremented before the check, so with a limit of
                                // 1 the first frame over the threshold wakes the device. The
                                // return skips storing the baseline, which wakeUp's resetState
                                // clears anyway.
                                if (mGrayChangedThrottleCount >= 1) {
                                    wakeUp();
                                    return;
                                }
                            } else {
                                mGrayChangedThrottleCount = 0;
                            }

                            // The baseline moves to every asleep frame that did not wake the
                            // device, so motion is compared frame to frame.
                            mLastGrayPixelValue = grayPixelValue;
                        }
                    }
                } finally {
                    // The sleep keeps the task not-done, so evaluateImage drops frames for 100 ms
                    // after motion, 150 ms while asleep and 1000 ms while awake.
                    if (grayChanged) {
                        ThreadHelper.sleep(100);
                    } else {
                        ThreadHelper.sleep(mAsleep.get() ? 150 : 1000);
                    }
                }
            }
        });
    }

    /**
     * Any fingerprint, ID reader, card or barcode event counts as activity: it wakes the device or
     * re-arms the standby timer.
     */
    public void evaluateFingerSensorEvent(FingerprintSensorEvent evt) {
        if (!isEnabled()) {
            return;
        }

        wakeUp();
    }

    public void evaluateIdReaderEvent(IdReaderEvent evt) {
        if (!isEnabled()) {
            return;
        }

        wakeUp();
    }

    public void evaluateCardEvent() {
        if (!isEnabled()) {
            return;
        }

        wakeUp();
    }

    public void evaluateBarcodeEvent() {
        if (!isEnabled()) {
            return;
        }

        wakeUp();
    }

    /**
     * Read only when performPowerSave or recoverPowerSave is called; it does not undo the current
     * device state.
     */
    public void enablePowerSave(boolean enable) {
        mPowerSaveEnabled = enable;
    }

    /**
     * Replaces the gray-difference threshold that evaluateImage compares against.
     */
    public void updateLivenessDetectThreshold(float threshold) {
        mMotionDetectThreshold = threshold;
    }

    /**
     * resetState before wakeUp restarts the no-face window even when the device is already awake.
     */
    public void interact() {
        if (!isEnabled()) {
            return;
        }

        resetState();
        wakeUp();
    }

    /**
     * Clears pause first so isEnabled can pass. The callback is replaced only when a receiver is
     * given. The mode is stored before prepareStandbyHandler, which checks it to decide whether to
     * arm.
     */
    public void resume(ResultReceiver receiver, boolean checkUserInteractionOnly) {
        mPause = false;

        mMotionDetectEnabled = !DeviceType.isMtk() && !DeviceType.isUnknown();
        if (!isEnabled()) {
            return;
        }

        if (receiver != null) {
            if (mCallbackRef != null) {
                mCallbackRef.clear();
                mCallbackRef = null;
            }
            mCallbackRef = new WeakReference<>(receiver);
        }

        resetState();

        mCheckUserInteractionOnly = checkUserInteractionOnly;

        prepareStandbyHandler();
    }

    /**
     * Applies externally produced face results with the same no-face window rules as
     * evaluateImage. The broadcast is sent when over 3000 ms have passed since the previous one
     * and reports only this call's result.
     */
    public void faceDetect(boolean has) {
        if (!isEnabled()) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        if (has) {
            mLastFaceDetectedTimeMillis = currentTimeMillis;
            wakeUp();
        } else {
            if (mLastFaceDetectedTimeMillis == 0) {
                mLastFaceDetectedTimeMillis = currentTimeMillis;
            } else if (Math.abs(currentTimeMillis - mLastFaceDetectedTimeMillis) > mScreenOffInterval) {
                if (currentTimeMillis > mLastFaceDetectedTimeMillis) {
                    goToSleep();
                } else {
                    mLastFaceDetectedTimeMillis = currentTimeMillis;
                }
            }
        }

        if (Math.abs(currentTimeMillis - mLastBroadcastSentTimeMillis) > 3000) {
            mLastBroadcastSentTimeMillis = currentTimeMillis;
            if (getContext() != null) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(has ? ACTION_FACE_DETECTED : ACTION_FACE_UNDETECTED));
            }
        }
    }

    /**
     * Cancels the standby timer and clears state but leaves mAsleep as it is; nothing happens when
     * already disabled.
     */
    public void pause() {
        if (!isEnabled()) {
            return;
        }

        mPause = true;

        cancelStandbyHandler();

        resetState();
    }

    /**
     * Milliseconds; non-positive values are ignored, and the new value applies the next time the
     * timer is armed.
     */
    public void setScreenOffTimeout(int timeout) {
        if (timeout > 0) {
            mScreenOffInterval = timeout;
        }
    }

    /**
     * Stops the standby thread, interrupts a running task, waits up to 500 ms for the detector,
     * then shuts down the command executor without waiting. mAsleep and mPause are not reset, and
     * initialize must run again before further use.
     */
    public void release(Context context) {
        releaseStandbyHandler();

        if (mTask != null && !mTask.isDone()) {
            mTask.cancel(true);
            mTask = null;
        }

        if (mDetectExecutor != null && !mDetectExecutor.isShutdown()) {
            mDetectExecutor.shutdown();
            try {
                mDetectExecutor.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDetectExecutor = null;
        }

        if (mCmdExecutor != null && !mCmdExecutor.isShutdown()) {
            mCmdExecutor.shutdown();
            mCmdExecutor = null;
        }

        mImageBuffer = null;

        FaceDetector.getInstance().cleanup();
    }
}
