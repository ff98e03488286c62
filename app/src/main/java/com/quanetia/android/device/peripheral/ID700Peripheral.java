/*
 * Drives an access-control peripheral by delegating locks, LED, RTC and card reading to
 * AccessControl, Wiegand output to WiegandManager, door, tamper and distance features to their
 * managers, and GPIO power lines to ZSM760Controller. The expected order is init (which sets up
 * AccessControl and the door alarm callback), then open, then feature toggles such as
 * enableCardRead, with close and free tearing things down. Card reading runs in two stages: a
 * one-shot check task decides whether reading may start, then schedules mReadCardRunnable at a
 * fixed rate, which turns each read into a decimal card number and dispatches a reused CardEvent
 * to mListeners2. Distance detections arrive through onDetectEvent and go to mListeners.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.DevicesInfo;
import com.quanetia.android.device.exception.CrashedException;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.util.HexDump;
import com.quanetia.android.util.ShellUtils;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ID700Peripheral extends PeripheralDevice implements DistanceDetectManager.OnDistanceDetectListener {
    private static final String TAG = "ID700Peripheral";
    private static final int GPIO_188 = 188; // power
    private static final int GPIO_182 = 182; // fingerprint sensor / id card reader power
    private static final int CARD_BUFFER_LEN = 64;
    /**
     * Held softly so the Context can still be reclaimed by the collector; every use checks get()
     * for null except init, which passes it straight to AccessControl.
     */
    private SoftReference<Context> mContextRef;
    /**
     * Created lazily on the first read and reused after that; readCard fills up to CARD_BUFFER_LEN
     * bytes, and free drops it so the next read recreates it.
     */
    private byte[] mCardBuffer;
    /**
     * One instance serves every card read, so listeners receive the same object with its card
     * field overwritten on each new read.
     */
    private CardEvent mCardEvent;

    private DistanceDetectEvent mDistanceDetectEvent;

    /**
     * Created lazily by the check task and shut down and nulled by close; it runs
     * mReadCardRunnable on one thread built by ThreadFactory with the name "ReadCard".
     */
    private ScheduledExecutorService mReadCardExecutor;
    private ScheduledFuture<?> mReadCardTask;
    /**
     * The one-shot check submitted by startReadCardTask; the task reads this handle's cancelled
     * state itself so it does not schedule reads after a cancel.
     */
    private Future<?> mCheckCardReaderTask;

    public ID700Peripheral(Context context) {
        // No background polling thread; card reads run on their own scheduler.
        super(false);
        mContextRef = new SoftReference<Context>(context);
    }

    /**
     * Forwards the crash flag to the base class and returns it unchanged, so the caller stops the
     * current read exactly when readCard threw CrashedException.
     */
    private boolean checkDeviceCrashed(boolean throwable) {
        setDeviceCrashed(throwable);
        if(throwable) return true;
        return false;
    }

    /**
     * Reverses characters, not bytes, so "A1000000" becomes "0000001A" and the digits inside each
     * hex pair are swapped too.
     */
    private static String reverseString(String str) {
        return new StringBuffer(str).reverse().toString();
    }

    /**
     * Runs a shell command directly when root is available; otherwise broadcasts it to an external
     * shell action with root set to false. Any exception is printed and swallowed, so callers get
     * no result either way.
     */
    @SuppressWarnings("deprecation")
    private void execCommand(String cmd) {
        try {
            //check if has root permission
            if (ShellUtils.checkRootPermission()) {
                ShellUtils.execCommand(cmd, true);
            } else {
                Intent intent = new Intent("com.quanetia.android.app.shell.action.EXECUTE");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("root", false);
                intent.putExtra("commands", new String[]{cmd});
                if (mContextRef != null && mContextRef.get() != null) {
                    mContextRef.get().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开门
     */
    private void openLock() {
        AccessControl.getInstance().setLock1Off();
    }

    /**
     * 关门
     */
    private void closeLock() {
        AccessControl.getInstance().setLock1On();
    }

    /**
     * 开门
     */
    private void openLock2() {
        AccessControl.getInstance().setLock2Off();
    }

    /**
     * 关门
     */
    private void closeLock2() {
        AccessControl.getInstance().setLock2On();
    }

    /**
     * Drives AccessControl's alarm output rather than a lock; enableRelay reaches these two
     * through RELAY2.
     */
    private void openLock3() {
        AccessControl.getInstance().setAlarmOff();
    }

    private void closeLock3() {
        AccessControl.getInstance().setAlarmOn();
    }

    /**
     * Runs on the ReadCard scheduler once per period. MF reads are skipped entirely once a crash
     * is flagged; Wiegand reads take whatever string wiegandIn returns. A null or empty number
     * ends the run without an event.
     */
    private Runnable mReadCardRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCardBuffer == null) {
                mCardBuffer = new byte[CARD_BUFFER_LEN];
            }
            String cardNumber = null;
            int ret = 0;
            switch (getCardReader()) {
                case CARD_READER_MF:
                    if (hasDeviceCrashed())
                        return;
                    boolean throwable = false;
                    try {
                        ret = AccessControl.getInstance().readCard(mCardBuffer, 0, CARD_BUFFER_LEN);
                    } catch (CrashedException e) {
                        e.printStackTrace();
                        throwable = true;
                    }
                    if (checkDeviceCrashed(throwable)) {
                        return;
                    }
                    // Zero or negative means no card or a failed read, so nothing is dispatched.
                    if (ret <= 0) return;
                    // The hex text is reversed and later parsed as base 16; for example a hex
                    // string "A1000000" reverses to "0000001A" and is dispatched as "26".
                    cardNumber = reverseString(HexDump.toHexString(mCardBuffer, 0, ret, true, false));
                    // When more than 4 bytes were read, only the first 8 characters of the
                    // reversed string are kept before parsing.
                    if (ret > 4) {
                        cardNumber = cardNumber.substring(0, 8);
                    }
                    try {
                        // If the text is not valid hex, the exception is printed and the reversed
                        // hex string itself is dispatched as the card number.
                        cardNumber = new BigInteger(cardNumber, 16).toString(10);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case CARD_READER_WIEGAND:
                    cardNumber = AccessControl.getInstance().wiegandIn();
                    break;
            }
            if (TextUtils.isEmpty(cardNumber)) {
                return;
            }
            if (mCardEvent == null) {
                mCardEvent = new CardEvent(BiometricDeviceType.PERIPHERAL_ID700);
            }
            mCardEvent.setCard(cardNumber);
            // Checked without the lock as a fast exit; the loop then holds the list's monitor
            // while calling each listener on the reader thread.
            if (mListeners2 == null || mListeners2.isEmpty()) {
                return;
            }
            synchronized (mListeners2) {
                for (DeviceEventListener listener : mListeners2) {
                    listener.onEventDispatched(mCardEvent);
                }
            }
        }
    };

    /**
     * Synchronized with cancelReadCardTask so a start and a cancel cannot interleave, and any
     * earlier check or periodic task is cancelled first. The check task waits on the same monitor
     * until this method returns, so mCheckCardReaderTask is assigned before the task reads it.
     */
    private synchronized void startReadCardTask() {
        cancelReadCardTask();
        ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        mCheckCardReaderTask = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Gives up when reading has been turned off, or when the MF reader is selected but
                // AccessControl reports no RFID module.
                if (!isCardReadEnabled()) {
                    return;
                }

                if (getCardReader() == CARD_READER_MF && !isMfReaderActive()) {
                    return;
                }

                synchronized (ID700Peripheral.this) {
                    // Covers a cancel that happened while this check was queued or running.
                    if (Thread.currentThread().isInterrupted()
                            || (mCheckCardReaderTask != null && mCheckCardReaderTask.isCancelled())) {
                        return;
                    }

                    if (mReadCardExecutor == null) {
                        mReadCardExecutor = Executors.newScheduledThreadPool(1, ThreadFactory.myThreadFactory("ReadCard"));
                    }
                    // First read after 500 ms, then every 525 ms in power-saving mode or 350 ms
                    // otherwise; the mode is read only here, so a change takes effect when the
                    // task is scheduled again.
                    mReadCardTask = mReadCardExecutor.scheduleAtFixedRate(mReadCardRunnable, 500, isPowerSaving() ? 525 : 350, TimeUnit.MILLISECONDS);
                }
            }
        });
        // Lets this executor finish its single queued check and then release its thread; each
        // start builds a new one.
        mExecutor.shutdown();
    }

    /**
     * Cancels with interruption and clears both handles; when both are already null it only clears
     * them.
     */
    private synchronized void cancelReadCardTask() {
        if (mCheckCardReaderTask != null && !mCheckCardReaderTask.isDone()) {
            mCheckCardReaderTask.cancel(true);
        }
        mCheckCardReaderTask = null;
        if (mReadCardTask != null && !mReadCardTask.isDone()) {
            mReadCardTask.cancel(true);
        }
        mReadCardTask = null;
    }

    @Override
    public void init(int id, Map<String, String> extras) {
        super.init(id, extras);
        // The flag arrives as a string, so any value other than "true" (case-insensitive) turns
        // distance detection support off.
        if (extras != null && extras.containsKey("peripheral_distance_detect_supported")) {
            setDistanceDetectSupported(Boolean.parseBoolean(extras.get("peripheral_distance_detect_supported")));
        }
        AccessControl.getInstance().initAccessControl(mContextRef.get());
        // A door alarm is broadcast as an intent, then the callback's thread sleeps 3000 ms before
        // returning to DoorSensorManager.
        DoorSensorManager.getInstance().setAlarmCallback(new DoorSensorManager.AlarmCallback() {
            @Override
            public void onAlarm() {
                if (mContextRef == null || mContextRef.get() == null) {
                    return;
                }
                Intent intent = new Intent("com.quanetia.android.core.action.ALARM");
                mContextRef.get().sendBroadcast(intent);
                ThreadHelper.sleep(3000);
            }
        });
    }

    @Override
    public boolean open() throws DeviceException {
        AccessControl.getInstance().openDevice();
        // The event object exists only when support was declared in init, and onDetectEvent drops
        // every detection while it is null.
        if (isDistanceDetectSupported()) {
            mDistanceDetectEvent = new DistanceDetectEvent();
            DistanceDetectManager.getDefault().open(this);
        }
        return true;
    }

    @Override
    public void close() {
        // Teardown stops the tamper monitor and the card scheduler before closing distance
        // detection, the door sensor and finally AccessControl itself.
        resetCrashMonitor();
        TamperAlarmManager.getInstance().stop();
        if (mReadCardExecutor != null && !mReadCardExecutor.isShutdown()) {
            mReadCardExecutor.shutdown();
        }
        // Nulled so the next card-read start creates a fresh scheduler, since a shut-down executor
        // rejects new tasks.
        mReadCardExecutor = null;
        cancelReadCardTask();
        DistanceDetectManager.getDefault().close();
        DoorSensorManager.getInstance().cancel();
        AccessControl.getInstance().closeDevice();
    }

    @Override
    public void free() {
        // Drops the cached buffer and events and releases AccessControl, which has to be set up
        // again through init before reuse.
        super.free();
        mCardBuffer = null;
        mCardEvent = null;
        mDistanceDetectEvent = null;
        AccessControl.getInstance().releaseAccessControl();
    }

    @Override
    public boolean isActive() {
        return AccessControl.getInstance().isOpened();
    }

    @Override
    public long getWaitInterval() {
        return 2000;
    }

    @Override
    public boolean enableLight(boolean enabled) {
        if (enabled) {
            AccessControl.getInstance().setLEDOn();
        } else {
            AccessControl.getInstance().setLEDOff();
        }
        return true;
    }

    @Override
    public boolean enableRelay(int relay, boolean enabled) {
        // RELAY0 drives lock 1, RELAY1 lock 2 and RELAY2 the alarm output; enabled calls the Off
        // setter and disabled the On setter. Any other relay number is ignored, and true is
        // returned in every case.
        if (relay == RELAY0) {
            if (enabled) {
                openLock();
            } else {
                closeLock();
            }
        }
        if (relay == RELAY1) {
            if (enabled) {
                openLock2();
            } else {
                closeLock2();
            }
        }
        if (relay == RELAY2) {
            if (enabled) {
                openLock3();
            } else {
                closeLock3();
            }
        }
        return true;
    }

    @Override
    public boolean setLightBrightness(int brightness) {
        // Only checks that the value lies between 0 and 100; no brightness is sent to hardware.
        return brightness >= LIGHT_OFF && brightness <= MAX_VISIBLE_LIGHT_BRIGHTNESS;
    }

    @Override
    public boolean setWiegandOutProperty(int wiegandFormat, int pulseWidth, int pulseInterval) {
        return WiegandManager.getDefault().setParameters(wiegandFormat, pulseWidth, pulseInterval);
    }

    @Override
    public boolean wiegandOut(String data) {
        return WiegandManager.getDefault().wiegandOut(data);
    }

    @Override
    public boolean setFPPower(boolean on) {
        return false;
    }

    @Override
    public boolean isRtcSupported() {
        return true;
    }

    @Override
    public boolean openWatchdog() {
        return false;
    }

    @Override
    public boolean feedWatchdog(int timeout) {
        return true;
    }

    @Override
    public boolean closeWatchdog() {
        return true;
    }

    @Override
    public void setCpuMaxFreq(int freq) {
        // The value is written to cpu0's scaling_max_freq through execCommand, so a failed write
        // is not reported back.
        execCommand("echo " + freq + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
    }

    @Override
    public void setCpuMinFreq(int freq) {
        execCommand("echo " + freq + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq");
    }

    @Override
    public boolean isTamperAlarmSupported() {
        return true;
    }

    @Override
    public int[] getRtc() {
        return AccessControl.getInstance().getRtc();
    }

    @Override
    public void setRtc(int year, int month, int day, int hour, int minute, int second) {
        AccessControl.getInstance().setRtc(year, month, day, hour, minute, second);
    }

    @Override
    public String getDeviceId() {
        DevicesInfo devicesInfo = new DevicesInfo();
        // Prefers the serial number from DevicesInfo and falls back to the base class serial when
        // it is null or empty.
        String info = devicesInfo.getDeviceSN();
        if (TextUtils.isEmpty(info)) {
            return super.getDeviceId();
        }
        return info;
    }

    @Override
    public String getDeviceMacAddress() {
        DevicesInfo devicesInfo = new DevicesInfo();
        String info = devicesInfo.getDeviceMAC();
        if (TextUtils.isEmpty(info)) {
            return super.getDeviceMacAddress();
        }
        return info;
    }

    @Override
    public void enableCardRead(boolean enabled) {
        // The base flag is stored first because the check task started below reads it through
        // isCardReadEnabled.
        super.enableCardRead(enabled);
        if (enabled) {
            startReadCardTask();
        } else {
            cancelReadCardTask();
        }
    }

    @Override
    public void enableDistanceDetect(boolean enabled) {
        super.enableDistanceDetect(enabled);
        DistanceDetectManager.getDefault().setEnabled(enabled);
    }

    /**
     * Called by DistanceDetectManager; maps the boolean to DETECTED or UNDETECTED on the single
     * reused event and dispatches it to mListeners.
     */
    @Override
    public void onDetectEvent(boolean occurred) {
        if (mDistanceDetectEvent == null || mListeners == null) {
            return;
        }
        mDistanceDetectEvent.setStatus(occurred ? DistanceDetectEvent.DETECTED : DistanceDetectEvent.UNDETECTED);
        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                listener.onEventDispatched(mDistanceDetectEvent);
            }
        }
    }

    @Override
    public void enableTamperAlarm(boolean enabled) {
        super.enableTamperAlarm(enabled);

        if (enabled) {
            // Starts TamperAlarmManager with 2500 and a callback that broadcasts the same alarm
            // intent as the door sensor and then sleeps 3000 ms on the callback's thread.
            TamperAlarmManager.getInstance().start(2500, new TamperAlarmManager.TamperCallback() {
                @Override
                public void onTamper() {
                    if (mContextRef == null || mContextRef.get() == null) {
                        return;
                    }
                    Intent intent = new Intent("com.quanetia.android.core.action.ALARM");
                    mContextRef.get().sendBroadcast(intent);
                    ThreadHelper.sleep(3000);
                }
            });

        } else {
            TamperAlarmManager.getInstance().stop();
        }
    }

    @Override
    public boolean isMfReaderActive() {
        return AccessControl.getInstance().hasRFIDCardModule();
    }

    @Override
    public boolean openDoorSensor() {
        return DoorSensorManager.getInstance().openDoor();
    }

    @Override
    public boolean closeDoorSensor() {
        return DoorSensorManager.getInstance().closeDoor();
    }

    @Override
    public void setDoorSensorMode(int type) {
        DoorSensorManager.getInstance().setDoorSensorMode(type);
    }

    @Override
    public void setDoorSensorDelay(int delay) {
        DoorSensorManager.getInstance().setDoorSensorDelay(delay);
    }

    @Override
    public void setDoorSensorAlarmDelay(int delay) {
        DoorSensorManager.getInstance().setDoorSensorAlarmDelay(delay);
    }

    @Override
    public void enableDoorSensor(boolean enabled) {
        DoorSensorManager.getInstance().enable(enabled);
    }

    @Override
    public boolean setFingerprintSensorPowerOn() {
        // The fingerprint sensor and ID reader share GPIO_182, so switching either one switches
        // both.
        return ZSM760Controller.getInstance().setGpioHigh(GPIO_182);
    }

    @Override
    public boolean setFingerprintSensorPowerOff() {
        return ZSM760Controller.getInstance().setGpioLow(GPIO_182);
    }

    @Override
    public boolean setIdReaderPowerOn() {
        return ZSM760Controller.getInstance().setGpioHigh(GPIO_182);
    }

    @Override
    public boolean setIdReaderPowerOff() {
        return ZSM760Controller.getInstance().setGpioLow(GPIO_182);
    }

    @Override
    public boolean powerOn() {
        // Main power uses GPIO_188, separate from the sensor line, and the result of setting the
        // pin is returned as is.
        return ZSM760Controller.getInstance().setGpioHigh(GPIO_188);
    }

    @Override
    public boolean powerOff() {
        return ZSM760Controller.getInstance().setGpioLow(GPIO_188);
    }

    @Override
    public void onCrashed() {
        super.onCrashed();
        throwCrashedException();
    }

    @Override
    public int doRun() {
        return RESULT_IGNORE;
    }

    @Override
    public int getRelayCount() {
        return 2;
    }

    @Override
    public int getType() {
        return PERIPHERAL_TYPE_ID700;
    }
}
