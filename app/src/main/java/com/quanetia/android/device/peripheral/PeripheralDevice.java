/*
 * Base class for the peripherals, holding type codes and shared constants plus the feature flags
 * set through the enable and set methods. Optional hardware hooks default to false or to no-ops,
 * and the door-sensor open and close hooks default to true, so a subclass overrides only what its
 * board supports. ID700Peripheral's enable overrides call super first so that getters such as
 * isCardReadEnabled stay current for its background tasks.
 */
package com.quanetia.android.device.peripheral;

import com.quanetia.android.device.AbstractRunnableDevice;
import com.quanetia.android.device.intfs.PeripheralInterface;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.util.SerialNoHelper;

public abstract class PeripheralDevice extends AbstractRunnableDevice implements PeripheralInterface {

    /**
     * 外设类型
     * 1.USB设备 2.格科 3.格科 4.ID1000
     * 5.ID2000
     */
    public static final int PERIPHERAL_TYPE_USB = 1;
    public static final int PERIPHERAL_TYPE_GIKTECH = 2;
    public static final int PERIPHERAL_TYPE_GIKTECH2 = 3;
    public static final int PERIPHERAL_TYPE_ID1000 = 4;
    public static final int PERIPHERAL_TYPE_ID2000 = 5;
    public static final int PERIPHERAL_TYPE_ID700 = 6;
    public static final int PERIPHERAL_TYPE_ID860 = 7;
    public static final int PERIPHERAL_TYPE_ID510 = 8;

    public static final int LIGHT_OFF = 0;
    public static final int LIGHT_ON = 1;
    public static final int MAX_VISIBLE_LIGHT_BRIGHTNESS = 100;

    public static final int RELAY0 = 0;
    public static final int RELAY1 = 1;
    public static final int RELAY2 = 2;

    public static final int DOOR_SENSOR_STATE_NC = 0;
    public static final int DOOR_SENSOR_STATE_NO = 1;

    public static final int DOOR_SENSOR_TYPE_NC = 0;
    public static final int DOOR_SENSOR_TYPE_NO = 1;
    public static final int DOOR_SENSOR_TYPE_NONE = -1;

    public static final int TAMPERED = 1;

    public static final int CARD_READER_MF = 0;
    public static final int CARD_READER_WIEGAND = 1;

    /**
     * These values run opposite to their names: OFF is 1 and ON is 0.
     */
    public static final int DOOR_SENSOR_BUTTON_OFF = 1;
    public static final int DOOR_SENSOR_BUTTON_ON = 0;

    public static final int GPIO_MODE_APP = 0;
    public static final int GPIO_MODE_KERNEL = 1;

    /**
     * All flags start false and change only through their enable or set methods.
     */
    private boolean distanceDetectEnabled = false;
    private boolean tamperAlarmEnabled = false;
    private boolean cardReadEnabled = false;
    private boolean distanceDetectSupported = false;
    /**
     * Defaults to the MF reader; ID700Peripheral's read loop switches on this value, and a value
     * matching neither reader constant yields no card number.
     */
    private int cardReader = CARD_READER_MF;

    public PeripheralDevice(boolean runningInBackground) {
        super(runningInBackground);
    }

    public abstract int getType();

    @Override
    public void enableDistanceDetect(boolean enabled) {
        distanceDetectEnabled = enabled;
    }

    @Override
    public boolean isDistanceDetectEnabled() {
        return this.distanceDetectEnabled;
    }

    @Override
    public boolean isTamperAlarmEnabled() {
        return tamperAlarmEnabled;
    }

    @Override
    public void enableTamperAlarm(boolean enabled) {
        this.tamperAlarmEnabled = enabled;
    }

    /**
     * Identity defaults to the system serial and network MAC helpers; ID700Peripheral tries
     * DevicesInfo first and falls back here when that is empty.
     */
    @Override
    public String getDeviceId() {
        return SerialNoHelper.getSerialNo();
    }

    @Override
    public String getDeviceMacAddress() {
        return NetworkHelper.getMacAddress();
    }

    @Override
    public void enableCardRead(boolean enabled) {
        cardReadEnabled = enabled;
    }

    @Override
    public boolean isCardReadEnabled() {
        return cardReadEnabled;
    }

    @Override
    public void setCardReader(int reader) {
        cardReader = reader;
    }

    public int getCardReader() {
        return cardReader;
    }

    public boolean isDistanceDetectSupported() {
        return distanceDetectSupported;
    }

    public void setDistanceDetectSupported(boolean distanceDetectSupported) {
        this.distanceDetectSupported = distanceDetectSupported;
    }

    /**
     * CPU frequency hooks ignore the value by default; ID700Peripheral overrides them to write the
     * value through a shell command.
     */
    @Override
    public void setCpuMaxFreq(int freq) {
    }

    @Override
    public void setCpuMinFreq(int freq) {
    }

    /**
     * The reader and power hooks below return false by default, so ID700Peripheral's MF card check
     * never passes for a subclass that does not override isMfReaderActive.
     */
    @Override
    public boolean isMfReaderActive() {
        return false;
    }

    @Override
    public boolean setIdReaderPowerOn() {
        return false;
    }

    @Override
    public boolean setIdReaderPowerOff() {
        return false;
    }

    @Override
    public boolean setFingerprintSensorPowerOn() {
        return false;
    }

    @Override
    public boolean setFingerprintSensorPowerOff() {
        return false;
    }

    @Override
    public boolean powerOn() {
        return false;
    }

    @Override
    public boolean powerOff() {
        return false;
    }

    /**
     * Door-sensor hooks report success and do nothing unless overridden, as ID700Peripheral does
     * through DoorSensorManager.
     */
    public boolean openDoorSensor() {
        return true;
    }

    public boolean closeDoorSensor() {
        return true;
    }

    public void setDoorSensorMode(int modeType) {
    }

    public void setDoorSensorDelay(int delay) {
    }

    public void setDoorSensorAlarmDelay(int delay) {
    }

    public void enableDoorSensor(boolean enabled) {
    }
}
