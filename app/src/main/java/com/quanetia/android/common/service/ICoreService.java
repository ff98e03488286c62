package com.quanetia.android.common.service;

import com.quanetia.android.device.exception.DeviceException;

/**
 * Describes all APIs exposed by core service.
 */
public interface ICoreService {

    /**
     * Cancels the ongoing database interaction.
     *
     * @return true if success, false otherwise.
     */
    boolean cancelDbInteraction();

    /*----------------------------Interaction with Bio Algorithm and Bio Devices------------------*/

    /**
     * Opens the sensor when you want to collect fingerprint.
     * 启动指纹采集仪器, 打开指纹特征采集、识别等功能
     *
     * @return true if success, false otherwise.
     */
    boolean openFingerprintSensor() throws DeviceException;

    /**
     * Stops collecting, recognizing data from the fingerprint sensor.
     * 停止指纹采集仪器, 不再进行指纹采集
     */
    void closeFingerprintSensor();

    /**
     * Stops collecting, recognizing data from the fingerprint sensor asynchronously.
     * 停止指纹采集仪器, 不再进行指纹采集
     */
    void closeFingerprintSensorAsync();

    /**
     * Opens the sensor asynchronously
     */
    void openFingerprintSensorAsync();

    void initFingerprintAlgorithm();

    void destroyFingerprintAlgorithm();

    String getFingerprintFirmwareVersion();

    /**
     * Opens the system ID reader device.
     *
     * @return true if the ID reader opens successfully, false otherwise.
     */
    boolean openIdReader() throws DeviceException;

    /**
     * Closes the system ID reader device.
     */
    void closeIdReader();

    /**
     * Opens the system ID reader device asynchronously
     */
    void openIdReaderAsync();

    /**
     * Closes the system ID reader device asynchronously
     */
    void closeIdReaderAsync();

    /**
     * Power up the system card reader device asynchronously
     */
    void openCardDeviceAsync();

    /**
     * Power down the system card reader device and close card reading
     * asynchronously
     */
    void closeCardDeviceAsync();

    /**
     * Opens the peripheral device.
     * @throws DeviceException
     */
    boolean openPeripheralDevice() throws DeviceException;

    /**
     * Closes the peripheral device.
     */
    void closePeripheralDevice();

    /**
     * Opens the system barcode scanner asynchronously.
     */
    void openBarcodeScannerAsync();

    /**
     * Closes the system barcode scanner asynchronously.
     */
    void closeBarcodeScannerAsync();

    /**
     * Opens the printer asynchronously.
     */
    void openPrinterAsync();

    /**
     * Closes the printer asynchronously.
     */
    void closePrinterAsync();

    /**
     * Enables or disables automatic time.
     */
    void enableAutoTime(boolean enable);

    /*----------------------------Sync Device RTC and System Time----------------------------*/

    /**
     * Sync system time to device RTC
     */
    void syncRtc();

    void playTts(String text);

    void playTts(String text, int delayMs);

    /**
     * Authorize face algorithm.
     *
     * @param instCode installation code of the algorithm.
     * @param license authorization code.
     */
    boolean authorizeFaceAlgorithm(int instCode, String license);

    boolean authorizeFaceAlgorithm(int instCode, byte[] license);

    /**
     * Initializes face algorithm.
     *
     * @param instCode installation code of the algorithm.
     */
    void initFaceAlgorithm(int instCode, boolean motherboard);

    void setFaceDetectDistance(int min, int max);

    void setMinEyeDistance(int instCode, int distance);

    /**
     * Destroys face algorithm.
     */
    void destroyFaceAlgorithm(int id);

    void setVisibleLightBrightness(int value);

    boolean openLock();

    boolean closeLock();

    boolean openDoorSensor();

    boolean closeDoorSensor();

    boolean lightOn();

    boolean lightOff();

    boolean isLightOn();

    boolean isLightOff();

    boolean forceLightOff();

    boolean enableDistanceDetect();

    boolean disableDistanceDetect();

    void wiegandOut(String cardNum);
}
