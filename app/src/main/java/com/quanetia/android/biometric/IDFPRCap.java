package com.quanetia.android.biometric;

import com.quanetia.android.biometric.core.device.usb.ZKUSBHOSTAPIService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the vendor's capture library of the ID fingerprint (USB mass-storage) sensor (which
 * can't be had here). Capture handles of that sensor. A handle stands for one open
 * connection; capture reads one raw image (width x height grey bytes) through its bulk endpoint.
 * Parameters are 4-byte little-endian values: 1 width, 2 height, 202 firmware version, others as
 * set.
 */
public class IDFPRCap {
    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_HEIGHT = 360;
    private static final int FIRMWARE_VERSION = 0x0203;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Device> sDevices = new HashMap<Long, Device>();

    private static class Device {
        final ZKUSBHOSTAPIService service;
        final Map<Integer, Integer> params = new HashMap<Integer, Integer>();

        Device(ZKUSBHOSTAPIService service) {
            this.service = service;
            params.put(1, IMAGE_WIDTH);
            params.put(2, IMAGE_HEIGHT);
            params.put(202, FIRMWARE_VERSION);
        }
    }

    private IDFPRCap() {
    }

    /**
     * Returns 0 when the service has no open connection.
     */
    public static long openDevice(ZKUSBHOSTAPIService service) {
        if (service == null || !service.isConnected()) {
            return 0;
        }
        long handle = sNextHandle.getAndIncrement();
        synchronized (sDevices) {
            sDevices.put(handle, new Device(service));
        }
        return handle;
    }

    public static int closeDevice(long handle) {
        synchronized (sDevices) {
            return sDevices.remove(handle) != null ? 0 : -1;
        }
    }

    private static Device get(long handle) {
        synchronized (sDevices) {
            return sDevices.get(handle);
        }
    }

    public static int setParameter(long handle, int code, byte[] value, int size) {
        Device device = get(handle);
        if (device == null || value == null || size < 4) {
            return -1;
        }
        int v = (value[0] & 0xFF) | ((value[1] & 0xFF) << 8) | ((value[2] & 0xFF) << 16) | ((value[3] & 0xFF) << 24);
        device.params.put(code, v);
        return 0;
    }

    public static int getParameter(long handle, int code, byte[] value, int[] size) {
        Device device = get(handle);
        if (device == null || value == null || size == null || size[0] < 4) {
            return -1;
        }
        Integer v = device.params.get(code);
        if (v == null) {
            return -2;
        }
        value[0] = (byte) (v & 0xFF);
        value[1] = (byte) ((v >> 8) & 0xFF);
        value[2] = (byte) ((v >> 16) & 0xFF);
        value[3] = (byte) ((v >> 24) & 0xFF);
        size[0] = 4;
        return 0;
    }

    /**
     * Returns the image size read, or 0 / a negative code when no finger came.
     */
    public static int capture(long handle, byte[] image, int size) {
        Device device = get(handle);
        if (device == null) {
            return -1;
        }
        int need = device.params.get(1) * device.params.get(2);
        if (size < need) {
            return -2;
        }
        int total = 0;
        while (total < need) {
            byte[] chunk = new byte[need - total];
            int n = device.service.bulkRead(chunk, chunk.length, 500);
            if (n <= 0) {
                break;
            }
            System.arraycopy(chunk, 0, image, total, n);
            total += n;
        }
        if (total != need) {
            return 0;
        }
        // a frame of one grey level means no finger on the sensor
        for (int i = 1; i < need; i++) {
            if (image[i] != image[0]) {
                return total;
            }
        }
        return 0;
    }
}
