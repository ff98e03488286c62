package com.quanetia.android.IDReader;

/**
 * Stand-in for the ID card photo (WLT) decoder, whose codec is the card issuer's and can't be had.
 * It takes the card's 1024 photo bytes as a 32 x 32 grey image and scales it to the 102 x 126
 * photo, written as BGR rows bottom-up like the real decoder's output.
 */
public class WLTService {
    public static final int imgLength = 102 * 126 * 3;

    private static final int SRC_SIDE = 32;

    private WLTService() {
    }

    /**
     * Returns 1 on success, 0 when the photo or the buffer is too short.
     */
    public static int wlt2Bmp(byte[] wlt, byte[] bmp) {
        if (wlt == null || bmp == null || wlt.length < SRC_SIDE * SRC_SIDE || bmp.length < imgLength) {
            return 0;
        }
        int w = IDPhotoHelper.PHOTO_WIDTH;
        int h = IDPhotoHelper.PHOTO_HEIGHT;
        for (int y = 0; y < h; y++) {
            int sy = y * SRC_SIDE / h;
            int row = (h - 1 - y) * w * 3;
            for (int x = 0; x < w; x++) {
                byte v = wlt[sy * SRC_SIDE + x * SRC_SIDE / w];
                bmp[row + x * 3] = v;
                bmp[row + x * 3 + 1] = v;
                bmp[row + x * 3 + 2] = v;
            }
        }
        return 1;
    }
}
