/*
 * Turns text into a square black-on-white QR code bitmap: ZXing encodes the UTF-8 text into a bit
 * matrix, and each matrix cell is then painted as one pixel of an ARGB bitmap.
 */
package com.quanetia.android.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code images made with ZXing.
 */
public class ZxingUtils {

    /** Side of the QR code image in pixels. */
    private static final int QR_CODE_SIZE = 400;

    /**
     * Throws so that not even a reflective call can create an instance; only the static method is
     * meant to be used.
     */
    private ZxingUtils() {
        throw new AssertionError();
    }

    /**
     * A black-on-white QR code image of content (UTF-8), 400 pixels square.
     */
    public static Bitmap createQRCode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
        // The size is read back from the matrix rather than taken from QR_CODE_SIZE, because the
        // writer can hand back a larger matrix than requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 400, the cell (3, 2) lands at 2 * 400 + 3 = 803, and
                // a set cell is painted black.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows are packed with no gap between them.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
