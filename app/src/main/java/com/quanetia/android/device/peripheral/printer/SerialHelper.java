/*
 * Wraps a SerialPort with a background reader thread that passes every chunk it reads to the
 * subclass's onDataReceived. An optional sender thread writes the loop bytes every 500 ms. Set the
 * port and baud rate before calling open(), which creates the port and starts reading. close()
 * stops both threads and closes the streams, and send() writes only while the helper is open.
 */
package com.quanetia.android.device.peripheral.printer;

import com.quanetia.android.device.peripheral.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * Serial port with a reader thread that hands each chunk received to onDataReceived, and an
 * optional sender that repeats the loop data (startSend / stopSend).
 */
public abstract class SerialHelper {
    private static final int LOOP_DELAY_MS = 500;

    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    private SendThread mSendThread;
    /**
     * The defaults are /dev/ttyS1 at 9600. Changes made through setPort or setBaudRate take effect
     * only on the next open().
     */
    private String sPort = "/dev/ttyS1";
    private int iBaudRate = 9600;
    private boolean _isOpen = false;
    /**
     * The sender writes a single 0x30 byte unless setbLoopData replaces it.
     */
    private byte[] _bLoopData = new byte[]{0x30};

    public SerialHelper() {
    }

    public void open() throws SecurityException, IOException, InvalidParameterException {
        // Data bits are fixed at 8. If SerialPort throws, no thread is started and _isOpen stays
        // false.
        mSerialPort = new SerialPort(new File(sPort), iBaudRate, 8);
        mOutputStream = mSerialPort.getOutputStream();
        mInputStream = mSerialPort.getInputStream();
        mReadThread = new ReadThread();
        mReadThread.start();
        _isOpen = true;
    }

    public void close() {
        stopSend();
        if (mReadThread != null) {
            // interrupt() ends the loop at its next isInterrupted check or during its 50 ms sleep.
            // It does not cut short a read already in progress.
            mReadThread.interrupt();
            mReadThread = null;
        }
        if (mSerialPort != null) {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // SerialPort.close closes the same streams again, which has no further effect, and
            // then drops its references.
            mSerialPort.close();
            mSerialPort = null;
        }
        _isOpen = false;
    }

    public void send(byte[] bOutArray) {
        if (!_isOpen || bOutArray == null) {
            return;
        }
        try {
            mOutputStream.write(bOutArray);
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends hex text, e.g. "1B40"; spaces are ignored.
     */
    public void sendHex(String sHex) {
        String hex = sHex.replace(" ", "");
        // An odd trailing digit is dropped by the integer division. For example, "1B4" gives a
        // length of 3 / 2 = 1 and the single byte 0x1B.
        byte[] bOutArray = new byte[hex.length() / 2];
        for (int i = 0; i < bOutArray.length; i++) {
            bOutArray[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        send(bOutArray);
    }

    public void startSend() {
        // Only one sender runs at a time, and repeated calls do nothing until stopSend.
        if (mSendThread == null) {
            mSendThread = new SendThread();
            mSendThread.start();
        }
    }

    public void stopSend() {
        if (mSendThread != null) {
            mSendThread.interrupt();
            mSendThread = null;
        }
    }

    public boolean isOpen() {
        return _isOpen;
    }

    public void setBaudRate(String sBaud) {
        iBaudRate = Integer.parseInt(sBaud);
    }

    public void setPort(String sPort) {
        this.sPort = sPort;
    }

    public void setbLoopData(byte[] bLoopData) {
        _bLoopData = bLoopData;
    }

    protected abstract void onDataReceived(ComBean comBean);

    private class ReadThread extends Thread {
        @Override
        public void run() {
            // The same buffer is reused for every read, and size tells how many bytes that read
            // filled.
            byte[] buffer = new byte[512];
            while (!isInterrupted() && mInputStream != null) {
                try {
                    int size = mInputStream.read(buffer);
                    if (size > 0) {
                        onDataReceived(new ComBean(sPort, buffer, size));
                    } else {
                        // A read that returns 0 or -1 waits 50 ms instead of spinning.
                        Thread.sleep(50);
                    }
                } catch (IOException e) {
                    // Any read error ends the thread for good, and reading resumes only after a
                    // new open().
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private class SendThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                // While the helper is closed, send returns at once, so this loop keeps ticking
                // until stopSend.
                send(_bLoopData);
                try {
                    Thread.sleep(LOOP_DELAY_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
