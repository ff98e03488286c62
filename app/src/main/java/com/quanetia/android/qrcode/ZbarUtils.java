/*
 * Decodes QR codes from camera preview frames with the ZBar scanner, held in one lazily created
 * shared instance. Callers must run setupScanner before decodeNv21Image, which throws
 * IllegalStateException otherwise. destroyScanner drops the scanner, so setup is needed again
 * after it.
 */
package com.quanetia.android.qrcode;

import android.text.TextUtils;

import com.yanzhenjie.zbar.Config;
import com.yanzhenjie.zbar.Image;
import com.yanzhenjie.zbar.ImageScanner;
import com.yanzhenjie.zbar.Symbol;
import com.yanzhenjie.zbar.SymbolSet;

public class ZbarUtils {
    static {
        // Runs once at class initialization, so the native library is loaded before any
        // ImageScanner is created.
        System.loadLibrary("iconv");
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ZbarUtils sInstance = null;

    private ImageScanner mScanner;

    private ZbarUtils() {

    }

    public static ZbarUtils getInstance() {
        if (sInstance == null) {
            synchronized (ZbarUtils.class) {
                if (sInstance == null) {
                    sInstance = new ZbarUtils();
                }
            }
        }
        return sInstance;
    }

    public void setupScanner() {
        mScanner = new ImageScanner();
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
        // Disabling every symbol type must come before enabling QR; in the other order QR would
        // end up disabled too.
        mScanner.setConfig(0, Config.ENABLE, 0);
        mScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
    }

    public String decodeNv21Image(final byte nv21Data[], final int width, final int height) {
        if (mScanner == null) {
            throw new IllegalStateException("ImageScanner not initialized.");
        }

        //the third parameter is the image type:
        //Y800: uncompressed grey-scale (just the luminance from a YUV image)
        //GREY: alias for Y800
        //RGB4: uncompressed 32-bit ARGB pixel

        Image image = new Image(width, height, "Y800");
        // NV21 stores the full-resolution luminance plane first, so a Y800 image reads its
        // width*height grey bytes from the start of the buffer and ignores the chroma data after
        // them.
        image.setData(nv21Data);

        try {
            int result = mScanner.scanImage(image);
            if (result == 0) {
                return null;
            }

            SymbolSet symbols = mScanner.getResults();
            if (symbols == null) {
                return null;
            }

            // Returns the first symbol with non-empty text; if every symbol's text is empty the
            // result is null.
            for (Symbol sym : symbols) {
                String data = sym.getData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }

                return data;
            }
            return null;

        } finally {
            // Runs on every return path, freeing the image each call while the scanner stays
            // reusable.
            image.destroy();
        }
    }

    public void destroyScanner() {
        if (mScanner != null) {
            mScanner.destroy();
            mScanner = null;
        }
    }

}
