/*
 * A Robolectric shadow of UsbDeviceConnection that plays a barcode scanner. Writes to an OUT
 * endpoint report every byte as sent. Each read from an IN endpoint takes the next queued packet,
 * and returns -1 once the queue is empty.
 */
package com.quanetia.android.device.peripheral.barcodescanner;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayDeque;

/**
 * A USB barcode scanner that has read one code: its interrupt endpoint gives the packets
 * (STX, length, text) and then times out.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowScannerWithBarcode extends ShadowUsbDeviceConnection {
    /**
     * Static, so tests fill it before the connection exists. Reads synchronize on the deque
     * itself.
     */
    public static final ArrayDeque<byte[]> packets = new ArrayDeque<>();

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            return length;
        }
        byte[] packet;
        synchronized (packets) {
            packet = packets.poll();
        }
        if (packet == null) {
            // A negative count is what a failed or timed-out transfer returns, so the reader sees
            // nothing more to read.
            return -1;
        }
        // At most length bytes are copied and the rest of a longer packet is dropped; a 7-byte
        // packet read with length 64 copies and returns 7.
        System.arraycopy(packet, 0, buffer, 0, Math.min(packet.length, length));
        return Math.min(packet.length, length);
    }
}
