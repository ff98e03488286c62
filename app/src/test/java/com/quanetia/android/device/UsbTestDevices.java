/*
 * Builds fake USB devices for Robolectric tests and registers them with the shadow UsbManager. It
 * also has a daemon thread that records what a connection writes. Each attach overload fills in
 * defaults and calls the next, ending in the one that builds a single configuration with one
 * interface and one IN and one OUT endpoint. The device name and serial are derived from the ids.
 * The Sink thread reads a stream until it ends and keeps the bytes for the test thread to read.
 */
package com.quanetia.android.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plugs USB devices into Robolectric's USB manager and collects what the host sends them.
 */
public final class UsbTestDevices {
    /**
     * Only static helpers, so no instances.
     */
    private UsbTestDevices() {
    }

    /** Attaches a device with one interface holding a bulk IN and a bulk OUT endpoint. */
    public static UsbDevice attach(Context context, final int vendorId, final int productId, int deviceClass, boolean permitted) {
        // Interface subclass and protocol default to 0.
        return attach(context, vendorId, productId, deviceClass, 0, 0, permitted);
    }

    /** Same, with the interface's class, subclass and protocol. */
    public static UsbDevice attach(Context context, final int vendorId, final int productId, int deviceClass,
                                   int subclass, int protocol, boolean permitted) {
        // Endpoints default to bulk transfer.
        return attach(context, vendorId, productId, deviceClass, subclass, protocol,
                UsbConstants.USB_ENDPOINT_XFER_BULK, permitted);
    }

    /** Same, with the endpoints' transfer type (bulk or interrupt). */
    public static UsbDevice attach(Context context, final int vendorId, final int productId, int deviceClass,
                                   int subclass, int protocol, int endpointType, boolean permitted) {
        // Interface id 0 with alternate setting 0.
        UsbInterface intf = new UsbInterface(0, 0, "io", deviceClass, subclass, protocol);
        // Address 0x81 has bit 7 set, so it is the IN endpoint number 1; 0x02 is the OUT endpoint
        // number 2; both take 64-byte packets with interval 0.
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, endpointType, 64, 0),
                new UsbEndpoint(0x02, endpointType, 64, 0)});
        // Configuration id 1 with attributes 0 and power value 100.
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 100);
        config.setInterfaces(new Parcelable[]{intf});
        // The device name takes productId % 1000, so product 770 gives /dev/bus/usb/001/770, and
        // ids that differ by a multiple of 1000 share a name.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + (productId % 1000), vendorId, productId,
                deviceClass, 0, 0, "maker", "product", "1.0", new UsbConfiguration[]{config}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        // The serial is built from both ids, e.g. vendor 6997 and product 770 give
                        // SN6997-770.
                        return "SN" + vendorId + "-" + productId;
                    }
                });
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The permitted flag decides whether the shadow manager reports permission granted for
        // this device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    /** Collects every byte written to a connection's endpoints, on a thread of its own. */
    public static final class Sink extends Thread {
        private final InputStream mIn;
        private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

        public Sink(InputStream in) {
            mIn = in;
            // Must be set before start(), since setting daemon on a started thread throws; daemon
            // lets the JVM exit with the reader still blocked.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            try {
                int n;
                // Loops until read returns -1 at end of stream; a zero-length read just continues.
                while ((n = mIn.read(buf)) >= 0) {
                    // The lock is shared with bytes(), which the test thread calls while this
                    // thread is still writing.
                    synchronized (mBytes) {
                        mBytes.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                // writer gone
            }
        }

        /**
         * Returns a copy taken under the lock, so a snapshot never mixes in a half-finished write.
         */
        public byte[] bytes() {
            synchronized (mBytes) {
                return mBytes.toByteArray();
            }
        }
    }
}
