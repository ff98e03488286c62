/*
 * Converts an Android Bitmap into printer raster command bytes: each row gets an 8-byte header
 * followed by packed 1-bit pixels. Print_1D76 runs toDitheredRaster, which clamps and rounds the
 * width, scales by width, boosts contrast for colour images, desaturates with toGrayscale and
 * applies error-diffusion dithering. It then packs each row with the leftmost pixel in the most
 * significant bit and 1 as a printed dot. toThresholdRaster packs the same way but skips contrast
 * and dithering, thresholding each pixel through binarizePixel and toGray.
 */
package com.valvanix.printerjar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ImageCommand {

    public static byte[] Print_1D76(Bitmap bitmap, int w, int h) {
        return toDitheredRaster(bitmap, w, h);
    }

    /**
     * 像素转二进制
     * 1表示有颜色 打印小黑点
     * 0表示无颜色(空白)
     */
    private static byte binarizePixel(int x, int y, Bitmap bit) {
        int pixelColor = bit.getPixel(x, y);
        int R = (pixelColor & 0x00FF0000) >> 16;
        int G = (pixelColor & 0x0000FF00) >> 8;
        int B = (pixelColor & 0x000000FF) >> 0;
        // Gray at or below 128 prints: pure red (255,0,0) gives 76 and becomes 1, while pure green
        // gives 150 and becomes 0; alpha is ignored.
        return toGray(R, G, B) <= 128 ? (byte) 1 : (byte) 0;
    }

    /**
     * 彩色转灰色
     */
    private static int toGray(int R, int G, int B) {
        return (int) ((float) R * 0.3 + (float) G * 0.59 + (float) B * 0.11);
    }

    /**
     * 灰度图像抖动算法
     * 学名叫：Floyd-Steinberg Dithering algorithm (佛洛伊德 - 斯坦伯格 抖动算法 )
     *
     * @param bmp 原始图像
     * @return 返回处理后的黑白图像
     */
    private static Bitmap floydSteinbergDither(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        //为图像申请一份数据拷贝 0~255
        int[] pixels2 = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pos = y * w + x;
                // Only red is read because the input comes from toGrayscale; these values start in
                // 0..255 but drift outside that range as error is added.
                pixels2[pos] = (pixels[pos] & 0x00FF0000) >> 16; //注意R=G=B

            }
        }

        int gray;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int pos = y * w + x;
                int gray2;
                if (pixels2[pos] >= 128) {//如果是灰度值大于等于128 那么就设置为白色 尽量用白色 节约
                    gray2 = 255;
                    gray = 255;
                } else {
                    gray2 = 0;
                    gray = 0;
                }
                pixels[pos] = 0xFF << 24 | (gray2 << 16) | (gray2 << 8) | gray2;//argb 设置颜色值 注意R=G=B
                // A value of 100 becomes black with error 100, adding 37 to the right and lower
                // neighbours and 25 diagonally (integer division). On the last column only the
                // lower neighbour gets 3/8, on the last row only the right one gets 1/4, and the
                // bottom-right pixel's error is dropped.
                int gray_error = pixels2[pos] - gray;
                //将误差扩散到右侧及下方的像素
                if (x < w - 1 && y < h - 1) {
                    pixels2[y * w + x + 1] += gray_error * 3 / 8;
                    pixels2[(y + 1) * w + x] += gray_error * 3 / 8;
                    pixels2[(y + 1) * w + x + 1] += gray_error / 4;
                } else if (x == w - 1 && y < h - 1)
                    pixels2[(y + 1) * w + x] += gray_error * 3 / 8;
                else if (x < w - 1 && y == h - 1)
                    pixels2[y * w + x + 1] += gray_error / 4;
            }
        // The result holds only pure black or pure white, and white reads back through getPixel as
        // -1, which toDitheredRaster tests for.
        Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return mBitmap;
    }

    /**
     * 按目标宽度等比缩放图像
     *
     * @param src 原始图像
     * @param w   目标宽度
     * @param h   目标高度(未使用)
     * @return 缩放后的图像
     */
    private static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        Matrix matrix = new Matrix();
        int sw = src.getWidth();
        int sh = src.getHeight();
        // One factor taken from the width scales both axes, so height follows the source aspect
        // ratio; 1000x600 scaled to width 496 gives about 298 rows.
        float scaleWidth = (float) w / sw;
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(src, 0, 0, sw, sh, matrix, true);
    }

    /**
     * 手动增加对比度
     */
    private static Bitmap enhanceContrast(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap bmp = bitmap.copy(Bitmap.Config.RGB_565, true);
        int contrastValue = 10;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int oc = bitmap.getPixel(x, y);
                int alpha = oc & 0xFF000000;
                int red = (oc & 0x00FF0000) >> 16;
                int green = (oc & 0x0000FF00) >> 8;
                int blue = (oc & 0x000000FF);
                // Each channel becomes 50 + 1.1 * value, capped at 255: 0 becomes 50, 100 becomes
                // 160 and 200 becomes 255, so the image also lightens; the RGB_565 copy has no
                // alpha channel.
                int r = (int) (50 + (double) (contrastValue + 100) / 100 * red);
                int g = (int) (50 + (double) (contrastValue + 100) / 100 * green);
                int b = (int) (50 + (double) (contrastValue + 100) / 100 * blue);
                red = r >= 0xff ? 0xff : r;
                green = g >= 0xff ? 0xff : g;
                blue = b >= 0xff ? 0xff : b;
                int nc = alpha | red << 16 | green << 8 | blue;
                bmp.setPixel(x, y, nc);
            }
        }
        return bmp;
    }

    /**
     * 根据宽度、高度生成抖动处理后的光栅位图指令数据
     *
     * @param bitmap    原始图片
     * @param maxWidth  最终图片的最大宽
     * @param maxHeight 最终图片的最大高
     * @return 字节流
     */
    private static byte[] toDitheredRaster(Bitmap bitmap, int maxWidth, int maxHeight) {
        int newWidth = maxWidth;
        int newHeight = maxHeight;
        // Width is capped at 576 and rounded down to a multiple of 8 so rows pack into whole
        // bytes; 500 becomes 496, or 62 bytes per row.
        if (maxWidth > 576) {
            newWidth = 576;
        }
        if (maxHeight > 2304) {
            newHeight = 2304;
        }

        if (newWidth % 8 != 0) {
            newWidth = newWidth - newWidth % 8;
        }


        //图片缩放适合包装指令的大小
        bitmap = scaleBitmap(bitmap, newWidth, newHeight);
        //如果是彩色的就先进行对比度加强
        if (!isBlackWhiteBitmap(bitmap)) { //对于彩色图片进行抖动算法前的对比度加强
            //图片对比度加强
            bitmap = enhanceContrast(bitmap);
        }
        // 转成灰色后进行抖动处理
        bitmap = floydSteinbergDither(toGrayscale(bitmap));

        // Taken from the scaled bitmap's actual width, so any trailing pixels past a multiple of 8
        // are dropped.
        int widthBytes = bitmap.getWidth() / 8;
        // 图像像素字节数
        int dataSize = widthBytes * bitmap.getHeight();
        // 每行图像数据的包装标头为8个字节数
        int headSize = 8 * bitmap.getHeight();
        // 函数请求字节数 (总字节数)
        int len = dataSize + headSize;
        byte[] data = new byte[len];
        int index = 0;

        for (int y = 0; y < bitmap.getHeight(); y++) {

            // 0x1d 0x76 0x30 0x00 为行打印的包装
            data[index++] = 29;// '\035'
            data[index++] = 118;// 'v'
            data[index++] = 48;// '0'
            data[index++] = 0;
            // Row width in bytes, low byte then high byte, so 62 gives 62 and 0; the next two
            // bytes give a height of one row, making each row its own command.
            data[index++] = (byte) (widthBytes % 256);// 1 x COLUMN
            data[index++] = (byte) (widthBytes / 256);// 1 xCOLUMN high
            // 每次1行
            data[index++] = 1;
            data[index++] = 0;

            for (int x = 0; x < widthBytes; x++) {
                int k = 0;
                for (int b = 0; b < 8; b++) {
                    // Any pixel not exactly -1 (opaque white) sets its bit, and bit 7 holds the
                    // leftmost of the eight pixels.
                    k |= (bitmap.getPixel(x * 8 + b, y) == -1 ? 0 : 1) << 7 - b;
                }
                data[index++] = (byte) k;
            }
        }
        return data;
    }

    /**
     * Fixed width 384, with contrast boost and dithering but no byte packing.
     */
    private static Bitmap prepareForPrint(Bitmap src) {
        //图片缩放
        Bitmap bitmap = scaleBitmap(src, 384, 384);
        //对比图片
        bitmap = enhanceContrast(bitmap);
        //抖动处理
        bitmap = floydSteinbergDither(toGrayscale(bitmap));
        return bitmap;
    }

    private static byte[] toThresholdRaster(Bitmap bitmap, int maxWidth, int maxHeight) {
        int newWidth = maxWidth;
        int newHeight = maxHeight;
        if (maxWidth > 576) {
            newWidth = 576;
        }
        if (maxHeight > 2304) {
            newHeight = 2304;
        }
        if (newWidth % 8 != 0) {
            newWidth = newWidth - newWidth % 8;
        }

        //图片缩放适合包装指令的大小
        bitmap = scaleBitmap(bitmap, newWidth, newHeight);
        //不做抖动处理,直接二值化
        int widthBytes = bitmap.getWidth() / 8;
        // 图像像素字节数
        int dataSize = widthBytes * bitmap.getHeight();
        // 每行图像数据的包装标头为8个字节数
        int headSize = 8 * bitmap.getHeight();
        // 函数请求字节数 (总字节数)
        int len = dataSize + headSize;
        byte[] data = new byte[len];
        int index = 0;

        for (int y = 0; y < bitmap.getHeight(); y++) {

            // 0x1d 0x76 0x30 0x00 为行打印的包装
            data[index++] = 29;// '\035'
            data[index++] = 118;// 'v'
            data[index++] = 48;// '0'
            data[index++] = 0;
            data[index++] = (byte) (widthBytes % 256);// 1 x COLUMN
            data[index++] = (byte) (widthBytes / 256);// 1 xCOLUMN high
            // 每次1行
            data[index++] = 1;
            data[index++] = 0;

            for (int x = 0; x < widthBytes; x++) {
                int k = 0;
                for (int b = 0; b < 8; b++) {
                    // binarizePixel returns 0 or 1, so each shift sets at most one bit, most
                    // significant first.
                    k |= binarizePixel(x * 8 + b, y, bitmap) << 7 - b;
                }
                data[index++] = (byte) k;
            }
        }
        return data;
    }


    private static Bitmap thresholdBitmap(Bitmap bm) {
        // Same as prepareForPrint without the contrast step.
        Bitmap bitmap = scaleBitmap(bm, 384, 384);
        bitmap = floydSteinbergDither(toGrayscale(bitmap));
        return bitmap;
    }

    public static boolean isBlackWhiteBitmap(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int oc = bm.getPixel(x, y);
                int red = (oc & 0x00FF0000) >> 16;
                int green = (oc & 0x0000FF00) >> 8;
                int blue = (oc & 0x000000FF);
                // Returns at the first pixel whose channels differ, so true means every pixel is a
                // shade of gray.
                if (red != green || green != blue)
                    return false;
            }

        }
        return true;
    }

    /**
     * 将图片转为灰度图
     */
    public static Bitmap toGrayscale(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 removes colour, so floydSteinbergDither can read brightness from the red
        // channel alone.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(src, 0, 0, paint);
        return bmp;
    }
}
