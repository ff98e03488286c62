package com.quanetia.android.graphics;

import android.graphics.Bitmap;

/**
 * Pixel format conversions, crops and rotations of camera (NV21) and sensor (grey) images.
 * NV21: a full Y plane of width*height bytes, then interleaved V,U bytes for each 2x2 block.
 */
public class ImageConverter {

    private ImageConverter() {
        throw new AssertionError();
    }

    /**
     * NV21 camera frame to ARGB_8888 pixels (BT.601). pixels holds at least width*height ints.
     */
    public static void YUV420p2RGB8888(byte[] yuv, int[] pixels, int width, int height) {
        final int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int v = 0;
            int u = 0;
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] & 0xFF;
                if ((i & 1) == 0) {
                    v = (yuv[uvp++] & 0xFF) - 128;
                    u = (yuv[uvp++] & 0xFF) - 128;
                }
                int[] rgb = yuvToRgb(y, u, v);
                pixels[j * width + i] = 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
            }
        }
    }

    /**
     * NV21 camera frame to packed BGR, three bytes a pixel.
     */
    public static void YUV420sp2BGR(byte[] yuv, byte[] bgr, int width, int height) {
        final int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int v = 0;
            int u = 0;
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] & 0xFF;
                if ((i & 1) == 0) {
                    v = (yuv[uvp++] & 0xFF) - 128;
                    u = (yuv[uvp++] & 0xFF) - 128;
                }
                int[] rgb = yuvToRgb(y, u, v);
                int p = (j * width + i) * 3;
                bgr[p] = (byte) rgb[2];
                bgr[p + 1] = (byte) rgb[1];
                bgr[p + 2] = (byte) rgb[0];
            }
        }
    }

    /**
     * Bitmap pixels to packed BGR, three bytes a pixel.
     */
    public static void Bitmap2BGR(Bitmap bitmap, byte[] bgr, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            bgr[i * 3] = (byte) (color & 0xFF);
            bgr[i * 3 + 1] = (byte) ((color >> 8) & 0xFF);
            bgr[i * 3 + 2] = (byte) ((color >> 16) & 0xFF);
        }
    }

    /**
     * Packed BGR to 8-bit grey (luma, BT.601 weights).
     */
    public static void BGR2Grey(byte[] bgr, byte[] grey, int width, int height) {
        final int size = width * height;
        for (int i = 0; i < size; i++) {
            int b = bgr[i * 3] & 0xFF;
            int g = bgr[i * 3 + 1] & 0xFF;
            int r = bgr[i * 3 + 2] & 0xFF;
            grey[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
    }

    /**
     * An ARGB_8888 bitmap of an 8-bit grey image, such as a fingerprint image.
     */
    public static Bitmap createGreyScaleBitmap(byte[] grey, int width, int height) {
        if (grey == null || width <= 0 || height <= 0 || grey.length < width * height) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int g = grey[i] & 0xFF;
            pixels[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Sum of the Y (luma) bytes in the rectangle [left, right) x [top, bottom) of a frame whose
     * Y plane is (right + left) wide, as the callers trim the same border from both sides.
     */
    public static double calculateLuminance(byte[] yuv, int left, int top, int right, int bottom) {
        final int width = right + left;
        if (right <= left || bottom <= top) {
            return 0;
        }
        long sum = 0;
        for (int y = top; y < bottom; y++) {
            int row = y * width;
            for (int x = left; x < right; x++) {
                sum += yuv[row + x] & 0xFF;
            }
        }
        return sum;
    }

    /**
     * Copies the cropWidth x cropHeight rectangle at (left, top) of an NV21 frame into dst, also
     * NV21. left and top are taken down to even values; parts outside the frame come out black.
     */
    public static void cropNV21Image(byte[] src, byte[] dst, int srcWidth, int srcHeight,
                                     int left, int top, int cropWidth, int cropHeight) {
        left &= ~1;
        top &= ~1;
        final int srcFrameSize = srcWidth * srcHeight;
        final int dstFrameSize = cropWidth * cropHeight;
        for (int y = 0; y < cropHeight; y++) {
            int sy = top + y;
            for (int x = 0; x < cropWidth; x++) {
                int sx = left + x;
                boolean inside = sx >= 0 && sx < srcWidth && sy >= 0 && sy < srcHeight;
                dst[y * cropWidth + x] = inside ? src[sy * srcWidth + sx] : 0;
            }
        }
        for (int y = 0; y < cropHeight / 2; y++) {
            int sy = top / 2 + y;
            for (int x = 0; x < cropWidth / 2; x++) {
                int sx = left / 2 + x;
                int d = dstFrameSize + y * cropWidth + x * 2;
                if (sx >= 0 && sx < srcWidth / 2 && sy >= 0 && sy < srcHeight / 2) {
                    int s = srcFrameSize + sy * srcWidth + sx * 2;
                    dst[d] = src[s];
                    dst[d + 1] = src[s + 1];
                } else {
                    dst[d] = (byte) 128;
                    dst[d + 1] = (byte) 128;
                }
            }
        }
    }

    public static void rotateNV21Degree90(byte[] src, byte[] dst, int width, int height) {
        rotateNV21(src, dst, width, height, 90, false);
    }

    public static void rotateNV21Degree180(byte[] src, byte[] dst, int width, int height) {
        rotateNV21(src, dst, width, height, 180, false);
    }

    public static void rotateNV21Degree270(byte[] src, byte[] dst, int width, int height) {
        rotateNV21(src, dst, width, height, 270, false);
    }

    /**
     * Rotates an NV21 frame clockwise by 0, 90, 180 or 270 degrees into dst, and then mirrors it
     * left to right when mirror. At 90 and 270 the result is height wide and width high.
     */
    public static void rotateNV21(byte[] src, byte[] dst, int width, int height, int degree, boolean mirror) {
        final int frameSize = width * height;
        final boolean swap = degree == 90 || degree == 270;
        final int outWidth = swap ? height : width;
        final int outHeight = swap ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] p = rotatePoint(x, y, width, height, degree);
                int ox = mirror ? outWidth - 1 - p[0] : p[0];
                dst[p[1] * outWidth + ox] = src[y * width + x];
            }
        }
        final int cw = width / 2;
        final int ch = height / 2;
        final int outCw = outWidth / 2;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int[] p = rotatePoint(x, y, cw, ch, degree);
                int ox = mirror ? outCw - 1 - p[0] : p[0];
                int s = frameSize + y * width + x * 2;
                int d = frameSize + p[1] * outWidth + ox * 2;
                dst[d] = src[s];
                dst[d + 1] = src[s + 1];
            }
        }
    }

    private static int[] rotatePoint(int x, int y, int width, int height, int degree) {
        switch (degree) {
            case 90:
                return new int[] { height - 1 - y, x };
            case 180:
                return new int[] { width - 1 - x, height - 1 - y };
            case 270:
                return new int[] { y, width - 1 - x };
            default:
                return new int[] { x, y };
        }
    }

    private static int[] yuvToRgb(int y, int u, int v) {
        int r = y + (int) (1.402f * v);
        int g = y - (int) (0.344f * u + 0.714f * v);
        int b = y + (int) (1.772f * u);
        return new int[] { clamp(r), clamp(g), clamp(b) };
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
