package com.quanetia.android.graphics;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * NV21 camera frames as JPEG data, files and bitmaps.
 */
public class YuvImageHelper {

    private static final int QUALITY_STEP = 10;
    private static final int MIN_QUALITY = 10;

    private YuvImageHelper() {
        throw new AssertionError();
    }

    /**
     * JPEG of an NV21 frame at quality (0..100).
     */
    public static byte[] compressYuvToJpeg(byte[] nv21, int width, int height, int quality) {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), quality, out);
        return out.toByteArray();
    }

    /**
     * JPEG of an NV21 frame of at most maxBytes: starts at quality and lowers it by 10 down to 10
     * until the data fits. Throws IOException when even the lowest quality does not fit.
     */
    public static byte[] compressYuvToJpeg(byte[] nv21, int width, int height, int quality, int maxBytes) throws IOException {
        int q = quality;
        while (true) {
            byte[] jpeg = compressYuvToJpeg(nv21, width, height, q);
            if (jpeg.length <= maxBytes) {
                return jpeg;
            }
            if (q <= MIN_QUALITY) {
                throw new IOException("JPEG of " + jpeg.length + " bytes exceeds " + maxBytes + " bytes");
            }
            q = Math.max(MIN_QUALITY, q - QUALITY_STEP);
        }
    }

    /**
     * Writes an NV21 frame as a JPEG file at path (its folder is made). True when written.
     */
    public static boolean saveYuvImage(String path, byte[] nv21, int width, int height, int quality) {
        if (path == null || nv21 == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            return image.compressToJpeg(new Rect(0, 0, width, height), quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An ARGB_8888 bitmap of an NV21 frame.
     */
    public static Bitmap asBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        ImageConverter.YUV420p2RGB8888(nv21, pixels, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
