/*
 * Stands in for a USB ID reader connection. A single static frame, shared by every connection and
 * guarded by the class lock, is handed out across IN reads until it is used up. For example, a
 * 300-byte frame read in 256-byte chunks gives 256, then 44, then -1 on every read after that.
 */
package com.quanetia.android.device.idreader;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * A USB ID reader with a card on it: its bulk IN endpoint gives the card's frame once, then
 * nothing.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowCardOnUsbReader extends ShadowUsbDeviceConnection {
    public static byte[] card = new byte[0];
    private static int sPos;

    /**
     * Resets the position, so a new frame, or an empty one that clears an earlier card, is read
     * from its start.
     */
    public static synchronized void put(byte[] frame) {
        card = frame;
        sPos = 0;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            // OUT transfers are reported as fully sent and ignored.
            return length;
        }
        synchronized (ShadowCardOnUsbReader.class) {
            int n = Math.min(length, card.length - sPos);
            if (n <= 0) {
                return -1;
            }
            // Copies to the start of buffer, because this overload has no offset.
            System.arraycopy(card, sPos, buffer, 0, n);
            sPos += n;
            return n;
        }
    }
}
