package com.quanetia.android.IDReader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Conversions of the ID card photo: the decoded 102 x 126 BGR image (rows bottom-up, as WLTService
 * gives it) to a Bitmap, and Bitmaps to and from encoded (PNG) bytes.
 */
public class IDPhotoHelper {
    public static final int PHOTO_WIDTH = 102;
    public static final int PHOTO_HEIGHT = 126;

    private IDPhotoHelper() {
    }

    /**
     * Returns null when the buffer is shorter than one photo.
     */
    public static Bitmap Bgr2Bitmap(byte[] bgr) {
        if (bgr == null || bgr.length < PHOTO_WIDTH * PHOTO_HEIGHT * 3) {
            return null;
        }
        int[] colors = new int[PHOTO_WIDTH * PHOTO_HEIGHT];
        for (int y = 0; y < PHOTO_HEIGHT; y++) {
            int src = (PHOTO_HEIGHT - 1 - y) * PHOTO_WIDTH * 3;
            for (int x = 0; x < PHOTO_WIDTH; x++) {
                int b = bgr[src + x * 3] & 0xFF;
                int g = bgr[src + x * 3 + 1] & 0xFF;
                int r = bgr[src + x * 3 + 2] & 0xFF;
                colors[y * PHOTO_WIDTH + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
    }

    public static byte[] bitmap2bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            return null;
        }
        return out.toByteArray();
    }

    public static Bitmap bytes2bitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
