package com.quanetia.biometric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the vendor face detector (its native library can't be had here). It reports a face
 * when the image holds a blob of skin-toned pixels (in BGR) at least as wide as the minimum face
 * size (parameter 1) in both directions. Parameters are kept as given.
 */
public class ZKFaceDetectService {
    private static final AtomicLong sNext = new AtomicLong(1);
    private static final Map<Long, Map<Integer, String>> sContexts = new HashMap<Long, Map<Integer, String>>();

    private ZKFaceDetectService() {
    }

    public static synchronized long createContext() {
        long handle = sNext.getAndIncrement();
        sContexts.put(handle, new HashMap<Integer, String>());
        return handle;
    }

    public static synchronized int closeContext(long handle) {
        return sContexts.remove(handle) != null ? 0 : -1;
    }

    public static synchronized int setParameter(long handle, int code, String value) {
        Map<Integer, String> params = sContexts.get(handle);
        if (params == null) {
            return -1;
        }
        params.put(code, value);
        return 0;
    }

    public static synchronized String getParameter(long handle, int code) {
        Map<Integer, String> params = sContexts.get(handle);
        return params == null ? null : params.get(code);
    }

    private static boolean isSkin(int b, int g, int r) {
        return r > 95 && g > 40 && b > 20 && r > g && r > b && (r - Math.min(g, b)) > 15;
    }

    /**
     * count[0] gets the number of faces found (0 or 1). Returns 0 on success.
     */
    public static int detect(long handle, byte[] bgr, int width, int height, Object faces, int[] count) {
        String minSize;
        synchronized (ZKFaceDetectService.class) {
            Map<Integer, String> params = sContexts.get(handle);
            if (params == null) {
                return -1;
            }
            minSize = params.get(1);
        }
        if (bgr == null || bgr.length < width * height * 3) {
            return -2;
        }
        int min = 1;
        try {
            min = minSize == null ? 1 : Integer.parseInt(minSize);
        } catch (NumberFormatException e) {
            min = 1;
        }
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 3;
                if (isSkin(bgr[i] & 0xFF, bgr[i + 1] & 0xFF, bgr[i + 2] & 0xFF)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        boolean found = right >= 0 && right - left + 1 >= min && bottom - top + 1 >= min;
        if (count != null && count.length > 0) {
            count[0] = found ? 1 : 0;
        }
        return 0;
    }
}
