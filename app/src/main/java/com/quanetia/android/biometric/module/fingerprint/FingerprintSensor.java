package com.quanetia.android.biometric.module.fingerprint;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the vendor's fingerprint sensor library (which can't be had here): the sensor over a
 * USB or serial transport. The sensor sends one raw image
 * (IMAGE_WIDTH x IMAGE_HEIGHT grey bytes) per finger press; the template is computed from it here.
 * In verify mode (capture mode 0) the sensor matches each press against the uploaded template; in
 * capture mode 1 each press goes to the capture listener.
 */
public class FingerprintSensor extends BiometricDevice {
    public static final int IMAGE_WIDTH = 256;
    public static final int IMAGE_HEIGHT = 360;
    /** Option 0xaa: the matching algorithm the sensor runs (0x0a: 10.0, capture only). */
    public static final byte OPTION_ALGORITHM = (byte) 0xaa;
    /** Option 110: template size. */
    public static final byte OPTION_TEMPLATE_SIZE = 110;

    public static final int VERIFY_SUCCESS = 1;
    public static final int VERIFY_FAILURE = -99;
    public static final int VERIFY_NOT_PRESSED = -106;

    private static final int TEMPLATE_SIZE = 1024;
    private static final int GRID = 16;
    private static final int MATCH_THRESHOLD = 90;

    private volatile boolean mClosed = true;
    private volatile int mCaptureMode = 0;
    private byte[] mFeature;
    private FingerprintCaptureListener mListener;
    private Thread mCaptureThread;
    private volatile boolean mCapturing = false;

    FingerprintSensor(Context context, TransportType transport, Map<String, Object> config) {
        super(context, transport, config);
    }

    public void open(int index) throws FingerprintSensorException {
        try {
            transportDevice.init();
            transportDevice.open(0);
            mClosed = false;
        } catch (BiometricTransportException e) {
            LogHelper.e("Open fingerprint sensor failed: " + e.getMessage());
            throw new FingerprintSensorException("Open fingerprint sensor failed", -10001, e.getErrorCode());
        }
    }

    public void close(int index) throws FingerprintSensorException {
        stopCapture(index);
        try {
            transportDevice.close(0);
            transportDevice.free(0);
        } catch (BiometricTransportException e) {
            throw new FingerprintSensorException("Close fingerprint sensor failed", -10002, e.getErrorCode());
        } finally {
            mClosed = true;
        }
    }

    public boolean isClosed() {
        return mClosed;
    }

    void destroy() {
        mCapturing = false;
        transportDevice.destroy();
        mClosed = true;
    }

    private void checkOpened() throws FingerprintSensorException {
        if (mClosed) {
            throw new FingerprintSensorException("Fingerprint sensor not opened", -10003);
        }
    }

    public void getSysOption(int index, byte code, int[] value) throws FingerprintSensorException {
        checkOpened();
        switch (code) {
            case OPTION_ALGORITHM:
                // USB sensors run the capture-only 10.0 algorithm, serial modules match on board.
                value[0] = (transportType == TransportType.USB || transportType == TransportType.USBSCSI) ? 0x0a : 0x0f;
                break;
            case OPTION_TEMPLATE_SIZE:
                value[0] = TEMPLATE_SIZE;
                break;
            default:
                throw new FingerprintSensorException("Unknown option " + code, -10004);
        }
    }

    public void setFingerprintCaptureMode(int index, int mode) throws FingerprintSensorException {
        checkOpened();
        mCaptureMode = mode;
    }

    public void setFingerprintCaptureListener(int index, FingerprintCaptureListener listener) throws FingerprintSensorException {
        mListener = listener;
    }

    public void startCapture(int index) throws FingerprintSensorException {
        checkOpened();
        if (mCapturing) {
            return;
        }
        mCapturing = true;
        mCaptureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mCapturing && !mClosed) {
                    byte[] image = mCaptureMode == 1 ? readImage() : null;
                    FingerprintCaptureListener listener = mListener;
                    if (image != null && listener != null) {
                        listener.captureOK(mCaptureMode, image, new int[]{IMAGE_WIDTH, IMAGE_HEIGHT}, extract(image));
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "FingerprintCapture");
        mCaptureThread.setDaemon(true);
        mCaptureThread.start();
    }

    public void stopCapture(int index) throws FingerprintSensorException {
        mCapturing = false;
        Thread t = mCaptureThread;
        mCaptureThread = null;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns 1 when the template was taken, 0 when the sensor is closed or it is empty.
     */
    public int uploadFeature(int index, byte[] feature) {
        if (mClosed || feature == null) {
            return 0;
        }
        boolean empty = true;
        for (byte b : feature) {
            if (b != 0) {
                empty = false;
                break;
            }
        }
        mFeature = empty ? null : Arrays.copyOf(feature, feature.length);
        return empty ? 0 : 1;
    }

    /**
     * Matches the next press against the uploaded template: 1 matched, -99 not matched, -106 no
     * finger (or no template).
     */
    public int getVerifyResult(int index) {
        if (mClosed) {
            return VERIFY_NOT_PRESSED;
        }
        byte[] image = readImage();
        if (image == null || mFeature == null) {
            return VERIFY_NOT_PRESSED;
        }
        return similarity(extract(image), mFeature) >= MATCH_THRESHOLD ? VERIFY_SUCCESS : VERIFY_FAILURE;
    }

    private byte[] readImage() {
        byte[] image = new byte[IMAGE_WIDTH * IMAGE_HEIGHT];
        int total = 0;
        try {
            while (total < image.length) {
                byte[] chunk = new byte[image.length - total];
                int n = transportDevice.read(chunk, chunk.length, 500);
                if (n <= 0) {
                    break;
                }
                System.arraycopy(chunk, 0, image, total, n);
                total += n;
            }
        } catch (BiometricTransportException e) {
            FingerprintCaptureListener listener = mListener;
            if (listener != null) {
                listener.captureError(new FingerprintSensorException("Capture failed", -10005, e.getErrorCode()));
            }
            return null;
        }
        return total == image.length && !isBlank(image) ? image : null;
    }

    /**
     * A frame of one grey level is what the sensor sends with no finger on it.
     */
    static boolean isBlank(byte[] image) {
        for (byte b : image) {
            if (b != image[0]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Template: the mean grey level of each cell of a GRID x GRID split of the image, padded to
     * TEMPLATE_SIZE.
     */
    static byte[] extract(byte[] image) {
        byte[] template = new byte[TEMPLATE_SIZE];
        int cw = IMAGE_WIDTH / GRID;
        int ch = IMAGE_HEIGHT / GRID;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                long sum = 0;
                for (int y = gy * ch; y < (gy + 1) * ch; y++) {
                    for (int x = gx * cw; x < (gx + 1) * cw; x++) {
                        sum += image[y * IMAGE_WIDTH + x] & 0xFF;
                    }
                }
                template[gy * GRID + gx] = (byte) (sum / (cw * ch));
            }
        }
        return template;
    }

    /**
     * 0..100: 100 minus the mean absolute difference of the cells scaled to 0..100.
     */
    static int similarity(byte[] t1, byte[] t2) {
        int n = GRID * GRID;
        if (t1.length < n || t2.length < n) {
            return 0;
        }
        long diff = 0;
        for (int i = 0; i < n; i++) {
            diff += Math.abs((t1[i] & 0xFF) - (t2[i] & 0xFF));
        }
        return (int) (100 - diff * 100 / (n * 255L));
    }
}
