package com.lanletix.hf;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Part of the stand-in for the HF (13.56 MHz) card reader SDK, a device that can't be had here.
 * The reader module sits on serial port /dev/ttyS&lt;port&gt;. Each exchange writes a one-byte
 * command and reads the reply: a length byte and that many bytes (0 = no card).
 */
class HfPort {
    static final int CMD_ID_CARD = 0x01;
    static final int CMD_14443A = 0x02;
    static final int CMD_15693 = 0x03;
    static final int CMD_M1_FIND = 0x04;

    private RandomAccessFile mFile;

    HfPort(int port) {
        File device = new File("/dev/ttyS" + port);
        try {
            if (device.exists()) {
                mFile = new RandomAccessFile(device, "rw");
            }
        } catch (IOException e) {
            mFile = null;
        }
    }

    boolean isOpen() {
        return mFile != null;
    }

    /**
     * Returns the reply, or null when the port is closed or gives none.
     */
    synchronized byte[] exchange(int cmd) {
        if (mFile == null) {
            return null;
        }
        try {
            mFile.write(cmd);
            int len = mFile.read();
            if (len <= 0) {
                return null;
            }
            byte[] data = new byte[len];
            mFile.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    synchronized void close() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                // closing anyway
            }
            mFile = null;
        }
    }
}
