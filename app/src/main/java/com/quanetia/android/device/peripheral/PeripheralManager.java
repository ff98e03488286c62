/*
 * Holds one process-wide peripheral device and forwards the hardware calls to it: lights, relays,
 * watchdog, Wiegand output, RTC, card reading, power and door sensor. init picks the concrete
 * device class from the params' device type, sets its debug flag and initialises it. open then
 * opens and starts the device, close stops and closes it, and free releases it and clears the
 * reference. The expected order is getInstance, init, open, feature calls, then close and free.
 * getDeviceId and getDeviceMacAddress still answer without a device by reading system information.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.DeviceManagerInterface;
import com.quanetia.android.device.DevicesInfo;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.intfs.PeripheralInterface;
import com.quanetia.android.device.metadata.BiometricDeviceParams;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.util.SerialNoHelper;

/**
 * Every forwarding method below acts only when init has created a device. Otherwise it does
 * nothing and returns false, 0 or null, so callers cannot tell an absent device from a failed
 * call.
 */
public final class PeripheralManager implements DeviceManagerInterface, PeripheralInterface {
    private final static String TAG = "PeripheralManager";

    /**
     * Set only by init; a failed open and free set it back to null, and every forwarding method
     * reads it first.
     */
    private PeripheralDevice device;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private PeripheralManager() {
    }

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile PeripheralManager sInstance;

    /**
     * The outer null check skips locking once the instance exists. The inner check under the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static PeripheralManager getInstance() {
        if (sInstance == null) {
            synchronized (PeripheralManager.class) {
                if (sInstance == null) {
                    sInstance = new PeripheralManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws IllegalArgumentException for null params or for a type with no branch. A later init
     * replaces the held device. With NONE it returns early, and the field keeps whatever an
     * earlier init set, or null.
     */
    @Override
    public void init(Context context, BiometricDeviceParams params) {
        if (params == null) {
            throw new IllegalArgumentException("No device params to be set");
        }

        // Types are compared by identity, and each supported type maps to exactly one device
        // class. For example, PERIPHERAL_ID700 creates ID700Peripheral, which is the class
        // isZSM760 checks for.
        BiometricDeviceType deviceType = params.getDeviceType();
        if (deviceType == BiometricDeviceType.PERIPHERAL_GIKTECH) {
            device = new GiktechPeripheral(context);
        } else if (deviceType == BiometricDeviceType.PERIPHERAL_GIKTECH2) {
            device = new GiktechPeripheral2(context);
        } else if (deviceType == BiometricDeviceType.PERIPHERAL_ID1000) {
            device = new ID1000Peripheral(context);
        } else if (deviceType == BiometricDeviceType.PERIPHERAL_ID2000) {
            device = new ID2000Peripheral(context);
        } else if (deviceType == BiometricDeviceType.PERIPHERAL_ID700) {
            device = new ID700Peripheral(context);
        } else if (deviceType == BiometricDeviceType.PERIPHERAL_ID860) {
            device = new ID860Peripheral(context);
        } else if (deviceType == BiometricDeviceType.PERIPHERAL_ID510) {
            device = new ID510Peripheral(context);
        } else if (deviceType == BiometricDeviceType.NONE) {
            // NONE returns without creating or configuring any device.
            return;
        } else {
            // Any other type clears the field so that the check below throws; this also drops a
            // device set by an earlier init.
            device = null;
        }

        if (device == null) {
            throw new IllegalArgumentException("Invalid peripheral device type:" + deviceType);
        }

        // MUST, 设置参数
        device.setDebuggable(params.isDebuggable());
        // This runs after setDebuggable, so the device is initialised with its debug flag already
        // set, using the index and properties from params.
        device.init(params.getDeviceIndex(), params.getProperties());
    }

    /**
     * Calls start only after open reports success. If open returns false or throws, the finally
     * block closes the device and drops it. If start throws, opened is already true, so the device
     * is kept and the exception reaches the caller.
     */
    @Override
    public boolean open() throws DeviceException {
        if (device != null) {
            boolean opened = false;
            try {
                opened = device.open();
                if (opened) {

                    device.start();

                }

            } finally {
                if (!opened) {
                    // close() also calls stop(), even though start() never ran on this path.
                    close();
                    // With the field cleared, later open calls return false and forwarding calls
                    // do nothing until init runs again.
                    device = null;
                }
            }
            return opened;
        } else {
            return false;
        }
    }

    /**
     * Stops before closing and keeps the reference, so open can run again on the same device
     * without init; only free drops it.
     */
    @Override
    public void close() {
        if (device != null) {
            device.stop();
            device.close();
        }
    }

    /**
     * Any DeviceException from the device's reboot reaches the caller unchanged.
     */
    @Override
    public boolean reboot() throws DeviceException {
        if (device != null) {
            return device.reboot();
        } else {
            return false;
        }
    }

    /**
     * resume, suspend and setResident belong to the implemented interface but have no effect on
     * the held device.
     */
    @Override
    public void resume() {
        // ignore
    }

    @Override
    public void suspend() {
        // ignore
    }

    @Override
    public void setResident(boolean resident) {
        // ignore
    }

    /**
     * Does nothing when no device is held, so a power-saving request made before init is not
     * remembered for the device init later creates.
     */
    @Override
    public void enablePowerSaving(boolean enabled) {
        if (device != null) {
            device.enablePowerSaving(enabled);
        }
    }

    /**
     * Calls free on the device without calling stop or close first, then clears the field, so init
     * is needed before the device can be used again.
     */
    @Override
    public void free() {
        if (device != null) {
            device.free();
            device = null;
        }
    }

    /**
     * A listener passed while no device is held is stored nowhere. Listeners must be added after
     * init, and again after each new init, because init creates a new device object.
     */
    @Override
    public void addEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.addEventListener(listener);
        }
    }

    @Override
    public void removeEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.removeEventListener(listener);
        }
    }

    /**
     * 设置键盘灯状态
     *
     * @param enabled true：打开键盘灯，false：关闭键盘灯.
     * @return true : success, false : failed.
     */
    @Override
    public boolean enableLight(boolean enabled) {
        if (device != null) {
            return device.enableLight(enabled);
        } else {
            return false;
        }
    }

    /**
     * 设置键盘灯亮度等级
     *
     * @param level ：亮度等级.
     * @return true : success, false : failed.
     */
    @Override
    public boolean setLightBrightness(int level) {
        if (device != null) {
            return device.setLightBrightness(level);
        } else {
            return false;
        }
    }

    /**
     * 开启看门狗
     *
     * @return true : success, false : failed.
     */
    @Override
    public boolean openWatchdog() {
        if (device != null) {
            return device.openWatchdog();
        } else {
            return false;
        }
    }

    /**
     * 喂狗
     *
     * @param timeout ：超时时间.
     * @return true : success, false : failed.
     */
    @Override
    public boolean feedWatchdog(int timeout) {
        if (device != null) {
            return device.feedWatchdog(timeout);
        } else {
            return false;
        }
    }

    /**
     * 关闭看门狗
     *
     * @return true : success, false : failed.
     */
    @Override
    public boolean closeWatchdog() {
        if (device != null) {
            return device.closeWatchdog();
        } else {
            return false;
        }
    }

    /**
     * 控制继电器
     *
     * @param relayno 继电器号
     * @param enabled true : 打开继电器 false：关闭继电器
     * @return true : success, false : failed.
     */
    @Override
    public boolean enableRelay(int relayno, boolean enabled) {
        // The relay number is passed through unchecked; getRelayCount gives how many relays the
        // device reports, or 0 with no device.
        if (device != null) {
            return device.enableRelay(relayno, enabled);
        } else {
            return false;
        }
    }

    /**
     * 获取设备的继电器数量
     *
     * @return relay number
     */
    @Override
    public int getRelayCount() {
        if (device != null) {
            return device.getRelayCount();
        } else {
            return 0;
        }
    }

    /**
     * 打开或关闭红外感应
     *
     * @param enabled true : 打开红外感应模块 false：关闭红外感应模块
     */
    @Override
    public void enableDistanceDetect(boolean enabled) {
        if (device != null) {
            device.enableDistanceDetect(enabled);
        }
    }

    /**
     * 红外感应是否已开启
     *
     * @return true : 已开启 false：未开启
     */
    @Override
    public boolean isDistanceDetectEnabled() {
        if (device != null) {
            return device.isDistanceDetectEnabled();
        } else {
            return false;
        }
    }

    /**
     * Turns fingerprint power on or off
     */
    @Override
    public boolean setFPPower(boolean on) {
        if (device != null) {
            return device.setFPPower(on);
        } else {
            return false;
        }
    }

    /**
     * 设置韦根输出参数
     *
     * @param bits     ：韦根位数
     * @param width    ：韦根脉冲宽度
     * @param interval ：韦根脉冲间隔
     */
    @Override
    public boolean setWiegandOutProperty(int bits, int width, int interval) {
        if (device != null) {
            return device.setWiegandOutProperty(bits, width, interval);
        } else {
            return false;
        }
    }

    /**
     * 韦根输出
     *
     * @param wgdata ：韦根数据
     * @return true : success, false : failed.
     */
    @Override
    public boolean wiegandOut(String wgdata) {
        // The Wiegand data string goes to the device unchanged, with no check here against the
        // bits given to setWiegandOutProperty.
        if (device != null) {
            return device.wiegandOut(wgdata);
        } else {
            return false;
        }
    }

    /**
     * Whether the device supports tamper alarm
     *
     * @return true is support tamper alarm, otherwise returns false
     */
    @Override
    public boolean isTamperAlarmSupported() {
        if (device != null) {
            return device.isTamperAlarmSupported();
        } else {
            return false;
        }
    }

    /**
     * Whether tamper alarm is enabled
     *
     * @return true is enabled tamper alarm, otherwise returns false
     */
    @Override
    public boolean isTamperAlarmEnabled() {
        if (device != null) {
            return device.isTamperAlarmEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void enableTamperAlarm(boolean enabled) {
        if (device != null) {
            device.enableTamperAlarm(enabled);
        }
    }

    @Override
    public boolean isRtcSupported() {
        if (device != null) {
            return device.isRtcSupported();
        } else {
            return false;
        }
    }

    @Override
    public int[] getRtc() {
        // Returns the device's array as is, or null with no device, so callers must check for null
        // before reading its fields.
        if (device != null) {
            return device.getRtc();
        } else {
            return null;
        }
    }

    @Override
    public void setRtc(int y, int m, int d, int h, int min, int sec) {
        // Date and time fields go to the device as given, with no range check here.
        if (device != null) {
            device.setRtc(y, m, d, h, min, sec);
        }
    }

    /**
     * Without a device it reads the serial number from DevicesInfo. If that is null or
     * zero-length, it returns SerialNoHelper.getSerialNo() instead.
     */
    @Override
    public String getDeviceId() {
        if (device != null) {
            return device.getDeviceId();
        } else {
            String sn = new DevicesInfo().getDeviceSN();

            if (TextUtils.isEmpty(sn)) {
                return SerialNoHelper.getSerialNo();
            }

            return sn;
        }
    }

    /**
     * Same fallback order as getDeviceId: the device's answer when one is held, else the MAC from
     * DevicesInfo, else NetworkHelper when that is null or empty.
     */
    @Override
    public String getDeviceMacAddress() {
        if (device != null) {
            return device.getDeviceMacAddress();
        } else {
            String macaddr = new DevicesInfo().getDeviceMAC();

            if (TextUtils.isEmpty(macaddr)) {
                return NetworkHelper.getMacAddress();
            }

            return macaddr;
        }
    }

    @Override
    public void enableCardRead(boolean enabled) {
        if (device != null) {
            device.enableCardRead(enabled);
        }
    }

    @Override
    public boolean isCardReadEnabled() {
        if (device != null) {
            return device.isCardReadEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void setCardReader(int cardtype) {
        if (device != null) {
            device.setCardReader(cardtype);
        }
    }

    @Override
    public boolean isMfReaderActive() {
        if (device != null) {
            return device.isMfReaderActive();
        } else {
            return false;
        }
    }

    /**
     * Uses the device's setFingerprintSensorPowerOn, a different device call from setFPPower
     * above.
     */
    @Override
    public boolean setFingerprintSensorPowerOn() {
        if (device != null) {
            return device.setFingerprintSensorPowerOn();
        }

        return false;
    }

    @Override
    public boolean setFingerprintSensorPowerOff() {
        if (device != null) {
            return device.setFingerprintSensorPowerOff();
        }

        return false;
    }

    @Override
    public boolean setIdReaderPowerOn() {
        if (device != null) {
            return device.setIdReaderPowerOn();
        }

        return false;
    }

    @Override
    public boolean setIdReaderPowerOff() {
        if (device != null) {
            return device.setIdReaderPowerOff();
        }
        return false;
    }


    /**
     * 设备设备硬件各种模块上电
     *
     * @return true : success, false : failed.
     */
    @Override
    public boolean powerOn() {
        if (device != null) {
            return device.powerOn();
        } else {
            return false;
        }
    }


    /**
     * 设备设备硬件各种模块下电
     *
     * @return true : success, false : failed.
     */
    @Override
    public boolean powerOff() {
        if (device != null) {
            return device.powerOff();
        } else {
            return false;
        }
    }

    /**
     * 设置CPU的最大频率
     *
     * @param freq CPU最大频率
     */
    @Override
    public void setCpuMaxFreq(int freq) {
        if (device != null) {
            device.setCpuMaxFreq(freq);
        }
    }


    /**
     * 设置CPU的最小频率
     *
     * @param freq CPU最小频率
     */
    @Override
    public void setCpuMinFreq(int freq) {
        if (device != null) {
            device.setCpuMinFreq(freq);
        }
    }


    /**
     * Registers through addEventListener2, not addEventListener. Remove such listeners with
     * removeCardEventListener, which uses the matching removeEventListener2.
     */
    public void addCardEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.addEventListener2(listener);
        }
    }

    public void removeCardEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.removeEventListener2(listener);
        }
    }

    public boolean openDoorSensor() {

        if (device != null) {
            return device.openDoorSensor();
        }

        return false;
    }


    public boolean closeDoorSensor() {
        if (device != null) {
            return device.closeDoorSensor();
        }

        return false;
    }


    /**
     * Mode and the delay values below go to the device unchecked; no range or unit check happens
     * here.
     */
    public void setDoorSensorMode(int mode) {
        if (device != null) {
            device.setDoorSensorMode(mode);
        }

    }

    public void setDoorSensorDelay(int time) {
        if (device != null) {
            device.setDoorSensorDelay(time);
        }
    }

    public void setDoorSensorAlarmDelay(int time) {
        if (device != null) {
            device.setDoorSensorAlarmDelay(time);
        }
    }

    public void enableDoorSensor(boolean enable) {
        if (device != null) {
            device.enableDoorSensor(enable);
        }
    }

    /**
     * Registers through the device's addCrashedListener, a call separate from addEventListener and
     * addEventListener2; remove such listeners with removeCrashListener.
     */
    public void addCrashListener(DeviceEventListener listener) {
        if (device != null) {
            device.addCrashedListener(listener);
        }
    }

    public void removeCrashListener(DeviceEventListener listener) {
        if (device != null) {
            device.removeCrashedListener(listener);
        }
    }


    /**
     * True only when the current device is an ID700Peripheral, and false when no device is set.
     */
    public boolean isZSM760() {
        return device != null && device instanceof ID700Peripheral;
    }


}
