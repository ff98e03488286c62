/*
 * Drives an ID card reader attached over a serial port. open reads the port, power, baud rate and
 * optional serial device from the parameters, powers the device, builds a reader through
 * IDCardReaderFactory, confirms it answers and stores its formatted SAM ID in the "samid" system
 * property. close undoes this and powers off. Both hold the shared semaphore while they work, so
 * neither can run while the other holds it. mDeviceOpened is set at the end of open and cleared
 * early in close; it gates readMfCard and isActive, and isActive also reads the "samid" property
 * that open writes.
 */
package com.quanetia.android.device.idreader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.HHDeviceControl;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.idcard.IDCardReaderFactory;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.util.HexDump;
import com.quanetia.android.util.ThreadHelper;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class SerialIdReader extends IdReaderDevice {

    private static final String TAG = SerialIdReader.class.getSimpleName();
    private final Context context;
    /**
     * open overwrites this with the "power" parameter, and close powers off only when that value
     * is non-empty.
     */
    private String idPower = "5V,rfid power";
    /**
     * Time of the first getDeviceStatus call after open; 0 means not yet stamped.
     */
    private long checkStatusTimeInMillis;
    /**
     * Receives MF_GET_SNR output; allocated by init and dropped by free, so readMfCard relies on
     * init having run.
     */
    private byte[] cardNoBuffer;

    public SerialIdReader(Context context) {
        this.context = context;
    }

    /**
     * Reverses character order, e.g. "A1B2" becomes "2B1A".
     */
    private static String reverseString(String s) {
        return new StringBuffer(s).reverse().toString();
    }

    /**
     * Polls the reader status up to 3 times, 50 ms apart, with no sleep after the last try. An
     * IDCardReaderException counts as a failed try. Throws DeviceException once all tries fail.
     */
    private void checkIdReaderExisted() throws DeviceException {
        int retryCount = 3;
        do {
            try {
                if (reader.getStatus(idPort)) {
                    Log.i(TAG, "Id reader found");
                    return;
                }
            } catch (IDCardReaderException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "Id reader not found(" + retryCount + ")");
            if (--retryCount > 0) {
                ThreadHelper.sleep(50);
            }
        } while (retryCount > 0);

        throw new DeviceException("Id reader not found");
    }

    @Override
    public void init(int index, Map<String, String> params) {
        super.init(index, params);
        // Each init allocates a fresh 64-byte buffer, replacing any earlier one.
        cardNoBuffer = new byte[64];
    }

    @Override
    public boolean open() throws DeviceException {
        if (!isDebuggable()) {
            LogHelper.setLevel(10);
        } else {
            LogHelper.setLevel(Log.VERBOSE);
        }

        // acquired records whether a permit was taken, so finally releases only when acquire
        // returned; an interrupt while waiting releases nothing.
        boolean acquired = false;
        try {
            semaphore.acquire();
            acquired = true;
            idPort = getIntegerParamValue("port", mParams);
            idPower = getStringParamValue("power", mParams);
            final int baudrate = getIntegerParamValue("baudrate", mParams);
            final String serialPort = getStringParamValue("serialport_device", mParams);

            Map<String, Object> params = new HashMap<>();
            params.put("param.key.baudrate", baudrate);
            if (!TextUtils.isEmpty(serialPort)) {
                params.put("param.key.serialname", serialPort);
            }

            // Power is switched on before the reader is created and opened. With no power setting,
            // this step is skipped.
            if (!TextUtils.isEmpty(idPower)) {
                HHDeviceControl.HHDevicePowerOn(idPower);
            }

            // With no serial device path, the HHSERIALPORT transport is used and no serial name is
            // passed in params.
            final TransportType transportType = TextUtils.isEmpty(serialPort) ? TransportType.HHSERIALPORT : TransportType.SERIALPORT;
            reader = IDCardReaderFactory.createIDCardReader(context, transportType, params);
            try {
                // A DeviceException from checkIdReaderExisted is not caught here, so open exits
                // with mDeviceOpened still false while finally still releases the permit.
                reader.open(idPort);
                checkIdReaderExisted();
            } catch (IDCardReaderException e) {
                throw new DeviceException(e);
            }

            Log.i(TAG, "Open id reader succeeded");

            // Reads the SAMID up to 3 times, 300 ms apart, stopping at the first non-empty value.
            // Open still succeeds if none is read.
            int attempts = 3;
            do {
                try {
                    String samid = reader.getSAMID(idPort);
                    if (samid != null) {
                        samid = formatSamId(samid);
                    }
                    // Checked again after formatting, so a null from formatSamId clears the
                    // property instead of reaching System.setProperty, which throws on a null
                    // value.
                    if (samid != null) {
                        System.setProperty("samid", samid);
                    } else {
                        System.clearProperty("samid");
                    }

                    // An empty SAM ID is stored but still counts as a miss, so the loop retries.
                    if (!TextUtils.isEmpty(samid)) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (--attempts > 0) {
                    ThreadHelper.sleep(300);
                }
            } while (attempts > 0);

            // Zero restarts the one-second grace window in getDeviceStatus for the new session.
            checkStatusTimeInMillis = 0;
            // Set last, so code reading mDeviceOpened never sees a half-opened device.
            mDeviceOpened.set(true);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
    }

    @Override
    public void close() {
        // super.close() runs before the semaphore is taken.
        super.close();
        boolean acquired = false;
        try {
            semaphore.acquire();
            acquired = true;
            // Cleared before the delay and teardown, so readMfCard returns null and isActive false
            // from here on.
            mDeviceOpened.set(false);
            ThreadHelper.sleep(300);
            if (reader != null) {
                try {
                    reader.close(idPort);
                } catch (IDCardReaderException e) {
                    e.printStackTrace();
                } finally {
                    // destroy and power-off sit in finally, so they run even when reader.close
                    // throws.
                    IDCardReaderFactory.destroy(reader);

                    if (!TextUtils.isEmpty(idPower)) {
                        HHDeviceControl.HHDevicePowerOff(idPower);
                        HHDeviceControl.HHDeviceSwitchSerial(11);
                    }
                }
                // With the reader gone, getDeviceStatus returns false once its grace window has
                // passed, and the next open creates a new reader.
                reader = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
    }

    @Override
    public void free() {
        super.free();
        cardNoBuffer = null;
    }

    @Override
    public boolean isActive() {
        // Active means opened and a SAM ID known, either from the "samid" property or from the
        // reader's check string; any exception from that call counts as inactive.
        if (mDeviceOpened.get()) {
            final String samid = System.getProperty("samid");
            if (!TextUtils.isEmpty(samid)) {
                return true;
            }

            try {
                return reader != null && !TextUtils.isEmpty(reader.getCheckSamidStr());
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean getDeviceStatus() {
        final long checkTime = System.currentTimeMillis();
        // Only the first call after open stamps the time. E.g. first call at 5000 ms: calls up to
        // 5999 return true without touching the reader, and from 6000 on each call polls
        // getStatus. Math.abs also keeps a clock set back by under a second inside the window.
        if (checkStatusTimeInMillis == 0) {
            checkStatusTimeInMillis = checkTime;
        }

        if (Math.abs(checkTime - checkStatusTimeInMillis) < 1000) {
            return true;
        }

        if (reader != null) {
            try {
                return reader.getStatus(idPort);
            } catch (IDCardReaderException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public String readMfCard() {
        // Returns null when not opened, when MF_GET_SNR reports false, or when it throws.
        if (!mDeviceOpened.get()) {
            return null;
        }

        try {
            // Fills cardNoBuffer; only its first four bytes are read below.
            final boolean ok = reader.MF_GET_SNR(idPort, (byte) 0x26, (byte) 0x0, cardNoBuffer);
            if (ok) {
                // 前四个字节为卡号
                String cardNo = HexDump.toHexString2(cardNoBuffer, 0, 4, true);
                try {
                    // Hex to decimal, e.g. "0000012C" becomes "300". On a parse failure the hex
                    // string is returned unchanged.
                    cardNo = new BigInteger(cardNo, 16).toString(10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return cardNo;
            }
        } catch (IDCardReaderException e) {
        }
        return null;
    }

    @Override
    public void onPowerUpAgain() {
        try {
            // Waits 1.5 s after power returns, then reboots; a DeviceException is logged and not
            // passed on to the caller.
            ThreadHelper.sleep(1500);
            reboot();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getType() {
        return IDREADER_DEVICE_TYPE_SERIAL;
    }

    @Override
    public long getWaitInterval() {
        return 250;
    }
}
