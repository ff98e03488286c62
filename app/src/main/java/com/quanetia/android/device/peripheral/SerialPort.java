/*
 * Opens a serial device node as an ordinary file and exposes an input stream and an output stream
 * on it. Baud rate and data bits are only stored and never applied here. Callers use the streams
 * directly and call close() when done.
 */
package com.quanetia.android.device.peripheral;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open serial device file. The line settings (baud rate, data bits) are the tty's; they are
 * kept here for the caller.
 */
public class SerialPort {
    private final File mDevice;
    private final int mBaudrate;
    private final int mDataBits;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * Throws SecurityException when the device file can't be read and written.
     */
    public SerialPort(File device, int baudrate, int dataBits) throws SecurityException, IOException {
        // Access is checked first, so no stream is opened on a node the process cannot both read
        // and write.
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("No access to " + device.getPath());
        }
        mDevice = device;
        mBaudrate = baudrate;
        mDataBits = dataBits;
        mFileInputStream = new FileInputStream(device);
        mFileOutputStream = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public int getBaudrate() {
        return mBaudrate;
    }

    public int getDataBits() {
        return mDataBits;
    }

    /**
     * A second call does nothing, because closeQuietly skips null. After close the stream getters
     * return null.
     */
    public void close() {
        closeQuietly(mFileInputStream);
        closeQuietly(mFileOutputStream);
        mFileInputStream = null;
        mFileOutputStream = null;
    }

    private static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            // Errors from closing are swallowed, so the second stream is still closed if the first
            // fails.
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
