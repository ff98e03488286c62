package com.quanetia.android.common.utils;

import com.quanetia.android.graphics.ImageConverter;

/**
 * 运动检测
 */
public final class MotionDetect {

    private MotionDetect() {

    }

    /**
     * Summed luminance of the central region, with a quarter of each dimension trimmed from every
     * side. For example, 640×480 covers x 160..480 and y 120..360.
     */
    public static double calculateGrayPixels(byte[] imgData, int width, int height) {
        int hBorder = width / 4;
        int vBorder = height / 4;
        return ImageConverter.calculateLuminance(imgData, hBorder, vBorder,
                width - hBorder, height - vBorder);
    }

    public static double diffGrayPixels(double prevGrayPixels, double grayPixels) {
        // Square root of the absolute change, scaled down. For example, a change of 4,000,000
        // gives 2.0.
        return Math.sqrt(Math.abs(prevGrayPixels - grayPixels)) / 1000;
    }

}
