/*
 * Stands in for a fingerprint sensor's USB connection: IN bulk reads are filled from an endless
 * scan of the image, while OUT transfers store nothing and report every byte as sent.
 */
package com.quanetia.android.device.fpsensor;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * A USB fingerprint sensor with a finger on it: every bulk read returns the next bytes of a 256 x
 * 360 grey image of ridges.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowFingerOnSensor extends ShadowUsbDeviceConnection {
    public static final int WIDTH = 256;
    public static final int HEIGHT = 360;

    /**
     * Read position in the image, kept per connection and wrapped at 92,160 so reads carry on from
     * the first pixel.
     */
    private int mPos;

    public static byte pixel(int i) {
        int x = i % WIDTH;
        int y = i / WIDTH;
        // Diagonal stripes 6 pixels wide: i = 0 gives (0+0)/6 = 0, even, so 40; i = 6 gives 1,
        // odd, so 200; i = 256 is x 0, y 1, still 40.
        return (byte) (((x + y) / 6 % 2 == 0) ? 40 : 200);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        // Offset 0 keeps both overloads on the same read position.
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = pixel(mPos);
                mPos = (mPos + 1) % (WIDTH * HEIGHT);
            }
        }
        return length;
    }
}
