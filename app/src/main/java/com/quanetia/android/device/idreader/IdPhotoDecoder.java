/*
 * Declares native conversions between byte and int pixel buffers of a given width and height,
 * loaded from the idphotodecoder library on class load; the private constructor blocks instances.
 */
package com.quanetia.android.device.idreader;

public class IdPhotoDecoder {
    static {
        System.loadLibrary("idphotodecoder");
    }

    private IdPhotoDecoder() {
    }

    public static native void bgr2rgb565(byte[] src, int[] des, int width, int height);

    public static native void bgr2argb8888(byte[] src, int[] des, int width, int height);

    public static native void rgb5652bgr(byte[] src, byte[] des, int width, int height);

    public static native void argb88882bgr(byte[] src, byte[] des, int width, int height);

    public static native void rgb2bgr(byte[] src, byte[] des, int width, int height);
}
