/*
 * Encodes a YuvImage's NV21 bytes as JPEG for Robolectric tests by converting each pixel of the
 * requested rectangle to RGB and writing the image with ImageIO.
 */
package com.quanetia.android.module.workbench;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Test shadow: Robolectric has no JPEG encoder behind YuvImage (its native call returns false),
 * so this one encodes the NV21 frame with the JDK's ImageIO.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] nv21 = real.getYuvData();
        int width = real.getWidth();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int px = rectangle.left + x;
                int py = rectangle.top + y;
                int l = nv21[py * width + px] & 0xff;
                // NV21 stores the full luma plane, then interleaved V/U pairs, each pair shared by
                // a 2x2 block; e.g. width 640, height 480, pixel (5,3) reads V at 307200 + 640 + 4
                // = 307844 and U one byte later.
                int uv = real.getHeight() * width + (py / 2) * width + (px & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(l + 1.402f * v);
                int g = clamp(l - 0.344f * u - 0.714f * v);
                int b = clamp(l + 1.772f * u);
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        try {
            // ImageIO's result is returned, which is false when no writer handles the format; a
            // write error also yields false.
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rounds, then bounds the value to 0..255 so out-of-range conversions still fit a colour byte.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
