package com.quanetia.android.device.intfs;

/**
 * Board-level peripherals: power, RTC, lights, relays, watchdog, CPU frequency, distance
 * detection, Wiegand output, card reading and tamper alarm. The RTC is exchanged as six ints in
 * year, month, day, hour, minute, second order, so getRtc's array lines up with setRtc's
 * parameters. Check isRtcSupported and isTamperAlarmSupported before relying on those features.
 * Relay channels are indexes into the relays counted by getRelayCount. Distance detection results
 * arrive as DistanceDetectEvent.
 */
public interface PeripheralInterface {

    /**
     * Power on
     *
     * @return return true if successful or false otherwise
     */
    boolean powerOn();

    /**
     * Power off
     *
     * @return return true if successful or false otherwise
     */
    boolean powerOff();

    /**
     * Gets the RTC of the device.<br>
     * The RTC returned is an array of six elements, which respectively contains
     * the year, month, day, hour, minute and second.
     *
     * @return the RTC of the device
     */
    int[] getRtc();

    /**
     * Sets the RTC of the device.
     *
     * @param year   The year of the RTC.
     * @param month  The month of the RTC.
     * @param day    The day of the RTC.
     * @param hour   The hour of the RTC.
     * @param minute The minute of the RTC.
     * @param second The second of the RTC.
     */
    void setRtc(int year, int month, int day, int hour, int minute, int second);

    /**
     * Enable or disable the on-board lights
     *
     * @param enabled {@code true} means to enable the lights, {@code false} means the opposite
     * @return return true if successful or false otherwise
     */
    boolean enableLight(boolean enabled);

    
    /**
     * Enable or disable the Fp
     *
     * @param enabled {@code true} means to enable the fp, {@code false} means the opposite
     * @return return true if successful or false otherwise
     */
    boolean setFPPower(boolean enabled);

    

    /**
     * Sets the brightness of the lights.
     *
     * @param level The brightness level to set.
     * @return return true if successful or false otherwise
     */
    boolean setLightBrightness(int level);

    /**
     * Gets the ID of the device.
     *
     * @return the the ID of the device
     */
    String getDeviceId();

    /**
     * Gets the number of relays.
     *
     * @return the number of relays
     */
    int getRelayCount();

    /**
     * Enables or disables a specific relay.
     *
     * @param channel The index of the relay
     * @param enabled {@code true} means to enable the relay, {@code false} means the opposite
     * @return return true if successful or false otherwise
     */
    boolean enableRelay(int channel, boolean enabled);

    /**
     * Gets the MAC address of the device.
     *
     * @return the MAC address of the device
     */
    String getDeviceMacAddress();

    /**
     * Feed the watch dog with a timeout specifying
     *
     * @param timeout The timeout value
     * @return return true if successful or false otherwise
     */
    boolean feedWatchdog(int timeout);

    /**
     * Enable to watch dog, AKA to start the watch dog.
     *
     * @return return true if successful or false otherwise
     */
    boolean openWatchdog();

    /**
     * Disable to watch dog, AKA to stop the watch dog.
     *
     * @return return true if successful or false otherwise
     */
    boolean closeWatchdog();

    /**
     * Set minimum frequency of CPU
     *
     * @param frequency Minimum frequency
     */
    void setCpuMinFreq(int frequency);

    /**
     * Set max frequency of CPU
     *
     * @param frequency Max frequency
     */
    void setCpuMaxFreq(int frequency);

    /**
     * Enable or disable the distance detection function.<br>
     * The full class name of the related event is <code>com.quanetia.android.device.metadata.DistanceDetectEvent</code>.
     *
     * @param enabled {@code true} means to enable, {@code false} means the contrary
     */
    void enableDistanceDetect(boolean enabled);

    /**
     * Check if the distance detection function is enabled.
     *
     * @return {@code true} means enabled, {@code false} means the contrary
     */
    boolean isDistanceDetectEnabled();

    /**
     * Set the wiegand output properties.
     */
    boolean setWiegandOutProperty(int bits, int width, int interval);

    /**
     * Write the wiegand output.
     *
     * @param data
     */
    boolean wiegandOut(String data);

    /**
     * Enable or disable the card read function.
     *
     * @param enabled {@code true} means to enable the card read function, {@code false} means the opposite
     */
    void enableCardRead(boolean enabled);

    /**
     * Check if the card read function is enabled.
     *
     * @return {@code true} if enabled, {@code false} if not
     */
    boolean isCardReadEnabled();

    /**
     * Enable or disable the tamper alarm function.
     *
     * @param enabled {@code true} means to enable the tamper alarm function, {@code false} means the opposite
     */
    void enableTamperAlarm(boolean enabled);

    /**
     * Check if the tamper alarm function is supported.
     *
     * @return {@code true} if supported, {@code false} if not
     */
    boolean isTamperAlarmSupported();

    /**
     * Check if the tamper alarm function is enabled.
     *
     * @return {@code true} if enabled, {@code false} if not
     */
    boolean isTamperAlarmEnabled();

    /**
     * Check the source of the card register.
     *
     * @return {@code true} if it is MF source, {@code false} if it is not from MF
     */
    boolean isMfReaderActive();


    /**
     * Check if there is an RTC.
     *
     * @return {@code true} means it support RTC, {@code false} means the opposite
     */
    boolean isRtcSupported();
    
    
    /**
     * Powers the fingerprint sensor on without a flag. It pairs with setFingerprintSensorPowerOff
     * and sits beside setFPPower(boolean), which takes the state as an argument.
     */
    boolean setFingerprintSensorPowerOn();
    
    boolean setFingerprintSensorPowerOff();
    
    /**
     * Powers the ID reader on; it pairs with setIdReaderPowerOff below.
     */
    boolean setIdReaderPowerOn();
    
    boolean setIdReaderPowerOff();
    
    /**
     * Card reader setting passed as a single int. It is separate from enableCardRead, which only
     * switches reading on or off.
     */
    void setCardReader(int data);
    
}
