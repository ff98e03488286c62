package com.quanetia.android.device.peripheral;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The access-control board of the ID700 on the far side of the USB cable: a mass-storage device
 * whose 512-byte blocks carry the board's command frames (AA cmd sub number len data checksum).
 * It keeps the GPIO levels it is set to and answers the firmware version and GPIO reads (lines
 * never set read high, as with pull-ups), its clock when one is set, and the frames its first
 * serial port holds (or a port that fails to answer).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowAccessControlBoard extends ShadowUsbDeviceConnection {
    /** Frames the board received: {cmd, sub, data...}. */
    public static final List<byte[]> frames = new ArrayList<>();
    public static final Map<Integer, Integer> gpio = new HashMap<>();
    /** The clock the board reads out, BCD {sec, min, hour, weekday, day, month, year - 2000}. */
    public static byte[] rtc;
    /** Frames waiting on the first serial port, as the host reads them: {flag, data...}, flag -1 on the last. */
    public static final List<byte[]> uart1 = new ArrayList<>();
    /** Set: the first serial port reports data, but no read of it comes back. */
    public static volatile boolean uart1Fails;

    private int mPendingOp;
    private byte[] mResponse;

    public static synchronized void reset() {
        frames.clear();
        gpio.clear();
        rtc = null;
        uart1.clear();
        uart1Fails = false;
    }

    public static synchronized List<byte[]> framesOf(int cmd, int sub) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] f : frames) {
            if (f[0] == cmd && f[1] == sub) {
                list.add(f);
            }
        }
        return list;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (ShadowAccessControlBoard.class) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                if (length == 31 && buffer[offset] == 0x55 && buffer[offset + 1] == 0x53) {
                    mPendingOp = buffer[offset + 15] & 0xFF;
                } else if (mPendingOp == 0x2a) {
                    mResponse = handle(buffer, offset);
                }
                return length;
            }
            byte[] status = {0x55, 0x53, 0x42, 0x53, 0x04, (byte) 0x83, 0x57, 0x20, 0, 0, 0, 0, 0};
            if (mPendingOp == 0x28) {
                byte[] block = mResponse != null ? mResponse : new byte[512];
                System.arraycopy(block, 0, buffer, offset, 512);
                System.arraycopy(status, 0, buffer, offset + 512, 13);
                mResponse = null;
            } else {
                System.arraycopy(status, 0, buffer, offset, 13);
            }
            return length;
        }
    }

    private static byte[] handle(byte[] b, int off) {
        int cmd = b[off + 1];
        int sub = b[off + 2];
        byte number = b[off + 3];
        int len = ((b[off + 4] & 0xFF) << 8) | (b[off + 5] & 0xFF);
        byte[] frame = new byte[2 + len];
        frame[0] = (byte) cmd;
        frame[1] = (byte) sub;
        System.arraycopy(b, off + 6, frame, 2, len);
        frames.add(frame);

        byte[] data = new byte[0];
        if (cmd == 0 && sub == 1) {
            data = "ID700-ACB V2.1".getBytes();
        } else if (cmd == 3 && sub == 1) {
            gpio.put((int) frame[2], (int) frame[3]);
        } else if (cmd == 3 && sub == 0) {
            Integer level = gpio.get((int) frame[2]);
            // inputs are pulled up: an unset line reads high
            data = new byte[]{frame[2], (byte) (level == null ? 1 : level)};
        } else if (cmd == 2 && sub == 1 && rtc != null) {
            data = rtc;
        } else if (cmd == 0 && sub == 3) {
            // input status: byte 2 is set while the first serial port holds data
            data = new byte[]{0, 0, (byte) (uart1Fails || !uart1.isEmpty() ? 1 : 0), 0, 0};
        } else if (cmd == 8 && sub == 2 && uart1Fails) {
            // a block without a frame in it
            return new byte[512];
        } else if (cmd == 8 && sub == 2 && !uart1.isEmpty()) {
            data = uart1.remove(0);
        }
        byte[] out = new byte[512];
        out[0] = (byte) 0xAA;
        out[1] = (byte) cmd;
        out[2] = (byte) sub;
        out[3] = number;
        out[4] = (byte) (data.length >> 8);
        out[5] = (byte) data.length;
        System.arraycopy(data, 0, out, 6, data.length);
        return out;
    }
}
