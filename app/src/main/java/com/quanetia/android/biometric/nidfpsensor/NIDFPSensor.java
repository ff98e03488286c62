/*
 * Drives a fingerprint sensor over a transport device. open brings up the transport, reads the
 * serial number and opens a native capture handle with IDFPRCap on the transport's connection
 * service. When IDFP support is on, it also starts IDFprService, and it then caches the image size
 * and firmware version. Capture, parameter access and matching depend on that nonzero handle, and
 * close tears things down in reverse order. Opening, closing, resets, capture, scoring and
 * matching synchronize on deviceLock, while setParameter and getParameter rely on callers such as
 * open and getDeviceStatus already holding it.
 */
package com.quanetia.android.biometric.nidfpsensor;

import android.content.Context;

import com.quanetia.android.biometric.IDFPRCap;
import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.ZKUSBHOSTAPIService;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.nidfpsensor.exception.NIDFPException;
import com.quanetia.zkfinger.IDFprService;

import java.util.Map;

public class NIDFPSensor extends BiometricDevice implements NIDFPInterface
{
    static final String NIDFPSensorVersion = "2.0.3" + "\t" + "20180612";
    public static final int PARAM_CODE_CAPTURE_MODE = 5;
    public static final int SENSOR_PARAM_CODE_DEVICE_STATUS = 31001;
    public static final int PARAM_CODE_IMG_WIDTH = 1;
    public static final int PARAM_CODE_IMG_HEIGHT = 2;
    public static final int PARAM_CODE_FIRMWARE_VER = 202;

    public static final int PARAM_CODE_DETECT_FLAG = 10001;
    public static final int PARAM_CODE_DETECT_STATUS = 10002;


    /**
     * Serializes device operations across threads; releaseTransport, setParameter and getParameter
     * take no lock themselves and run inside methods that hold this one.
     */
    protected Object deviceLock = new Object();
    private int fpImgWidth = 0;
    private int fpImgHeight = 0;
    /**
     * Zero means not open; open sets it, while close and the FP_Begin failure path clear it, and
     * parameter access, capture and matching check it before calling the native layer.
     */
    private long mHandle = 0;
    /**
     * Reset to 0 at the start of every open and returned by getExceptStatus.
     */
    private int mExceptStatus = 0;
    private ZKUSBHOSTAPIService mZKUSBHostAPIService = null;
    private boolean isEncryptFirmware = false;
    private String serialNumber = "";
    /**
     * Read by open, close, getQualityScore and ImageMatch, so changing it between open and close
     * changes whether FP_End is paired with the FP_Begin done at open.
     */
    private boolean bSupportIDFP = true;
    private String firmwareVersion = "";
    private boolean mbClose = false;


    public NIDFPSensor(Context context, TransportType transport, Map<String, Object> config)
    {
        super(context, transport, config);
    }

    public void setIDFPSupport(boolean bSupport)
    {
        bSupportIDFP = bSupport;
    }

    public String getFirmwareVersion()
    {
        return this.firmwareVersion;
    }

    /**
     * Returns 0 when the sensor is not open, because getParameter short-circuits on a zero handle.
     */
    public int getDeviceStatus(int timeout)
    {
        synchronized (deviceLock)
        {
            return getParameter(timeout, SENSOR_PARAM_CODE_DEVICE_STATUS);
        }
    }

    /**
     * Runs a full init, open, reset, close and free cycle on the transport; a transport failure is
     * printed and the transport released, but nothing is rethrown to the caller.
     */
    public void resetUSB(int timeout) throws NIDFPException
    {
        synchronized (deviceLock)
        {
            try
            {
                transportDevice.init();
                transportDevice.open(timeout);
                transportDevice.reset(timeout);
                transportDevice.close(timeout);
                transportDevice.free(timeout);
            }
            catch (BiometricTransportException exp)
            {
                exp.printStackTrace();
                releaseTransport(timeout);
            }
        }
    }

    public void rebootDevice(int timeout) throws  NIDFPException
    {
        synchronized (deviceLock)
        {
            try
            {
                transportDevice.init();
                transportDevice.open(timeout);
                // Same cycle as resetUSB except reset2 is sent instead of reset.
                transportDevice.reset2(timeout);
                transportDevice.close(timeout);
                transportDevice.free(timeout);
            }
            catch (BiometricTransportException exp)
            {
                exp.printStackTrace();
                releaseTransport(timeout);
            }
        }
    }

    public void resetUSBEx(int timeout) throws NIDFPException
    {
        synchronized (deviceLock)
        {
            try
            {
                transportDevice.init();
                transportDevice.open(timeout);
                transportDevice.reset(timeout);

                //delay 1 sec
                try
                {
                    // An interrupt only gets printed; the second reset below still runs.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                transportDevice.reset(timeout);
                transportDevice.close(timeout);
                transportDevice.free(timeout);
            }
            catch (BiometricTransportException exp)
            {
                exp.printStackTrace();
                releaseTransport(timeout);
            }
        }
    }

    /**
     * Close then free, with failures only printed, so cleanup inside a catch block cannot raise a
     * second exception.
     */
    private void releaseTransport(int timeout)
    {
        try
        {
            transportDevice.close(timeout);
            transportDevice.free(timeout);
        }
        catch (BiometricTransportException e)
        {
            e.printStackTrace();
        }
    }

    //the flag is ignored
    public void setEncryptFirmware(boolean bEncrypt)
    {
    }

    public void open(int timeout) throws NIDFPException
    {
        synchronized (deviceLock)
        {
            try
            {
                // Cleared on each open; no other shown code changes it.
                mExceptStatus = 0;
                transportDevice.init();

                transportDevice.open(timeout);
                serialNumber = transportDevice.getSerialNumber(timeout);
                LogHelper.i("SerialNumber:" + serialNumber);

                // The cast requires the transport's connection service to be a
                // ZKUSBHOSTAPIService; any other type fails with ClassCastException.
                mZKUSBHostAPIService = (ZKUSBHOSTAPIService) transportDevice.getConnectionService();

                mHandle = IDFPRCap.openDevice(mZKUSBHostAPIService);

                // A zero handle means the native open failed; the transport is closed and freed
                // before throwing with internal code 0.
                if (0 == mHandle)
                {
                    transportDevice.close(timeout);
                    transportDevice.free(timeout);
                    throw NIDFPException.openNIDFPSensorFailed(0);
                }

                if (bSupportIDFP)
                {
                    // FP_Begin must return exactly 1; otherwise the handle is closed and zeroed
                    // before the transport is released, so no half-open state remains.
                    if (1 != IDFprService.FP_Begin())
                    {
                        IDFPRCap.closeDevice(mHandle);
                        mHandle = 0;
                        transportDevice.close(timeout);
                        transportDevice.free(timeout);
                        throw NIDFPException.openNIDFPSensorFailed(0);
                    }
                }

                // These reads must come after mHandle is set, since getParameter returns 0 while
                // the handle is zero.
                fpImgWidth = getParameter(0, PARAM_CODE_IMG_WIDTH);
                fpImgHeight = getParameter(0, PARAM_CODE_IMG_HEIGHT);

                int version = getParameter(0, PARAM_CODE_FIRMWARE_VER);
                // The high byte is the major number and the low byte is the minor, padded to two
                // digits; for example 0x0203 (515) becomes "2.03".
                firmwareVersion = String.format("%d.%02d", (version >> 8) & 0xFF, version & 0xFF);
                LogHelper.i("fwversion:" + firmwareVersion);
            }
            catch (BiometricTransportException exp)
            {
                LogHelper.e("Open fingerprint sensor " + timeout + " failed!Reason: " + exp.getMessage() + "Internal error code: " + exp.getErrorCode());
                releaseTransport(timeout);
                // The transport's internal error code is carried into the open-failed exception
                // after the transport is released.
                throw NIDFPException.openNIDFPSensorFailed(exp.getInternalErrorCode());
            }
        }

    }

    /**
     * Little-endian packing; 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToByteArray(int a)
    {
        byte[] ret = new byte[4];
        ret[0] = (byte)(a & 0xFF);
        ret[1] = (byte)((a & 0xFF00) >> 8);
        ret[2] = (byte)((a & 0xFF0000) >> 16);
        ret[3] = (byte)((a & 0xFF000000) >> 24);

        return ret;
    }

    public static int byteArrayToInt(byte[] buf)
    {
        // Inverse of intToByteArray and needs at least four bytes; the masks drop sign extension,
        // so {0xFF, 0, 0, 0} gives 255, not -1.
        return (buf[0] & 0xFF) | ((buf[1] << 8) & 0xFF00) | ((buf[2] << 16) & 0xFF0000) | ((buf[3] << 24) & 0xFF000000);
    }

    /**
     * Silently does nothing when not open; the value is always sent as four little-endian bytes.
     */
    public void setParameter(int nTimeout, int nParam, int newval)
    {
        if (0 == mHandle)
        {
            return;
        }

        byte[] buf = intToByteArray(newval);

        IDFPRCap.setParameter(mHandle, nParam, buf, 4);
    }

    /**
     * Returns 0 when not open, which looks the same as a parameter whose value is 0.
     */
    public int getParameter(int nTimeout, int nParam)
    {
        int ret = 0;

        if (0 == mHandle)
        {
            return ret;
        }

        byte[] buf = new byte[4];
        int[] size = new int[1];
        size[0] = 4;
        // The buffer capacity, 4, goes in a one-element array.
        IDFPRCap.getParameter(mHandle, nParam, buf, size);
        ret = byteArrayToInt(buf);

        return ret;
    }

    /**
     * Releases in the reverse order of open: native handle, then IDFprService if supported, then
     * the transport; a transport failure is logged and rethrown as a close-failed exception.
     */
    public void close(int timeout) throws NIDFPException
    {
        synchronized (deviceLock)
        {
                try
                {
                    if (0 != mHandle)
                    {
                        IDFPRCap.closeDevice(mHandle);
                        // Zeroing the handle makes later parameter, capture and matching calls
                        // take their not-open paths.
                        mHandle = 0;
                    }

                    if (bSupportIDFP)
                    {
                        IDFprService.FP_End();
                    }
                    transportDevice.close(timeout);
                    transportDevice.free(timeout);
                }
                catch (BiometricTransportException exp)
                {
                    LogHelper.e("Close fingerprint sensor " + timeout + " failed!Reason: " + exp.getMessage() + "Internal error code: " + exp.getErrorCode());
                    throw NIDFPException.closeNIDFPSensorFailed(exp.getInternalErrorCode());
                }
        }

    }

    public void destroy()
    {
        synchronized (deviceLock)
        {
            transportDevice.destroy();
        }
    }

    public int getExceptStatus()
    {
        return mExceptStatus;
    }

    /**
     * Fills imgData with one captured image; the caller sizes the buffer, and its length is passed
     * as the capacity.
     */
    public void GetFPRawData(int timeout,byte[] imgData) throws  NIDFPException
    {
        synchronized (deviceLock)
        {
            if (0 == mHandle)
            {
                // Capturing on a closed sensor reports the open-failed exception with internal
                // code 0.
                throw NIDFPException.openNIDFPSensorFailed(0);
            }

            int size = IDFPRCap.capture(mHandle, imgData, imgData.length);
            // A size of zero or less is treated as failure, and that value becomes the exception's
            // internal code.
            if (size <= 0)
            {
                throw NIDFPException.CaptureFail(size);
            }
        }

    }

    /**
     * Returns -1 without taking the lock when IDFP support is off; otherwise it returns whatever
     * score FP_GetQualityScore gives.
     */
    public int getQualityScore(byte[] fpimage, byte[] fpminu)
    {
        int score = -1;

        if (!bSupportIDFP)
        {
            return score;
        }
        synchronized (deviceLock)
        {
            score = IDFprService.FP_GetQualityScore(fpimage, fpminu);
            return score;
        }
    }

    /**
     * Returns -1 when IDFP support is off, and 0 when the sensor is not open or an input is null
     * or too short.
     */
    public float ImageMatch(int timeout, byte[] piImg1, byte[] piImg2)
    {
        if(!bSupportIDFP)
        {
            return -1;
        }
        synchronized (deviceLock)
        {
            if (mHandle == 0)
            {
                return 0;
            }
            if(piImg1 == null || piImg2 == null)
            {
                return 0;
            }
            // The first image must hold at least width times height bytes (a 256 by 360 sensor
            // needs 92160), and the second at least 512 bytes.
            if(piImg1.length<fpImgWidth*fpImgHeight || piImg2.length<512)
            {
                return 0;
            }

            float[] pdFarValue = new float[1];
            pdFarValue[0] = 0;

            int ret = IDFprService.FP_ImageMatch(piImg1, piImg2, pdFarValue);
            // The result is the value the native call wrote into pdFarValue; the return code ret
            // is only logged.
            float nScore = pdFarValue[0];
            LogHelper.i("FP_ImageMatch ret=" + ret + ",score=" + nScore);
            return nScore;
        }
    }

    public int getFpImgWidth()
    {
        return fpImgWidth;
    }

    public int getFpImgHeight()
    {
        return fpImgHeight;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public static String version()
    {
        return NIDFPSensorVersion;
    }
}
