/*
 * Reaches a biometric device through a serial device file, read and written as a plain file. init
 * resolves and checks the path, open creates a RandomAccessFile plus a FileInputStream on the same
 * descriptor, close drops both, and free forgets the path. After free, init must run again before
 * the next open.
 */
package com.quanetia.android.biometric.core.device.serial;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * Serial link: the device file named by param.key.serialname, or the board's built-in module port
 * for HHSERIALPORT. The line speed is set by the board; param.key.baudrate is kept for the log.
 */
public class SerialTransportDevice extends TransportDevice {
    public static final String HH_SERIAL_PORT = "/dev/ttyS1";

    private final TransportType mType;
    /**
     * Set by init and cleared by free and destroy; open and getSerialNumber both require it.
     */
    private File mFile;
    private RandomAccessFile mPort;
    /**
     * Shares mPort's descriptor and is used only for available(); the bytes themselves are read
     * through mPort.
     */
    private FileInputStream mIn;

    public SerialTransportDevice(Context context, TransportType type, Map<String, Object> config) {
        super(context, config);
        mType = type;
    }

    @Override
    public void init() throws BiometricTransportException {
        String name = getString("param.key.serialname");
        // HHSERIALPORT ignores any configured name; a SERIALPORT config with a null or empty name
        // also ends up on HH_SERIAL_PORT.
        if (name == null || name.isEmpty() || mType == TransportType.HHSERIALPORT) {
            name = HH_SERIAL_PORT;
        }
        mFile = new File(name);
        // Only checks that the file exists; access rights surface later, as an open failure.
        if (!mFile.exists()) {
            throw new BiometricTransportException("Serial port " + name + " not found", ERROR_NOT_FOUND);
        }
    }

    @Override
    public void open(int timeout) throws BiometricTransportException {
        if (mFile == null) {
            throw new BiometricTransportException("Serial port not initialized", ERROR_NOT_FOUND);
        }
        try {
            mPort = new RandomAccessFile(mFile, "rw");
            // RandomAccessFile has no available(), so this stream on the same descriptor gives
            // read its non-blocking poll.
            mIn = new FileInputStream(mPort.getFD());
        } catch (IOException e) {
            throw new BiometricTransportException("Open serial port " + mFile + " failed: " + e.getMessage(), ERROR_OPEN_FAILED);
        }
    }

    @Override
    public void close(int timeout) throws BiometricTransportException {
        if (mPort != null) {
            try {
                mPort.close();
            } catch (IOException e) {
                throw new BiometricTransportException("Close serial port failed: " + e.getMessage(), ERROR_IO);
            } finally {
                mPort = null;
                mIn = null;
            }
        }
    }

    @Override
    public void free(int timeout) throws BiometricTransportException {
        mFile = null;
    }

    @Override
    public void reset(int timeout) throws BiometricTransportException {
        // Sends nothing to the line; it only fails when the port is not open.
        if (mPort == null) {
            throw new BiometricTransportException("Serial port not opened", ERROR_NOT_OPENED);
        }
    }

    @Override
    public boolean isOpened() {
        return mPort != null;
    }

    @Override
    public String getSerialNumber(int timeout) throws BiometricTransportException {
        if (mFile == null) {
            throw new BiometricTransportException("Serial port not initialized", ERROR_NOT_FOUND);
        }
        // The device path serves as the serial number, e.g. HH_SERIAL_PORT for the built-in port.
        return mFile.getPath();
    }

    @Override
    public Object getConnectionService() {
        return mPort;
    }

    @Override
    public int write(byte[] data, int length, int timeout) throws BiometricTransportException {
        if (mPort == null) {
            throw new BiometricTransportException("Serial port not opened", ERROR_NOT_OPENED);
        }
        try {
            mPort.write(data, 0, length);
            return length;
        } catch (IOException e) {
            throw new BiometricTransportException("Serial write failed: " + e.getMessage(), ERROR_IO);
        }
    }

    @Override
    public int read(byte[] buffer, int length, int timeout) throws BiometricTransportException {
        if (mPort == null) {
            throw new BiometricTransportException("Serial port not opened", ERROR_NOT_OPENED);
        }
        try {
            // Waits up to timeout ms for bytes to arrive, so a silent port does not block the caller.
            long end = System.currentTimeMillis() + timeout;
            // With timeout 500 this polls every 10 ms and returns 0 after about 500 ms of silence;
            // a timeout of 0 or less skips the wait and goes straight to a read that may block.
            while (timeout > 0 && mIn.available() <= 0) {
                if (System.currentTimeMillis() >= end) {
                    return 0;
                }
                Thread.sleep(10);
            }
            int n = mPort.read(buffer, 0, length);
            // A -1 end-of-stream becomes 0, the same result as a timeout.
            return Math.max(n, 0);
        } catch (IOException e) {
            throw new BiometricTransportException("Serial read failed: " + e.getMessage(), ERROR_IO);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see it.
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    @Override
    public void destroy() {
        try {
            // Errors are swallowed so that destroy always goes on to clear mFile.
            close(0);
        } catch (BiometricTransportException e) {
            // already reported by close
        }
        mFile = null;
    }
}
