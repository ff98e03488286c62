/*
 * Drives a USB-attached controller board through the SCSI transport: each operation becomes one
 * framed request, built and retried by protocolTransmit and accepted by protocolParse only when
 * the reply echoes the request's sequence number. On top of that framing sit GPIO outputs and
 * inputs, the RTC, watchdog, analog input, three serial ports, Wiegand input and output, a card
 * module reached over one of those ports, and firmware upgrade from an Intel HEX file. openDevice
 * or openDeviceEx must run first, because protocolTransmit throws while deviceOpen is false, and
 * card commands also need RFIDModuleInit to succeed. Most public methods lock on Device.class, so
 * exchanges from all instances run one at a time.
 */
package com.quanetia.android.device;

import android.content.Context;
import android.util.Log;

import com.quanetia.android.constant.SdkException;
import com.quanetia.android.usb.SCSI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class Device {
    private static final String TAG = "USB_Device";

    /**
     * Context handed to SCSI.scsiOpen; when it is null, openDeviceEx throws -1503 and
     * openDeviceUpgrade returns false.
     */
    private Context appContext;
    /**
     * Transport for every frame: protocolTransmit writes one 512-byte request and reads 525-byte
     * replies through it.
     */
    private SCSI scsiDevice = new SCSI();

    /**
     * Set from scsiOpen's result and cleared by closeDevice; the untimed protocolTransmit throws
     * -1500 while it is false, which is what makes opening the device a precondition for nearly
     * every call.
     */
    private boolean deviceOpen = false;
    /**
     * Sequence number written into byte 3 of each request and required back in byte 3 of the
     * reply; it advances only after a reply is accepted, and as a byte it wraps from 127 to -128.
     */
    private byte number = 0;

    /**
     * True only after RFIDModuleInit recognized a module; checkCard, readBlock, writeBlock and
     * setSectorKeyA throw -1500 while it is false. closeDevice leaves it unchanged.
     */
    private boolean rfidInit = false;
    /**
     * Serial port (1 to 3) the card module sits on, stored by RFIDModuleInit and used by the probe
     * and every card command, so card calls must follow a successful init on the intended port.
     */
    private int uartNumberTmp = 1;

    public Device(Context context) {
        this.appContext = context;
    }

    /**
     * Get the SDK version
     *
     * @return
     */
    public String getSdkVersion() {
        return "1.1.11";
    }

    /**
     * Open device
     *
     * @return
     * @throws SdkException
     */
    public boolean openDevice() throws SdkException {
        // Runs openDeviceEx, then on success sets the GPIO defaults and probes the card module on
        // port 1. The RFIDModuleInit call sits inside the log argument, so it runs whenever the
        // defaults succeed; its result is only logged and doesn't change the return value, though
        // its exceptions still propagate. A failed GPIO default returns false with the device left
        // open.
        synchronized (Device.class) {
            openDeviceEx();
            if (deviceOpen) {
                if (!setGPIOProDefault()) {
                    return false;
                }
                SdkException.LOGE(TAG, "openDevice=====Device open success." + "RFID init:" + RFIDModuleInit(1));
            }

            return deviceOpen;
        }
    }


    /**
     * Set the GPIOs to their default state
     */
    private boolean setGPIOProDefault() throws SdkException {
        // alarm
        setGPIOStatus(1, 1);
        // Output pins get their level before their direction, so they begin at status 1 once
        // switched; the LED pins 11 and 3 only get a direction. Only the alarm pin's direction
        // result and the final fingerprint pin's direction result decide the return value; the
        // other results are ignored, though any exception still ends the sequence.
        if (!setGPIOPro(1, 1, 0)) {
            return false;
        }
        // lock 1
        setGPIOStatus(9, 1);
        setGPIOPro(9, 1, 0);
        // lock 2
        setGPIOStatus(10, 1);
        setGPIOPro(10, 1, 0);
        // button 2, button 1, sensor 1, sensor 2, alarm key
        setGPIOPro(5, 0, 0);
        setGPIOPro(6, 0, 0);
        setGPIOPro(4, 0, 0);
        setGPIOPro(12, 0, 0);
        setGPIOPro(2, 0, 0);
        // LED, infrared LED
        setGPIOPro(11, 1, 0);
        setGPIOPro(3, 1, 0);
        // USB power
        setGPIOStatus(7, 1);
        setGPIOPro(7, 1, 0);
        // fingerprint power
        setGPIOStatus(8, 1);
        return setGPIOPro(8, 1, 0);
    }

    /**
     * Open device extension
     *
     * @return
     */
    public boolean openDeviceEx() throws SdkException {
        // closeDevice runs first, so an open session is torn down and reopened rather than reused.
        synchronized (Device.class) {
            closeDevice();
            if (deviceOpen) {
                return true;
            }

            if (appContext == null) {
                throw new SdkException(-1503);
            }
            // deviceOpen has to be set before getMcuVersion, since protocolTransmit refuses to
            // send while it is false.
            deviceOpen = scsiDevice.scsiOpen(appContext);
            if (deviceOpen) {
                byte[] ver = new byte[30];
                // The version query proves the board answers; an empty or failed reply throws
                // -1500 with deviceOpen still true.
                int len = getMcuVersion(ver);
                if (len <= 0) {
                    throw new SdkException(-1500);
                }
                String string = new String(ver);
                SdkException.LOGE(TAG, "openDevice=====getMcuVersion:" + string);
                // A version string containing BOOT past its first character throws -1509 instead
                // of finishing the open; new String decodes the whole 30-byte buffer with the
                // platform charset, trailing zero bytes included.
                if (string.indexOf("BOOT") > 0) {
                    throw new SdkException(-1509);
                } else {
                    SdkException.LOGD(TAG, "openDevice=====Device open success.");
                }
            }

            return deviceOpen;
        }
    }

    /**
     * Close device
     */
    public void closeDevice() {
        synchronized (Device.class) {
            // The flag is cleared before scsiClose so later calls throw -1500; calling it while
            // closed does nothing. The sequence number and card state are kept.
            if (deviceOpen) {
                deviceOpen = false;
                scsiDevice.scsiClose();
                SdkException.LOGE(TAG, "Device close success");
            }
        }
    }

    /**
     * Get MCU version
     *
     * @param data
     * @return
     */
    public int getMcuVersion(byte[] data) throws SdkException {
        synchronized (Device.class) {
            // Command 0, subcommand 1 with no payload; the reply is copied into data and its
            // length returned. A reply longer than data makes protocolParse return -1503, which
            // protocolTransmit treats as a bad read and retries until it gives up with -1502.
            int res = protocolTransmit((byte) 0, (byte) 1, null, data);
            SdkException.LOGD(TAG, "getMcuVersion=====res:" + bytesToHexString(data)
                    + "========string:" + (new String(data)));

            return res;
        }
    }

    /**
     * Configure a GPIO
     *
     * @param GPIONum   1~12
     * @param direction 0~1
     * @param gPIOType  0~1
     * @return
     */
    public boolean setGPIOPro(int GPIONum, int direction, int gPIOType) throws SdkException {
        synchronized (Device.class) {
            boolean ret = true;
            byte[] data = new byte[3];
            // Pins outside 1 to 12 or flags outside 0 to 1 throw -1503 before anything is sent;
            // the three values go out as one byte each under command 3, subcommand 2.
            if (GPIONum > 12 || GPIONum < 1 || direction > 1 || direction < 0 || gPIOType > 1 || gPIOType < 0) {
                throw new SdkException(-1503);
            }
            data[0] = (byte) GPIONum;
            data[1] = (byte) direction;
            data[2] = (byte) gPIOType;
            ret = protocolTransmit((byte) 3, (byte) 2, data, null) < 0 ? false : true;
            return ret;
        }
    }

    /**
     * Set the output status of a GPIO
     *
     * @param GPIONum 1~12
     * @param status  0:OFF  1:ON
     * @return
     */
    public boolean setGPIOStatus(int GPIONum, int status) throws SdkException {
        synchronized (Device.class) {
            boolean ret = true;
            byte[] data = new byte[2];
            // Same validation as setGPIOPro; the pin and level travel under command 3, subcommand
            // 1, and any negative transport result becomes false.
            if (GPIONum > 12 || GPIONum < 1 || status > 1 || status < 0) {
                throw new SdkException(-1503);
            }
            data[0] = (byte) GPIONum;
            data[1] = (byte) status;
            ret = protocolTransmit((byte) 3, (byte) 1, data, null) < 0 ? false : true;
            return ret;
        }
    }

    /**
     * Get the input status of a GPIO
     *
     * @param GPIONum 1~12
     * @return
     */
    public int getGPIOStatus(int GPIONum) throws SdkException {
        // Validation runs before taking the lock, so a bad pin throws -1503 without waiting on
        // another thread's exchange.
        if (GPIONum > 12 || GPIONum < 1) {
            throw new SdkException(-1503);
        }
        synchronized (Device.class) {
            byte[] data = new byte[2];
            byte[] result = new byte[2];
            int ret = 0;
            data[0] = (byte) GPIONum;
            data[1] = 0;
            // The request carries the pin and a zero; the level comes back in byte 1 of the reply,
            // and a transport failure throws -1502 rather than returning a value.
            ret = protocolTransmit((byte) 3, (byte) 0, data, result);
            if (ret < 0) {
                throw new SdkException(-1502);
            }

            return result[1];
        }
    }

    /**
     * @param data 6 bytes
     * @return
     */
    public boolean setEncryptData(byte[] data) throws SdkException {
        synchronized (Device.class) {
            // Exactly six bytes are required, other lengths throw -1503; they go out unchanged
            // under command 0, subcommand 4.
            if (data.length != 6) {
                throw new SdkException(-1503);
            }
            int res = protocolTransmit((byte) 0, (byte) 4, data, null);
            SdkException.LOGD(TAG, "setEncryptData=====res:" + bytesToHexString(data));
            return res < 0 ? false : true;
        }
    }

    /**
     * Feed the watchdog
     *
     * @return
     */
    public boolean watchdog() throws SdkException {
        synchronized (Device.class) {
            byte[] res = new byte[2];
            int status;

            // A transport failure returns false, while a reply whose first byte isn't 1 throws
            // -1508, so callers must handle both outcomes.
            status = protocolTransmit((byte) 0, (byte) 2, null, res);
            if (status >= 0) {
                if (status < 0 || res[0] != 1) {
                    throw new SdkException(-1508);
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Set the watchdog time
     *
     * @param time
     * @return
     */
    public boolean setWatchdogTime(int time) throws SdkException {
        synchronized (Device.class) {
            boolean res;
            byte[] data = new byte[2];

            // Only the low 16 bits of time are sent, high byte first: 300 becomes 0x01, 0x2C, and
            // 70000 is sent as 70000 - 65536 = 4464.
            data[0] = (byte) ((time & 0xFF00) >> 8);
            data[1] = (byte) (time & 0x00FF);

            res = protocolTransmit((byte) 7, (byte) 0, data, null) < 0 ? false : true;

            return res;
        }
    }

    /**
     * Days per month for a non-leap year, indexed by month minus one; February's extra day is
     * added in rtc_month_days.
     */
    static char rtc_days_in_month[] = {
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    /**
     * (For internal use)Get the number of days in a month
     *
     * @param month
     * @param year
     * @return
     */
    int rtc_month_days(int month, int year) {
        // Months 1 to 12 return their length, with February raised by one when is_leap_year says
        // 1: month 2 of year 2000 gives 28 + 1 = 29. Callers must pass a month from 1 to 12;
        // getRTCEx only calls it after the month passed its own range check.
        int extra = 0;

        if ((month >= 0) && (month <= 12)) {
            extra = ((is_leap_year(year) == 1) && (month == 2)) ? 1 : 0;
            return rtc_days_in_month[month - 1] + extra;
        } else {
            return -1;
        }
    }

    /**
     * (For internal use)Determine whether the year is a leap year
     *
     * @param year
     * @return
     */
    static int is_leap_year(int year) {
        // Divisible by 4 but not by 100, or divisible by 400: 2004 and 2000 give 1, 2100 gives 0.
        return (((year % 4) == 0 && ((year % 100) != 0)) || ((year % 400) == 0)) ? 1 : 0;
    }

    /**
     * Read the RTC
     *
     * @return Read failed null
     */
    public int[] getRTC() throws SdkException {
        // Tries getRTCEx up to three times and returns the first non-null result, or null when all
        // three fail; exceptions from the transport end the loop instead of being retried.
        int timer;
        int[] buffer = null;
        for (timer = 0; timer < 3; timer++) {
            buffer = getRTCEx();
            if (buffer != null) {
                break;
            }
        }
        return buffer;
    }

    private int[] getRTCEx() throws SdkException {
        synchronized (Device.class) {
            int status;
            int count = 0;
            int i = 0;
            byte[] data = new byte[7];
            int[] date = new int[7];
            int[] date_tmp = new int[7];

            // The clock is read twice 10 ms apart; the first read serves only as the reference for
            // the consistency check at the end.
            status = protocolTransmit((byte) 2, (byte) 1, null, data);
            if (status > 0) {
                SdkException.LOGD(TAG, "" + bytesToHexString(data));
            } else {
                return null;
            }

            // BCD to decimal
            for (i = data.length - 1; i >= 0; i--) {
                // Each byte is packed BCD, low nibble plus ten times the high nibble, so 0x59
                // decodes to 9 + 5 * 10 = 59.
                date_tmp[i] = (data[i] & 0x0F) + (data[i] >> 4) * 10;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            data = new byte[7];
            status = protocolTransmit((byte) 2, (byte) 1, null, data);
            if (status > 0) {
                SdkException.LOGD(TAG, "" + bytesToHexString(data));
            } else {
                return null;
            }

            // BCD to decimal
            for (i = data.length - 1; i >= 0; i--) {
                date[i] = (data[i] & 0x0F) + (data[i] >> 4) * 10;
            }

            // {sec,min,hour,week,date,month,year}
            if (date[6] >= 0 && date[6] < 37) {
            } else {
                count++;
            }
            // With the year check above, the second read is validated field by field in the order
            // {sec,min,hour,week,date,month,year}: year offset 0 to 36 (2000 to 2036, the range
            // setRTC accepts), month 1 to 12, day within the month, hour 0 to 23, minute and
            // second 0 to 59. The weekday byte is not checked, and each failing field adds one to
            // count.
            if (date[5] >= 1 && date[5] <= 12) {
            } else {
                count++;
            }
            // The day is checked only while count is still 0, so rtc_month_days never sees a bad
            // month; any earlier failure also counts the day as bad. Day 29 of month 2 passes only
            // when date[6] + 2000 is a leap year.
            if (count == 0 && date[4] >= 1 && date[4] <= rtc_month_days(date[5], date[6] + 2000)) {
            } else {
                count++;
            }
            if (date[2] >= 0 && date[2] <= 23) {
            } else {
                count++;
            }
            if (date[1] >= 0 && date[1] <= 59) {
            } else {
                count++;
            }
            if (date[0] >= 0 && date[0] <= 59) {
            } else {
                count++;
            }

            // Any invalid field resets the clock with setRTC(2000, 1, 1, 12, 0, 0) and re-reads
            // once after 10 ms, returning that decoded read without validation or comparison; if
            // the reset fails, the invalid read is returned as is, so a non-null result isn't
            // guaranteed to be in range.
            if (count > 0) // invalid time read, reset the RTC
            {
                boolean res = setRTC(2000, 1, 1, 12, 0, 0);
                SdkException.LOGD(TAG, "setRTC----------invalid Date----------res=" + res);
                if (res) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    status = protocolTransmit((byte) 2, (byte) 1, null, data);
                    if (status > 0) {
                        SdkException.LOGD(TAG, "" + bytesToHexString(data));
                    } else {
                        return null;
                    }
                    // BCD to decimal
                    for (i = data.length - 1; i >= 0; i--) {
                        date[i] = (data[i] & 0x0F) + (data[i] >> 4) * 10;
                    }
                    return date;
                } else {
                    return date;
                }

            } else {
                // the two reads must agree
                if (date[6] == date_tmp[6] && date[5] == date_tmp[5] && date[4] == date_tmp[4]
                        && date[2] == date_tmp[2] && date[1] == date_tmp[1] && date[0] - date_tmp[0] <= 5) {
                    // The two reads must match in year, month, day, hour and minute, and the
                    // second read's seconds may be at most 5 above the first's; a pair taken
                    // across a minute boundary fails and yields null, leaving getRTC to retry.
                    return date;
                }

                return null;
            }
        }
    }

    //{sec,min,hour,week,date,month,year}

    /**
     * Set the RTC
     *
     * @param yy
     * @param mm
     * @param dd
     * @param h
     * @param min
     * @param sec
     * @return
     */
    public boolean setRTC(int yy, int mm, int dd, int h, int min, int sec) throws SdkException {
        // A coarse range check comes first, and day 0 to 32 passes here; the non-lenient parse
        // below then rejects days that don't exist, such as day 0 or the 30th of February,
        // returning false instead of throwing.
        synchronized (Device.class) {
            if (yy > 2036 || yy < 2000 || mm > 12 || mm < 1 || dd > 32 || dd < 0 || h > 23 || h < 0 || min > 59 || min < 0 || sec > 59 || sec < 0) {
                throw new SdkException(-1503);
            }
            int status;
            byte[] data;
            String textTime = yy + "-" + mm + "-" + dd + " " + h + ":" + min + ":" + sec;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Calendar calendar = Calendar.getInstance();
            int w;
            int intY, intM, intD, intH, intMin, intS;

            try {
                simpleDateFormat.setLenient(false);
                calendar.setTime(simpleDateFormat.parse(textTime));
                // Calendar's DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so w is 0 for
                // Sunday through 6 for Saturday.
                w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                intY = yy - 2000;
                // Each field becomes packed BCD: year 2031 becomes 31, then (3 << 4) | 1 = 0x31;
                // minute 59 becomes 0x59.
                intY = ((intY / 10) << 4) | (intY % 10);
                intM = ((mm / 10) << 4) | (mm % 10);
                intD = (dd / 10 << 4) | (dd % 10);
                intH = (h / 10 << 4) | (h % 10);
                // The hour's top bit is set on top of its BCD value, so hour 14 goes out as 0x14 |
                // 0x80 = 0x94.
                intH = 0x80 | intH;
                intMin = (min / 10 << 4) | (min % 10);
                intS = (sec / 10 << 4) | (sec % 10);
                SdkException.LOGD(TAG, "setRTC=====intY: " + intY + "  intM: " + intM + "  intD: " + intD + "  intH: " + intH + "  intMin: " + intMin + "  intS: " + intS + "" + w);
                // Byte order matches what getRTCEx decodes: {sec, min, hour, week, date, month,
                // year}.
                data = new byte[]{(byte) intS, (byte) intMin, (byte) intH, (byte) w, (byte) intD, (byte) intM, (byte) intY};
                status = protocolTransmit((byte) 2, (byte) 0, data, null);
                SdkException.LOGD(TAG, "setRTC=====res:" + bytesToHexString(data));
                return status < 0 ? false : true;

            } catch (ParseException e) {
                Log.e(TAG, "setRTC----------invalid Date----------");
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Set lock one
     *
     * @param lock
     * @return
     * @throws SdkException
     */
    public boolean setLock1(int lock) throws SdkException {
        synchronized (Device.class) {
            // Lock 1 is GPIO 9, driven through setGPIOStatus, so values other than 0 or 1 throw
            // -1503; entering the Device.class lock again is allowed because Java monitors are
            // reentrant.
            return setGPIOStatus(9, lock);
        }
    }

    /**
     * Set lock two
     *
     * @param lock
     * @return
     * @throws SdkException
     */
    public boolean setLock2(int lock) throws SdkException {
        synchronized (Device.class) {
            // Lock 2 is GPIO 10, with the same 0 or 1 rule.
            return setGPIOStatus(10, lock);
        }
    }

    /**
     * Set the alarm status
     *
     * @param alarm
     * @return
     * @throws SdkException
     */
    public boolean setAlarm(int alarm) throws SdkException {
        synchronized (Device.class) {
            // The alarm output is GPIO 1, the pin whose configuration result setGPIOProDefault
            // checks first.
            return setGPIOStatus(1, alarm);
        }
    }

    /**
     * Fingerprint power
     *
     * @param fp_power
     * @return
     * @throws SdkException
     */
    public boolean setFPPower(int fp_power) throws SdkException {
        synchronized (Device.class) {
            // Fingerprint power is GPIO 8 and USB power below is GPIO 7; both start at status 1
            // after openDevice.
            return setGPIOStatus(8, fp_power);
        }
    }

    /**
     * USB power
     *
     * @param usb_power
     * @return
     * @throws SdkException
     */
    public boolean setUSBPower(int usb_power) throws SdkException {
        synchronized (Device.class) {
            return setGPIOStatus(7, usb_power);
        }
    }

    /**
     * LED status
     *
     * @param status
     * @return
     * @throws SdkException
     */
    public boolean setLED(int status) throws SdkException {
        synchronized (Device.class) {
            // The LED is GPIO 11 and the infrared LED below is GPIO 3; openDevice sets their
            // direction but not their level.
            return setGPIOStatus(11, status);
        }
    }

    /**
     * Infrared light source
     *
     * @param status
     * @return
     * @throws SdkException
     */
    public boolean setInfraredLED(int status) throws SdkException {
        synchronized (Device.class) {
            return setGPIOStatus(3, status);
        }
    }

    /**
     * return button one status
     *
     * @return
     * @throws SdkException
     */
    public int getBUT1() throws SdkException {
        synchronized (Device.class) {
            // Button 1 reads GPIO 6 and button 2 reads GPIO 5; getGPIOStatus returns the level
            // byte or throws -1502 on transport failure.
            return getGPIOStatus(6);
        }
    }

    /**
     * return button two status
     *
     * @return
     * @throws SdkException
     */
    public int getBUT2() throws SdkException {
        synchronized (Device.class) {
            return getGPIOStatus(5);
        }
    }

    /**
     * return alarm button
     *
     * @return
     * @throws SdkException
     */
    public int getAlarmKey() throws SdkException {
        synchronized (Device.class) {
            // The alarm key reads GPIO 2, sensor 1 reads GPIO 4 and sensor 2 reads GPIO 12.
            return getGPIOStatus(2);
        }
    }

    /**
     * return sensor one information
     *
     * @return
     * @throws SdkException
     */
    public int getSensor1() throws SdkException {
        synchronized (Device.class) {
            return getGPIOStatus(4);
        }
    }

    /**
     * return sensor two information
     *
     * @return
     * @throws SdkException
     */
    public int getSensor2() throws SdkException {
        synchronized (Device.class) {
            return getGPIOStatus(12);
        }
    }

    /**
     * Set the AD sampling cycle
     *
     * @param time
     * @return
     * @throws SdkException
     */
    public boolean setADAcquisitionCycle(int time) throws SdkException {
        synchronized (Device.class) {
            byte[] data = new byte[2];

            // The cycle goes out as a 16-bit big-endian value under command 1, subcommand 0;
            // getADValue uses the same pair with no payload, so the two requests differ only in
            // carrying a payload.
            data[0] = (byte) ((time & 0xFF00) >> 8);
            data[1] = (byte) (time & 0x00FF);

            return protocolTransmit((byte) 1, (byte) 0, data, null) < 0 ? false : true;
        }
    }

    /**
     * Get the AD sample value
     *
     * @return
     * @throws SdkException
     */
    public int getADValue() throws SdkException {
        synchronized (Device.class) {
            byte[] data = new byte[2];
            int result = 0;
            // The two reply bytes form an unsigned big-endian value, so 0x03, 0xE8 gives 3 * 256 +
            // 232 = 1000; a failed exchange yields 0, which callers can't tell from a real zero
            // reading.
            result = protocolTransmit((byte) 1, (byte) 0, null, data) >= 0 ? 0x0000 | (data[0] & 0xFF) << 8 | (data[1] & 0xFF) : 0;
            return result;
        }
    }


    /**
     * UART configuration
     *
     * @param baudRate
     * @param dataLen
     * @param parity
     * @param stopBit
     * @param number   1~3
     * @return
     * @throws SdkException
     */
    private boolean setUARTPro(int baudRate, int dataLen, int parity, int stopBit, int number) throws SdkException {
        // Builds a 4-byte configuration of table indices in the order baud, word length, stop
        // bits, parity. Unlisted baud rates fall back to index 0x07, the 115200 entry, unlisted
        // word lengths to the 8-bit entry and unlisted stop bits to 0. The method takes no lock
        // itself, so callers must hold Device.class.
        boolean res = true;
        int status = 0;
        byte[] data = new byte[4];

        switch (baudRate) {
            case 1200: //UART_BAUD_1200
                data[0] = 0x00;
                break;

            case 2400: //UART_BAUD_2400
                data[0] = 0x01;
                break;

            case 4800: //UART_BAUD_4800
                data[0] = 0x02;
                break;

            case 9600: //UART_BAUD_9600
                data[0] = 0x03;
                break;

            case 19200: //UART_BAUD_19200
                data[0] = 0x04;
                break;

            case 38400: //UART_BAUD_38400
                data[0] = 0x05;
                break;

            case 57600: //UART_BAUD_57600
                data[0] = 0x06;
                break;

            case 115200: //UART_BAUD_115200
                data[0] = 0x07;
                break;

            case 230400: //UART_BAUD_230400
                data[0] = 0x08;
                break;

            case 460800: //UART_BAUD_460800
                data[0] = 0x09;
                break;

            case 1000000: //UART_BAUD_1000000
                data[0] = 0x0A;
                break;

            default:
                data[0] = 0x07;
                break;
        }

        switch (dataLen) {
            case 7: //UART_WORD_LEN_7
                data[1] = 0x00;
                break;

            case 8: //UART_WORD_LEN_8
                data[1] = 0x01;
                break;

            case 9: //UART_WORD_LEN_9
                data[1] = 0x02;
                break;

            default:
                data[1] = 0x01;
                break;
        }
        switch (stopBit) {
            case 0: //UART_STOP_BIT0
                data[2] = 0x00;
                break;

            case 1: //UART_STOP_BIT1
                data[2] = 0x01;
                break;

            case 2: //UART_STOP_BIT2
                data[2] = 0x02;
                break;

            default:
                data[2] = 0x00;
                break;
        }
        // Parity 2 maps to 1, and every other value, including 1, maps to 0; RFIDModuleInit passes
        // 1.
        switch (parity) {
            case 1:
                data[3] = 0x00;
                break;

            case 2:
                data[3] = 0x01;
                break;

            default:
                data[3] = 0x00;
                break;
        }


        // Port 1 uses command 8, port 2 command 11 and port 3 command 6, as in sentRS232Data and
        // readUARTData; any other number sends nothing and, with status still 0, returns true.
        if (number == 1) {
            status = protocolTransmit((byte) 8, (byte) 0, data, null); // UART1
        } else if (number == 2) {
            status = protocolTransmit((byte) 11, (byte) 0, data, null); // UART2
        } else if (number == 3) {
            status = protocolTransmit((byte) 6, (byte) 0, data, null); // UART3
        }

        return status < 0 ? false : res;
    }

    /**
     * Configure the first serial port
     *
     * @param baudrate
     * @param bits
     * @param checkout
     * @param stopbits
     * @return
     */
    public boolean setRS232OnePro(int baudrate, int bits, int checkout, int stopbits) throws SdkException {
        synchronized (Device.class) {
            // checkout becomes the parity argument of setUARTPro and stopbits its stop-bit
            // argument.
            return setUARTPro(baudrate, bits, checkout, stopbits, 1);
        }
    }

    /**
     * Send data
     *
     * @param data
     * @return
     * @throws SdkException
     */
    public boolean sentRS232OneData(byte[] data) throws SdkException {
        synchronized (Device.class) {
            // Frames the bytes for port 1 through sentRS232Data, which splits payloads longer than
            // 500 bytes.
            return sentRS232Data(data, 1);
        }
    }

    /**
     * Read data
     *
     * @return
     * @throws SdkException
     */
    public byte[] readRS232OneData() throws SdkException {
        synchronized (Device.class) {
            // Waits on status flag 2, about ten polls 10 ms apart, and returns null when no data
            // is flagged.
            if (!checkInputStatus(2, 10)) {
                return null;
            }

            byte[] retDate = new byte[4096];
            int dataLen = 0;
            int status = 0;
            byte[] outerData = new byte[501];

            do {
                // Each reply holds a frame marker byte followed by up to 500 data bytes; markers
                // other than -1 (0xFF) mean more chunks follow.
                status = protocolTransmit((byte) 8, (byte) 2, null, outerData);

                if (status > 0) {
                    // The 4096-byte buffer grows to exactly dataLen + 500 whenever the next chunk
                    // wouldn't fit.
                    if (dataLen + 500 > retDate.length) {
                        retDate = Arrays.copyOf(retDate, dataLen + 500);
                    }
                    SdkException.LOGD(TAG, "" + outerData[0]);
                    if (outerData[0] != -1) {
                        SdkException.LOGD(TAG, "" + (int) outerData[0]);
                        System.arraycopy(outerData, 1, retDate, dataLen, 500);
                        dataLen += 500;
                        continue;
                    }
                    System.arraycopy(outerData, 1, retDate, dataLen, 500);
                    // status counts the marker byte, so the final chunk adds status - 1 bytes: a
                    // 500-byte chunk followed by a final reply of 121 bytes gives 500 + 120 = 620.
                    dataLen = dataLen + status - 1;
                    byte[] retDate2 = new byte[dataLen];
                    System.arraycopy(retDate, 0, retDate2, 0, dataLen);
                    SdkException.LOGD(TAG, "" + bytesToHexString(retDate2));
                    SdkException.LOGD(TAG, "");
                    return retDate2;

                } else {
                    // A failed or empty read returns null and drops any chunks already collected.
                    break;
                }

            } while (true);
            return null;
        }
    }


    /**
     * Configure the second serial port
     *
     * @param baudrate
     * @param bits
     * @param checkout
     * @param stopbits
     * @return
     */
    public boolean setRS232TwoPro(int baudrate, int bits, int checkout, int stopbits) throws SdkException {
        synchronized (Device.class) {
            return setUARTPro(baudrate, bits, checkout, stopbits, 2);
        }
    }

    /**
     * Send data
     *
     * @param data
     * @return
     * @throws SdkException
     */
    public boolean sentRS232TwoData(byte[] data) throws SdkException {
        synchronized (Device.class) {
            return sentRS232Data(data, 2);
        }
    }

    /**
     * Read data
     *
     * @return
     * @throws SdkException
     */
    public byte[] readRS232TwoData() throws SdkException {
        synchronized (Device.class) {
            // Port 2 waits on status flag 4 and reads with command 11; chunk handling matches
            // readRS232OneData.
            if (!checkInputStatus(4, 10)) {
                return null;
            }
            SdkException.LOGE(TAG, "");
            byte[] retDate = new byte[4096];
            int dataLen = 0;
            int status = 0;
            byte[] outerData = new byte[501];

            do {
                status = protocolTransmit((byte) 11, (byte) 2, null, outerData);

                if (status > 0) {
                    if (dataLen + 500 > retDate.length) {
                        retDate = Arrays.copyOf(retDate, dataLen + 500);
                    }
                    SdkException.LOGE(TAG, "" + outerData[0]);
                    if (outerData[0] != -1) {
                        SdkException.LOGE(TAG, "" + (int) outerData[0]);
                        System.arraycopy(outerData, 1, retDate, dataLen, 500);
                        dataLen += 500;
                        continue;
                    }
                    System.arraycopy(outerData, 1, retDate, dataLen, 500);
                    dataLen = dataLen + status - 1;
                    byte[] retDate2 = new byte[dataLen];
                    System.arraycopy(retDate, 0, retDate2, 0, dataLen);
                    SdkException.LOGE(TAG, "" + bytesToHexString(retDate2));
                    SdkException.LOGE(TAG, "");
                    return retDate2;

                } else {
                    break;
                }

            } while (true);
            return null;
        }
    }


    /**
     * Configure the third serial port
     *
     * @param baudrate
     * @param bits
     * @param checkout
     * @param stopbits
     * @return
     */
    public boolean setRS232ThreePro(int baudrate, int bits, int checkout, int stopbits) throws SdkException {
        synchronized (Device.class) {
            return setUARTPro(baudrate, bits, checkout, stopbits, 3); // UART3
        }
    }

    /**
     * Send data
     *
     * @param data
     * @return
     * @throws SdkException
     */
    public boolean sentRS232ThreeData(byte[] data) throws SdkException {
        synchronized (Device.class) {
            return sentRS232Data(data, 3);
        }
    }

    /**
     * Read data
     *
     * @return
     * @throws SdkException
     */
    public byte[] readRS232ThreeData() throws SdkException {
        synchronized (Device.class) {
            // Port 3 waits on status flag 3 and reads with command 6; chunk handling matches
            // readRS232OneData.
            if (!checkInputStatus(3, 10)) {
                return null;
            }

            byte[] retDate = new byte[4096];
            int dataLen = 0;
            int status = 0;
            byte[] outerData = new byte[501];

            do {
                status = protocolTransmit((byte) 6, (byte) 2, null, outerData);

                if (status > 0) {
                    if (dataLen + 500 > retDate.length) {
                        retDate = Arrays.copyOf(retDate, dataLen + 500);
                    }
                    SdkException.LOGD(TAG, "" + outerData[0]);
                    if (outerData[0] != -1) {
                        SdkException.LOGD(TAG, "" + (int) outerData[0]);
                        System.arraycopy(outerData, 1, retDate, dataLen, 500);
                        dataLen += 500;
                        continue;
                    }
                    System.arraycopy(outerData, 1, retDate, dataLen, 500);
                    dataLen = dataLen + status - 1;
                    byte[] retDate2 = new byte[dataLen];
                    System.arraycopy(retDate, 0, retDate2, 0, dataLen);
                    SdkException.LOGD(TAG, "" + bytesToHexString(retDate2));
                    SdkException.LOGD(TAG, "");
                    return retDate2;

                } else {
                    break;
                }

            } while (true);
            return null;
        }
    }

    /**
     * Initialize the RFID module
     *
     * @param UartNumber Initialize serial port
     * @return
     * @throws SdkException
     */
    public int RFIDModuleInit(int UartNumber) throws SdkException {
        synchronized (Device.class) {
            boolean res = true;
            int count;

            // The port is stored before anything else because checkRFIDTypeMethod and every later
            // card command read it from uartNumberTmp.
            uartNumberTmp = UartNumber;
            //Set the serial port parameters
            res = setUARTPro(115200, 8, 1, 0, UartNumber);
            SdkException.LOGD(TAG, "");
            // The port is first set to 115200 baud, 8 bits, parity code 0 and stop code 0; if that
            // fails the method returns -1000 without probing, otherwise 200 ms pass before the
            // probe.
            if (res) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                rfidInit = false;
                return -1000;
            }

            count = checkRFIDTypeMethod();

            // Codes 1, 3, 4 and 5 are accepted at 115200 baud and returned as the module type; any
            // other result moves on to the 9600 baud attempt.
            if (count == 1 ||
                    count == 3 ||
                    count == 4 ||
                    count == 5) {
                rfidInit = true;
                return count;
            } else {
                // retry at 9600 baud for the ID module
                res = setUARTPro(9600, 8, 1, 0, UartNumber);
                // Only code 2 is accepted on the 9600 baud attempt, probed after 300 ms; anything
                // else, including a failed reconfiguration, clears rfidInit and returns -1501.
                if (res) {
                    SdkException.LOGD(TAG, "" + res);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count = checkRFIDTypeMethod();
                    if (count == 2) {
                        rfidInit = true;
                        return count;
                    }
                }

                rfidInit = false;
                return -1501;
            }
        }
    }

    /**
     * find card
     *
     * @param retDate
     * @return
     */
    public int checkCard(byte[] retDate) throws SdkException {
        // Requires rfidInit and at least four bytes of room; the fixed request frame goes out on
        // the stored port, and no reply within 20 polls of status flag 2 returns 0 rather than an
        // error code.
        synchronized (Device.class) {
            if (!rfidInit) {
                throw new SdkException(-1500);
            }

            if (retDate.length < 4) {
                throw new SdkException(-1503);
            }

            byte[] outData = {-1, -86, 0, 3, 37, 38, 0, 0, -69};
            byte[] retDateTmp = new byte[50];
            int dataLength = 0;

            if (!sentRS232Data(outData, uartNumberTmp)) {
                SdkException.LOGE(TAG, "checkCard=====sentUARTData failed.");
                return error(0xFF);
            } else {
                if (!checkInputStatus(2, 20)) {
                    SdkException.LOGE(TAG, "checkCard=====checkInputStatus  failed ");
                    return 0;
                }

                dataLength = readUARTData(retDateTmp, uartNumberTmp);
                SdkException.LOGD(TAG, "checkCard=====retDateTmp:" + bytesToHexString(retDateTmp, 10));
                // Reply layout shared by all card commands: byte 1 must equal -86, byte 3 is a
                // length, byte 4 a status where 0 means success, and on failure byte 5 holds the
                // module's error code, which error() maps to a negative value.
                if (dataLength < 0 || retDateTmp[1] != -86) {
                    return error(0xFF);
                }
                if (retDateTmp[4] == 0) {
                    // Data starts at byte 5 and is byte 3 minus 1 long, clipped to the caller's
                    // buffer and to the 45 bytes left in the 50-byte reply: a length byte of 5
                    // copies 4 bytes. A length byte of 1 or less copies nothing and returns that
                    // non-positive count.
                    dataLength = retDateTmp[3] - 1;
                    if (dataLength > 0) {
                        if (dataLength > retDate.length) {
                            dataLength = retDate.length;
                        }
                        if (dataLength > retDateTmp.length - 5) {
                            dataLength = retDateTmp.length - 5;
                        }
                        System.arraycopy(retDateTmp, 5, retDate, 0, dataLength);
                    }
                    SdkException.LOGD(TAG, "checkCard=====retDate:" + bytesToHexString(retDate, dataLength)
                            + "dataLength:" + dataLength);
                    return dataLength;
                } else {
                    return error(retDateTmp[5] & 0xFF);
                }
            }
        }
    }

    /**
     * Authenticate with the key and read a block
     *
     * @param block  0~63
     * @param retDat returned data
     * @param keys   6 bytes
     * @return read length
     */
    public int readBlock(int block, byte[] retDat, byte[] keys) throws SdkException {
        SdkException.LOGD(TAG, "readBlock=====key.length:" + keys.length);
        // Checks run outside the lock: rfidInit, block 0 to 63, a 6-byte key, and no block whose
        // number modulo 4 is 3 (3, 7 and so on up to 63); any failure throws.
        if (!rfidInit) {
            throw new SdkException(-1500);
        }
        // sector trailer blocks are not readable here
        if ((block < 0 || block > 63) || keys.length != 6 || block % 4 == 3) {
            throw new SdkException(-1503);
        }

        synchronized (Device.class) {
            byte[] outData = new byte[16];
            byte[] retDate = new byte[50];
            int dataLength = 0;

            // Frame layout: byte 3 holds the length 10, byte 4 the command 0x20, byte 6 the value
            // 1, byte 7 the block, bytes 8 to 13 the key, byte 14 the checksum and byte 15 the
            // closing -69.
            outData[0] = -1;
            outData[1] = -86;
            outData[3] = 6 + 4;  //data length
            outData[4] = 0x20;
            outData[6] = 1; //sectr modle;

            outData[7] = (byte) block; //0~63
            outData[15] = -69;
            System.arraycopy(keys, 0, outData, 8, keys.length);

            // cardPacketBCCEx starts from byte 2 and XORs bytes 3 through 3 + 10 = 13, so it
            // covers everything from the length byte to the key, and its result lands in byte 14.
            outData[outData.length - 2] = cardPacketBCCEx(outData);   //BCC check
            if (!sentRS232Data(outData, uartNumberTmp)) {
                return error(0xFF);
            } else {
                if (!checkInputStatus(2, 10)) {
                    SdkException.LOGD(TAG, "readBlock=====checkInputStatus  failed ");
                    return 0;
                }

                dataLength = readUARTData(retDate, uartNumberTmp);
                if (dataLength < 0 || retDate[1] != -86) {
                    return error(0xFF);
                }

                if (retDate[4] == 0) {
                    // Block data starts at byte 9 and is byte 3 minus 5 long, clipped to retDat
                    // and to 41 bytes; unlike checkCard, a module error here throws an
                    // SdkException carrying the mapped code.
                    dataLength = retDate[3] - 1 - 4;
                    if (dataLength > 0) {
                        if (dataLength > retDat.length) {
                            dataLength = retDat.length;
                        }
                        if (dataLength > retDate.length - 9) {
                            dataLength = retDate.length - 9;
                        }
                        System.arraycopy(retDate, 9, retDat, 0, dataLength);
                    }
                    SdkException.LOGD(TAG, "readBlock=====retDate:" + bytesToHexString(retDat)
                            + "dataLength:" + dataLength);
                    return dataLength;
                } else {
                    throw new SdkException(error(retDate[5] & 0xFF));
                }
            }
        }
    }

    /**
     * Authenticate with the key and write a block
     *
     * @param block
     * @param retDat
     * @param keys
     * @return
     * @throws SdkException
     */
    public int writeBlock(int block, byte[] retDat, byte[] keys) throws SdkException {
        // Only rfidInit and the trailer-block rule are checked here; writeAnyBlockMF rejects block
        // 0 and below, keys that aren't 6 bytes and data over 16 bytes, and pads shorter data with
        // zeros.
        if (!rfidInit) {
            throw new SdkException(-1500);
        }

        if (block % 4 == 3) {
            throw new SdkException(-1503);
        }

        synchronized (Device.class) {
            return writeAnyBlockMF(block, keys, retDat, null);
        }
    }

    /**
     * Change key A of a Mifare sector
     *
     * @param sector 0~15
     * @param oldkey
     * @param newkey
     * @return
     */
    public int setSectorKeyA(int sector, byte[] oldkey, byte[] newkey) throws SdkException {
        if (!rfidInit) {
            throw new SdkException(-1500);
        }
        // The sector's last block, sector * 4 + 3, is written with oldkey as the authentication
        // key: sector 2 gives block 11.
        if (sector < 0 || sector > 16 || oldkey.length != 6 || newkey.length != 6) {
            throw new SdkException(-1503);
        }
        synchronized (Device.class) {
            int ret = 0;
            byte[] data = new byte[16];
            int block = 4;       //block:	0~63
            block = sector * 4 + (block - 1);
            // The 16 bytes hold the new key in 0 to 5, the four fixed values in 6 to 9 and -1 in
            // 10 to 15.
            System.arraycopy(newkey, 0, data, 0, 6);
            data[6] = -1;
            data[7] = 0x07;
            data[8] = -128;
            data[9] = 0x69;
            Arrays.fill(data, 10, 16, (byte) -1);

            ret = writeAnyBlockMF(block, oldkey, data, null);

            return ret;
        }
    }

    /**
     * Mifare block write
     *
     * @param block
     * @param oldkey
     * @param retDat
     * @param retUid
     * @return
     * @throws SdkException
     */
    private int writeAnyBlockMF(int block, byte[] oldkey, byte[] retDat, byte[] retUid) throws SdkException {
        // Takes no lock itself, so callers must hold Device.class; block, key length and data size
        // are checked before any frame is built.
        if (block <= 0 || oldkey.length != 6 || retDat.length > 16) {
            throw new SdkException(-1503);
        }

        byte[] cmd = new byte[31];
        byte[] outData = new byte[32];
        byte[] retDate = new byte[50];
        byte[] tmpData = new byte[16];
        int dataLength = 0;

        outData[0] = -1;
        System.arraycopy(retDat, 0, tmpData, 0, retDat.length);

        // cmd holds the module frame: -86, a zero, length 0x1a (26), command 0x21, a zero, the
        // value 1, the block, the key at 7 to 12, the padded data at 13 to 28, the checksum at 29
        // and -69 at 30.
        cmd[0] = -86;           //head
        cmd[1] = 0x00;        //preserve
        cmd[2] = 0x1a;        //data length
        cmd[3] = 0x21;        //Command
        cmd[4] = 0x00;        //ACK Method(default Blank)  --Standard command== 0x00

        cmd[5] = 0x01;        //sectr modle

        cmd[6] = (byte) block;//Point address
        System.arraycopy(oldkey, 0, cmd, 7, 6);    //+6Byte password
        System.arraycopy(tmpData, 0, cmd, 13, 16); //+ 16byte data;
        // cardPacketBCC starts from cmd[1] and XORs cmd[2] through cmd[2 + 26] = cmd[28], so it
        // must run after the key and data are copied in.
        cmd[29] = cardPacketBCC(cmd);   //BCC check
        cmd[30] = -69;

        // outData puts -1 in front of the 31-byte frame, matching the leading -1 of the other card
        // frames; sentRS232Data then adds its own -1 marker ahead of that.
        System.arraycopy(cmd, 0, outData, 1, cmd.length);
        if (!sentRS232Data(outData, uartNumberTmp)) {
            return error(0xFF);
        } else {
            if (!checkInputStatus(2, 10)) {
                SdkException.LOGD(TAG, "writeAnyBlockMF=====checkInputStatus  failed ");
                return 0;
            }

            dataLength = readUARTData(retDate, uartNumberTmp);
            if (dataLength < 0 || retDate[1] != -86) {
                return error(0xFF);
            }

            if (retDate[4] == 0) {
                // The count is byte 3 minus 1; reply bytes from index 5 are copied only when
                // retUid is given, and only then is the count clipped to retUid and to 45 before
                // being returned.
                dataLength = retDate[3] - 1;
                if (dataLength > 0) {
                    if (retUid != null) {
                        if (dataLength > retUid.length) {
                            dataLength = retUid.length;
                        }
                        if (dataLength > retDate.length - 5) {
                            dataLength = retDate.length - 5;
                        }
                        System.arraycopy(retDate, 5, retUid, 0, dataLength);
                    }
                    SdkException.LOGD(TAG, "writeAnyBlockMF=====retDate:" + bytesToHexString(retUid, dataLength)
                            + "dataLength:" + dataLength);
                }
                return dataLength;
            } else {
                // A non-zero status throws with the mapped code instead of returning it.
                throw new SdkException(error(retDate[5] & 0xFF));
            }
        }
    }

    /**
     * Convert a hex string into a byte array
     */
    private static byte[] hexStr2Bytes(String src) {
        // Reads two hex digits at a time after upper-casing, so "1A0F" becomes {0x1A, 0x0F}; an
        // odd trailing digit is dropped, and a non-hex character makes Integer.decode throw
        // NumberFormatException.
        src = src.toUpperCase();

        int nSrcLength = src.length();
        byte byteArrayResult[] = new byte[nSrcLength / 2];
        StringBuffer strBufTemp = new StringBuffer(src);
        String strTemp;
        int i = 0;
        while (i < strBufTemp.length() - 1) {
            strTemp = src.substring(i, i + 2);
            byteArrayResult[i / 2] = (byte) (Integer.decode("0x" + strTemp) & 0xFF);
            i += 2;
        }
        return byteArrayResult;
    }

    /**
     * Open the device for a firmware upgrade
     */
    private boolean openDeviceUpgrade() throws SdkException {
        // Unlike openDeviceEx it keeps an open session and returns true at once, and a null
        // context returns false instead of throwing.
        boolean res = false;
        if (deviceOpen) {
            return true;
        }

        if (appContext == null) {
            return false;
        }
        res = scsiDevice.scsiOpen(appContext);
        if (res) {
            byte[] version = new byte[30];
            // getMcuVersion sends through protocolTransmit, which needs deviceOpen true, so this
            // path relies on openDevice having run first.
            int length = getMcuVersion(version);
            if (length <= 0) {
                throw new SdkException(-1500);
            }
            String ver = new String(version);
            SdkException.LOGD(TAG, "openDeviceUpgrade=====Version:" + ver);
            return true;
        }
        return res;
    }

    //HID/ID/MF:133     HID:260    MF:330     ID:210   B107

    /**
     * check RFID type
     *
     * @return
     * @throws SdkException
     */
    private int checkRFIDTypeMethod() throws SdkException {
        // Locks this instance rather than Device.class; its caller RFIDModuleInit already holds
        // the class lock.
        synchronized (this) {
            byte[] outData = {-1, -86, 0, 1, -122, -121, -69};
            byte[] retDate = new byte[50];
            int dataLength = 0;

            //clear old data;
            readUARTData(retDate, uartNumberTmp);

            // The read just before sending takes whatever was waiting on the port, so the reply
            // read later comes after this probe; a send failure, no flag within five polls, or a
            // malformed reply returns 255.
            if (!sentRS232Data(outData, uartNumberTmp)) {
                return 255;
            } else {
                if (!checkInputStatus(2, 5)) {
                    SdkException.LOGD(TAG, "checkRFIDTypeMethod=====checkInputStatus  failed ");
                    return 255;
                }

                dataLength = readUARTData(retDate, uartNumberTmp);
                if (dataLength < 0 || retDate[1] != -86) {
                    return 255;
                }
                if (retDate[4] == 0) {
                    // The type text starts at byte 6 and is byte 3 minus 2 long, bounded to 0
                    // through 44 bytes; its first three bytes are compared as ASCII digits, and
                    // per the log labels 330 gives 1, 210 gives 2, 260 gives 3, 133 gives 4 and
                    // 107 gives 5.
                    dataLength = retDate[3] - 2;
                    byte[] retDat = new byte[Math.max(0, Math.min(dataLength, retDate.length - 6))];

                    System.arraycopy(retDate, 6, retDat, 0, retDat.length);
                    SdkException.LOGD(TAG, "checkRFIDTypeMethod=====retDate:" + (new String(retDat))
                            + "dataLength:" + dataLength);
                    if (dataLength > 0 && retDat.length >= 3) {
                        if ((retDat[0] == 0x33 && retDat[1] == 0x33 && retDat[2] == 0x30)) {
                            SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: MF(330)");
                            return 1;
                        } else if (retDat[0] == 0x32 && retDat[1] == 0x31 && retDat[2] == 0x30) {
                            SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: ID(210)");
                            return 2;
                        } else if (retDat[0] == 0x32 && retDat[1] == 0x36 && retDat[2] == 0x30) {
                            SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: HID(260)");
                            return 3;
                        } else if (retDat[0] == 0x31 && retDat[1] == 0x33 && retDat[2] == 0x33) {
                            SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: HID\\ID\\MF(133)");
                            return 4;
                        } else if (retDat[0] == 0x31 && retDat[1] == 0x30 && retDat[2] == 0x37) {
                            SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: B107");
                            return 5;
                        } else {
                            SdkException.LOGE(TAG, "checkRFIDTypeMethod error=====retDate:" + (new String(retDat))
                                    + "dataLength:" + dataLength);
                            // Unrecognized text or a short reply returns dataLength itself, which
                            // RFIDModuleInit compares against the same type codes.
                            return dataLength;
                        }
                    } else {
                        return dataLength;

                    }
                } else {
                    throw new SdkException(error(retDate[5] & 0xFF));
                }
            }
        }
    }

    /**
     * Firmware upgrades require firmware path
     *
     * @param filePath
     * @return
     * @throws IOException
     * @throws SdkException
     */
    public boolean firmwareUpgrade(String filePath) throws IOException, SdkException {
        synchronized (Device.class) {
            // Sequence: open the upgrade session, flatten the HEX file, send a 4-byte header,
            // stream 500-byte packets, then ask for the result; a path that is missing or a
            // directory throws FileNotFoundException.
            boolean res = true;
            int dataQ = 0;
            int dataR = 0;
            int i;

            byte[] binPacket = null;
            byte[] tmpPacket = null;

            //Open the device for the upgrade
            res = openDeviceUpgrade();
            if (!res) {
                return false;
            }

            File mFile = new File(filePath);
            if ((!mFile.exists()) || (mFile.isDirectory())) {
                throw new FileNotFoundException();
            }
            binPacket = hexFileAnalyse(filePath);

            // header: file length and checksum
            int fileLengthTmp = binPacket.length;

            tmpPacket = new byte[4];
            // Header bytes 0 and 1 hold the image length as a 16-bit big-endian value, so only the
            // low 16 bits of the length are sent; bytes 2 and 3 carry the byte-wise sum from
            // calc_checksum.
            tmpPacket[0] = (byte) ((fileLengthTmp & 0xFF00) >> 8);
            tmpPacket[1] = (byte) (fileLengthTmp & 0x00FF);
            byte checksum = calc_checksum(binPacket, binPacket.length);
            tmpPacket[2] = (byte) ((checksum & 0xFF00) >> 8);
            tmpPacket[3] = (byte) (checksum & 0x00FF);

            // The image is cut into 500-byte packets: 1234 bytes give dataQ = 2 full packets and
            // dataR = 234 bytes left over.
            dataQ = binPacket.length / 500;
            dataR = binPacket.length % 500;

            byte[] data = new byte[500];

            SdkException.LOGD(TAG, "firmwareUpgrade=====fileLenthTmp:" + fileLengthTmp + "  fileBuf.length=" + binPacket.length
                    + "  dataQ:" + dataQ + "  dataR:" + dataR + ""
                    + bytesToHexString(tmpPacket));
            if (sentFirmwarePro(tmpPacket)) {
                for (i = 0; i < dataQ; i++) {
                    System.arraycopy(binPacket, i * data.length, data, 0, data.length);
                    SdkException.LOGD(TAG, "firmwareUpgrade=====dataQ:" + dataQ + "" + i);
                    // one retry per packet
                    if (!sentFirmwareData(data)) {
                        if (sentFirmwareData(data)) {
                            // A fresh zeroed array is allocated after each packet, which is what
                            // leaves the tail of the final packet zero-filled.
                            data = new byte[500];
                            continue;
                        }
                        return false;
                    }
                    data = new byte[500];
                }
                if (dataR > 0) {
                    // The last partial packet still goes out as 500 bytes: with 234 data bytes it
                    // carries 266 trailing zeros.
                    System.arraycopy(binPacket, dataQ * data.length, data, 0, dataR);
                    SdkException.LOGD(TAG, "firmwareUpgrade=====");
                    if (!sentFirmwareData(data)) {
                        if (!sentFirmwareData(data)) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }

            // check the upgrade result
            if (!getFirmwareResult()) {
                return false;
            }
            // res still holds the open result, true here, so success means the header and every
            // packet were accepted and the board reported 0.
            return res;
        }
    }

    /**
     * Flattens an Intel HEX file into one image: the first line only has to start with ':'
     * (otherwise -1507) and is not copied, each later line has its ':' dropped, and only records
     * whose type byte at index 3 is 0 contribute, appended in file order with their addresses
     * ignored.
     */
    private byte[] hexFileAnalyse(String filePath) throws IOException, SdkException {
        int length = 0;
        // Data is collected in a 64 KiB buffer and trimmed at the end to the bytes actually
        // copied.
        byte[] binPacket = new byte[1024 * 64];
        byte[] tmpPacket = null;
        FileInputStream fis = new FileInputStream(filePath);
        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
        BufferedReader br = new BufferedReader(isr);

        String mimeTypeLine = br.readLine();
        if (mimeTypeLine != null) {
            if (!mimeTypeLine.startsWith(":")) {
                br.close();
                isr.close();
                fis.close();
                throw new SdkException(-1507);
            }
        }

        while (true) {
            String tmpStr = br.readLine();

            if (tmpStr != null) {
                // drop the leading ':' and keep data records only
                tmpPacket = hexStr2Bytes(tmpStr.substring(1, tmpStr.length()));
                if (tmpPacket[3] == 0) {
                    // Byte 0 of a record is its data count and data starts at byte 4, after the
                    // two address bytes and the type byte: a count byte of 0x10 appends 16 bytes.
                    System.arraycopy(tmpPacket, 4, binPacket, length, tmpPacket[0]);
                    length = length + tmpPacket[0];
                }
            } else {
                break;
            }
        }

        tmpPacket = new byte[length];
        System.arraycopy(binPacket, 0, tmpPacket, 0, length);

        br.close();
        isr.close();
        fis.close();
        return tmpPacket;
    }

    private boolean sentFirmwarePro(byte[] date) throws SdkException {
        boolean res = true;
        int status = 0;
        // The header goes out under command 9, subcommand 0 with the normal read retries.
        status = protocolTransmit((byte) 9, (byte) 0, date, null);

        return status < 0 ? false : res;
    }

    private boolean sentFirmwareData(byte[] date) throws SdkException {
        boolean res = true;

        // Packets use the timed overload under command 9, subcommand 1, waiting 10 ms before each
        // of up to ten reads.
        res = protocolTransmit((byte) 9, (byte) 1, date, null, 10);

        return res;
    }

    private boolean getFirmwareResult() throws SdkException {
        boolean res = true;
        byte[] data = new byte[2];

        // The result query waits 100 ms before each read; a reply whose first byte is 0 means
        // success, and any other value, or no valid reply, means failure.
        res = protocolTransmit((byte) 9, (byte) 2, null, data, 100);
        if (res) {
            return data[0] == 0 ? true : false;
        } else {
            return res;
        }
    }

    /**
     * 韦根设置
     *
     * @param PulseWidth
     * @param PulseInterval
     * @param SendTimer
     * @return
     * @throws SdkException
     */
    public boolean setWiegandOutProperty(int PulseWidth, int PulseInterval, int SendTimer) throws SdkException {
        // Pulse width 0 to 255, interval 20 to 200 and send timer 200 to 20000 are enforced before
        // locking; bad values throw -1503.
        if (PulseWidth < 0 || PulseWidth > 255 || PulseInterval < 20 || PulseInterval > 200 || SendTimer < 200 || SendTimer > 20000) {
            throw new SdkException(-1503);
        }
        synchronized (Device.class) {
            int status = 0;
            byte[] date = new byte[4];

            // Payload order is width, send timer high and low bytes, then interval: a send timer
            // of 1000 goes out as 0x03, 0xE8.
            date[0] = (byte) PulseWidth;
            date[1] = (byte) ((SendTimer & 0xFF00) >> 8);
            date[2] = (byte) (SendTimer & 0x00FF);
            date[3] = (byte) PulseInterval;

            status = protocolTransmit((byte) 4, (byte) 1, date, null);

            return status < 0 ? false : true;
        }
    }

    /**
     * 发送数据
     *
     * @param Data
     * @return
     * @throws SdkException
     */
    public boolean sentWiegandData(byte[] Data) throws SdkException {
        // Null or more than 32 bytes throws -1503; the bytes go out unchanged under command 4,
        // subcommand 0.
        if (Data == null) {
            throw new SdkException(-1503);
        }
        synchronized (Device.class) {
            if (Data.length > 32) {
                throw new SdkException(-1503);
            }
            int status = 0;
            status = protocolTransmit((byte) 4, (byte) 0, Data, null);
            return status < 0 ? false : true;
        }
    }

    /**
     * 读取韦根数据
     *
     * @param retDate
     * @return
     * @throws SdkException
     */
    public int readWiegandInData(byte[] retDate) throws SdkException {
        if (retDate == null) {
            throw new SdkException(-1503);
        }
        synchronized (Device.class) {
            int status = 0;

            // Status flag 1 signals pending Wiegand input; with none after about ten polls it
            // returns 0, otherwise the reply length from command 5 or a negative transport code.
            if (!checkInputStatus(1, 10)) {
                SdkException.LOGD(TAG, "readWiegandInData=====checkInputStatus  failed ");
                return 0;
            }
            status = protocolTransmit((byte) 5, (byte) 0, null, retDate);

            return status;
        }
    }

    /**
     * Polls the board status (command 0, subcommand 3, up to 5 bytes) until the byte at index
     * number is 1. Each miss counts, whether the flag is clear, the reply empty or the exchange
     * failed, with 10 ms sleeps between polls; after repeat misses it returns false. Indices used:
     * 1 Wiegand, 2 port 1 and card replies, 3 port 3, 4 port 2.
     */
    private boolean checkInputStatus(int number, int repeat) throws SdkException {
        int whileCount = 0;
        int status = 0;

        while (true) {
            byte[] date = new byte[5];
            SdkException.LOGD(TAG, "checkInputStatus start.");
            status = protocolTransmit((byte) 0, (byte) 3, null, date);
            if (status > 0) {
                if (date[number] == 1) {
                    break;
                } else {
                    whileCount++;
                }
            } else if (status == 0) {
                SdkException.LOGD(TAG, "checkInputStatus=====2   ");
                whileCount++;
            } else if (status < 0) {
                SdkException.LOGD(TAG, "Usb communication exception: " + status);
                whileCount++;
            }
            SdkException.LOGD(TAG, "checkInputStatus=====3   ");
            try {
                if (whileCount >= repeat) {
                    SdkException.LOGD(TAG, "checkInputStatus=====checkInputStatus time out  failed   ");
                    return false;
                } else {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * XOR checksum for frames whose length sits at index 3: it starts from byte 2 and XORs bytes 3
     * through 3 + length, so the array must reach that index; readBlock's length 10 reaches byte
     * 13. Its logging goes straight to Log.d.
     */
    private byte cardPacketBCCEx(byte[] datas) {
        int result = 0;
        int offset;
        int length;

        offset = 3;
        length = datas[3] & 0xff;
        result = datas[2] & 0xff;

        for (int i = offset; i <= length + offset; i++) {
            Log.d(TAG, "cardPacketBCC: " + (datas[i] & 0xff) + " - " + result);
            result = result ^ (datas[i] & 0xff);
        }

        Log.d(TAG, "cardPacketBCC: length:" + (length + offset)
                + "" + (datas[datas.length - 2] & 0xff) + " calc: " + result);

        return (byte) result;
    }

    /**
     * XOR check of a card packet
     */
    private byte cardPacketBCC(byte[] datas) {
        int result;
        int offset;
        int length;

        // Same XOR scheme one byte to the left, for frames with no leading -1: it starts from byte
        // 1 and XORs bytes 2 through 2 + length.
        offset = 2;
        length = datas[2] & 0xff;
        result = datas[1] & 0xff;

        for (int i = offset; i <= length + offset; i++) {
            result = result ^ (datas[i] & 0xff);
        }

        return (byte) result;
    }

    private boolean sentRS232Data(byte[] data, int number) throws SdkException {
        boolean res = true;
        int status = 0;

        // Payloads over 500 bytes go out in 501-byte frames, each a counter byte 0, 1, 2 and so on
        // followed by 500 data bytes, with the final frame marked -1 instead: 1000 bytes give
        // frame 0 and a -1 frame, while 1200 bytes give frames 0 and 1 plus a 201-byte -1 frame
        // holding the last 200 bytes.
        if (data.length > 500) {
            byte[] outerData = new byte[501];
            int dataL = data.length / 500;    //count of packet
            int dataR = data.length % 500;
            int m;
            int count = 0;
            byte[] txBuffer;

            for (m = 0; m < dataL; m++) {
                if (dataR == 0 && (dataL - m) == 1) {
                    outerData[0] = -1;//frame end(send to 0xFF)	frame over
                } else {
                    outerData[0] = (byte) count;
                }

                SdkException.LOGD(TAG, "sentRS485Data=====dataLen=   " + 500);
                System.arraycopy(data, m * 500, outerData, 1, 500);
                if (number == 1) {
                    status = protocolTransmit((byte) 8, (byte) 1, outerData, null);	// UART1
                } else if (number == 2) {
                    status = protocolTransmit((byte) 11, (byte) 1, outerData, null);	// UART2
                } else if (number == 3) {
                    status = protocolTransmit((byte) 6, (byte) 1, outerData, null); // UART3
                }
                // A failed full frame returns false at once; when a remainder frame follows, its
                // status is the one that decides the result.
                if (status < 0) {
                    return false;
                }
                count++;
            }
            if (dataR > 0) //address,frame number,fame length
            {
                txBuffer = new byte[dataR + 1];
                txBuffer[0] = -1;    //frame end(send to 0xFF)
                System.arraycopy(data, m * 500, txBuffer, 1, dataR);
                if (number == 1) {
                    status = protocolTransmit((byte) 8, (byte) 1, txBuffer, null);	// UART1
                } else if (number == 2) {
                    status = protocolTransmit((byte) 11, (byte) 1, txBuffer, null); // UART2
                } else if (number == 3) {
                    status = protocolTransmit((byte) 6, (byte) 1, txBuffer, null); // UART3
                }
            }
        } else {
            // Up to 500 bytes fit in one frame led by the last-frame marker -1; an empty array
            // still sends the marker byte alone.
            byte[] txBuffer = new byte[data.length + 1];
            SdkException.LOGD("","sentRS485Data=====dataLen=   " + data.length);
            txBuffer[0] = -1;                    //frame end(send to 0xFF)
            System.arraycopy(data, 0, txBuffer, 1, data.length);
            if (number == 1) {
                status = protocolTransmit((byte) 8, (byte) 1, txBuffer, null); // UART1
            } else if (number == 2) {
                status = protocolTransmit((byte) 11, (byte) 1, txBuffer, null); // UART2
            } else if (number == 3) {
                status = protocolTransmit((byte) 6, (byte) 1, txBuffer, null); // UART3
            }
        }
        return status < 0 ? false : res;
    }

    private int readUARTData(byte[] retDate, int number) throws SdkException {
        int len = 0;

        // Returns the raw reply with the frame marker at index 0, so the module's own bytes begin
        // at index 1; an unknown port number returns 0 without sending.
        if (number == 1) {
            len = protocolTransmit((byte) 8, (byte) 2, null, retDate);
        } else if (number == 2) {
            len = protocolTransmit((byte) 11, (byte) 2, null, retDate);
        } else if (number == 3) {
            len = protocolTransmit((byte) 6, (byte) 2, null, retDate);
        }

        return len;
    }

    /**
     * Send cmd+data and read the response
     *
     * @param cmd
     * @param subCmd
     * @param data
     * @param response
     * @return -1: SCSI write failed; -1502: communication error; -1503: response buffer too short;
     * otherwise the response data length
     */

    private int protocolTransmit(byte cmd, byte subCmd, byte[] data, byte[] response) throws SdkException {
        // The request frame sits in a zeroed 512-byte buffer: 0xAA, cmd, subCmd, sequence number,
        // 16-bit big-endian payload length, payload, then the checksum byte, and the whole 512
        // bytes are written. Payloads must stay at or below 505 bytes so the checksum still fits.
        SdkException.LOGD(TAG, "protocolTransmit=====  start.");
        if (!deviceOpen) {
            throw new SdkException(-1500);
        }
        boolean res = true;
        byte[] dataIn = new byte[512];
        byte[] dataTmp = new byte[525];
        int count = 0;
        int ret = 0;

        dataIn[0] = (byte) 0xAA;//Head
        dataIn[1] = cmd;    //big flag
        dataIn[2] = subCmd; //little flag
        dataIn[3] = number; //Counting
        if (data != null) {
            dataIn[4] = (byte) ((data.length & 0xFF00) >> 8);    //data lenth
            dataIn[5] = (byte) (data.length & 0x00FF);    //data lenth
            System.arraycopy(data, 0, dataIn, 6, data.length);
            // The checksum covers every byte before it; for getMcuVersion with sequence 0 it is
            // 0xAA + 0 + 1 + 0 = 0xAB.
            dataIn[data.length + 6] = calc_checksum(dataIn, data.length + 6);
        } else {
            dataIn[6] = calc_checksum(dataIn, 6);
        }

        res = scsiDevice.scsiWrite(dataIn, 2000);
        if (res) {
            // Up to ten 525-byte reads, each with a 5000 ms timeout and a 10 ms pause after a
            // miss; a wrong head or sequence number, a bad length, or too small a response buffer
            // counts as a miss, and after ten misses -1502 is returned.
            while (count < 10) {
                res = scsiDevice.scsiRead(dataTmp, 5000);
                if (res) {
                    ret = protocolParse(number, dataTmp, response);
                    if (ret >= 0)
                    {
                        // The sequence advances only on an accepted reply, so after a failed
                        // exchange the next request reuses the same number.
                        number += 1;
                        SdkException.LOGD(TAG, "protocolTransmit=====scsi cmd success.");
                        return ret;
                    } else {
                        SdkException.LOGD(TAG, "protocolTransmit========================reRead" + (count + 1));
                    }
                }
                //Return value is not correct, delay re process
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SdkException.LOGD(TAG, "scsiDevice.scsiRead========================scsiRead error  count=" + (count + 1));
                count++;
            }
            return -1502;
        } else {
            SdkException.LOGE(TAG, "protocolTransmit=====scsi write failed.");
            return -1;
        }
    }

    private boolean protocolTransmit(byte cmd, byte subCmd, byte[] data, byte[] dataIn, int timeOut) throws SdkException {
        // Same framing as the overload above, but it doesn't check deviceOpen, writes with a 5000
        // ms timeout, sleeps timeOut ms before every read rather than after misses, and reports
        // only true or false, dropping the reply length.
        SdkException.LOGD(TAG, "protocolTransmit=====  start. waitTime:" + timeOut);
        boolean res = true;
        byte[] dataOut = new byte[512];
        byte[] dataTmp = new byte[525];
        int count = 0;
        int retLen = 0;

        dataOut[0] = (byte) 0xAA;//Head
        dataOut[1] = cmd;    //big flag
        dataOut[2] = subCmd; //little flag
        dataOut[3] = number; //Counting
        if (data != null) {
            dataOut[4] = (byte) ((data.length & 0xFF00) >> 8);	//data lenth
            dataOut[5] = (byte) (data.length & 0x00FF);	//data lenth
            System.arraycopy(data, 0, dataOut, 6, data.length);
            dataOut[data.length + 6] = calc_checksum(dataOut, data.length + 6);
        } else {
            dataOut[6] = calc_checksum(dataOut, 6);
        }

        res = scsiDevice.scsiWrite(dataOut, 5000);
        if (res) {
            while (count < 10) {
                try {
                    Thread.sleep(timeOut);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                res = scsiDevice.scsiRead(dataTmp, 5000);
                if (res) {
                    retLen = protocolParse(number, dataTmp, dataIn);
                    if (retLen >= 0)
                    {
                        number += 1;
                        SdkException.LOGD(TAG, "protocolTransmit=====scsi cmd success.");
                        return true;
                    } else {
                        SdkException.LOGD(TAG, "protocolTransmit=====scsi cmd failed.");
                    }
                }
                count++;
            }
            return false;
        } else {
            SdkException.LOGE(TAG, "protocolTransmit=====scsi write failed.");
            return false;
        }
    }

    //check the program
    private byte calc_checksum(byte[] buf, int length) {
        // Byte-wise sum that wraps modulo 256, so 0xF0 + 0x20 gives 0x10; only the first length
        // bytes count.
        int i;
        byte checksum = 0;

        for (i = 0; i < length; i++) {
            checksum += buf[i];
        }

        return checksum;
    }

    // parse a response packet
    private int protocolParse(byte number, byte[] dataIn, byte[] response) {
        int ret = 0;
        int dataLen = 0;

        // A reply is accepted only when byte 0 is 0xAA and byte 3 echoes the request's sequence
        // number; anything else returns -1502.
        if (dataIn[0] == (byte) 0xAA) {
            SdkException.LOGD(TAG, "===============protocolParse:  dataIn[3]=" + dataIn[3] + "   cmd:" + number);
            if (dataIn[3] == number)    //Counting judgement
            {
                dataLen = 0x00;
                // The length is big-endian in bytes 4 and 5, so 0x01, 0xF4 gives 500; more than
                // the 519 bytes after the header of a 525-byte read returns -1502.
                dataLen = ((dataIn[4] << 8) & 0xFF00) | dataLen;
                dataLen = (dataIn[5] & 0xFF) | dataLen;
                if (dataLen > dataIn.length - 6) {
                    return -1502;
                }
                // Payload copies start at byte 6; a null response or zero length copies nothing
                // but still returns the length, so callers see 0 for an empty reply.
                if (dataLen > 0 && response != null) {
                    if (response.length < dataLen) {
                        //response data buf too short
                        return -1503;
                    }
                    // data
                    System.arraycopy(dataIn, 6, response, 0, dataLen);
                    SdkException.LOGD(TAG, "protocolParse=====dataLen:" + dataLen + "  data:" + bytesToHexString(response, dataLen));
                }
                ret = dataLen;
            } else {
                ret = -1502;//command number error
            }
        } else {
            ret = -1502;
        }

        return ret;
    }

    /**
     * Bytes to hex string
     *
     * @param src
     * @return
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Two lowercase hex digits and a space per byte, so {0x0A, -1} gives "0a ff "; null or
        // empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    /**
     * Bytes to hex string, limited to the given length (0: whole array)
     *
     * @param src
     * @param len
     * @return
     */
    private static String bytesToHexString(byte[] src, int len) {
        StringBuilder stringBuilder = new StringBuilder("");
        int length = 0;

        if (src == null || src.length <= 0) {
            return null;
        }
        // len 0 means the whole array; any other len must not exceed src.length, since bytes are
        // read up to that index.
        if (len == 0) {
            length = src.length;
        } else {
            length = len;
        }

        for (int i = 0; i < length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    public void debugeInformation(boolean debug) {
        // Sets a static flag on SdkException, so the change applies to every Device instance at
        // once.
        if (debug) {
            SdkException.debuge = true;
        } else {
            SdkException.debuge = false;
        }
    }

    /**
     * Map a card module error code to an SDK error code
     *
     * @param errorCode
     */
    private static int error(int errorCode) {
        int ret = 0;
        // Maps the module status byte to a negative SDK code: 0xFF, which this class also passes
        // for its own send and frame failures, gives -4010, 0x81 gives -4011, 0x89 gives -4016,
        // and any unlisted value gives -4030.
        switch (errorCode) {
            case 0xFF:
                ret = -4010;
                break;
            case 0x81:
                ret = -4011;
                break;
            case 0x82:
                ret = -4012;
                break;
            case 0x83:
                ret = -4013;
                break;
            case 0x84:
                ret = -4014;
                break;
            case 0x85:
                ret = -4015;
                break;
            case 0x87:
                ret = -4019;
                break;
            case 0x89:
                ret = -4016;
                break;
            case 0x8c:
                ret = -4017;
                break;
            case 0x8f:
                ret = -4018;
                break;
            case -2:
                ret = -4020;
                break;
            case -3:
                ret = -4021;
                break;
            default:
                ret = -4030;
                break;
        }
        return ret;
    }
}
