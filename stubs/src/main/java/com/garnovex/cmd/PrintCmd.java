package com.garnovex.cmd;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the receipt printer SDK's command builder (the vendor SDK can't be had here). It
 * builds standard ESC/POS byte sequences from its arguments, and reads the DLE EOT status replies.
 * Status codes: 0 ready, 1 offline, 2 cover open, 3 paper being fed, 4 stopped at paper end,
 * 5 error, 6 cutter error, 7 paper out, 8 paper near end, 9 unrecoverable error, 10 auto-recoverable
 * error.
 */
public class PrintCmd {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    private static final Charset GBK = Charset.forName("GBK");

    private PrintCmd() {
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** ESC @: initialise the printer. */
    public static byte[] SetClean() {
        return bytes(ESC, '@');
    }

    /** ESC d n: print and feed n lines. */
    public static byte[] PrintFeedline(int lines) {
        return bytes(ESC, 'd', lines);
    }

    /** GS V m: cut (0 full, 1 partial). */
    public static byte[] PrintCutpaper(int mode) {
        return bytes(GS, 'V', mode == 0 ? 0 : 1);
    }

    /** ESC 3 n: line spacing in dots. */
    public static byte[] SetLinespace(int space) {
        return bytes(ESC, '3', space);
    }

    /** GS L nL nH: left margin in dots. */
    public static byte[] SetLeftmargin(int margin) {
        return bytes(GS, 'L', margin & 0xFF, (margin >> 8) & 0xFF);
    }

    /** ESC Q n: right margin in characters. */
    public static byte[] SetRightmargin(int margin) {
        return bytes(ESC, 'Q', margin);
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] SetAlignment(int align) {
        return bytes(ESC, 'a', align);
    }

    /** GS ! n: character width and height multipliers minus one (0..7 each). */
    public static byte[] SetSizetext(int width, int height) {
        return bytes(GS, '!', ((width & 0x07) << 4) | (height & 0x07));
    }

    /** ESC E n: bold on (1) or off (0). */
    public static byte[] SetBold(int bold) {
        return bytes(ESC, 'E', bold);
    }

    /**
     * The text in GBK; mode 0 ends the line, mode 1 leaves it open.
     */
    public static byte[] PrintString(String text, int mode) {
        byte[] data = text == null ? new byte[0] : text.getBytes(GBK);
        if (mode != 0) {
            return data;
        }
        byte[] out = new byte[data.length + 1];
        System.arraycopy(data, 0, out, 0, data.length);
        out[data.length] = '\n';
        return out;
    }

    /**
     * GS ( k QR code: module size, error correction level (0..3 = L, M, Q, H, taken modulo 4),
     * store the data, print. The last argument is the model (1 or 2).
     */
    public static byte[] PrintQrcode(String data, int size, int level, int model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] d = data.getBytes(GBK);
        out.write(bytes(GS, '(', 'k', 4, 0, '1', 'A', model == 1 ? '1' : '2', 0), 0, 9);
        out.write(bytes(GS, '(', 'k', 3, 0, '1', 'C', size), 0, 8);
        out.write(bytes(GS, '(', 'k', 3, 0, '1', 'E', '0' + (level & 0x03)), 0, 8);
        int len = d.length + 3;
        out.write(bytes(GS, '(', 'k', len & 0xFF, (len >> 8) & 0xFF, '1', 'P', '0'), 0, 8);
        out.write(d, 0, d.length);
        out.write(bytes(GS, '(', 'k', 3, 0, '1', 'Q', '0'), 0, 8);
        return out.toByteArray();
    }

    /**
     * GS h / GS w / GS H / GS f / GS k: a 1D barcode of the given height, module width, text
     * position, text font and symbology (GS k m with a length byte).
     */
    public static byte[] Print1Dbar(int height, int width, int textPos, int font, int type, String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] d = data.getBytes(GBK);
        out.write(bytes(GS, 'h', height, GS, 'w', width, GS, 'H', textPos, GS, 'f', font), 0, 12);
        out.write(bytes(GS, 'k', 65 + type, d.length), 0, 4);
        out.write(d, 0, d.length);
        return out.toByteArray();
    }

    /**
     * GS v 0: the ARGB pixels as a raster image, a dot printed where the pixel is dark (luminance
     * below 128).
     */
    public static byte[] PrintDiskImagefile(int[] pixels, int width, int height) {
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[8 + rowBytes * height];
        out[0] = GS;
        out[1] = 'v';
        out[2] = '0';
        out[3] = 0;
        out[4] = (byte) (rowBytes & 0xFF);
        out[5] = (byte) ((rowBytes >> 8) & 0xFF);
        out[6] = (byte) (height & 0xFF);
        out[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                int alpha = (p >>> 24) & 0xFF;
                int lum = (r * 299 + g * 587 + b * 114) / 1000;
                if (alpha > 127 && lum < 128) {
                    out[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    /** GS r 1: the four-byte status of the TS printers. */
    public static byte[] GetStatus() {
        return bytes(GS, 'r', 1);
    }

    /** DLE EOT 1: printer status. */
    public static byte[] GetStatus1() {
        return bytes(DLE, EOT, 1);
    }

    /** DLE EOT 2: offline cause. */
    public static byte[] GetStatus2() {
        return bytes(DLE, EOT, 2);
    }

    /** DLE EOT 3: error cause. */
    public static byte[] GetStatus3() {
        return bytes(DLE, EOT, 3);
    }

    /** DLE EOT 4: paper sensor. */
    public static byte[] GetStatus4() {
        return bytes(DLE, EOT, 4);
    }

    public static int CheckStatus1(byte status) {
        return (status & 0x08) != 0 ? 1 : 0;
    }

    public static int CheckStatus2(byte status) {
        if ((status & 0x04) != 0) {
            return 2;
        }
        if ((status & 0x08) != 0) {
            return 3;
        }
        if ((status & 0x20) != 0) {
            return 4;
        }
        if ((status & 0x40) != 0) {
            return 5;
        }
        return 0;
    }

    public static int CheckStatus3(byte status) {
        if ((status & 0x08) != 0) {
            return 6;
        }
        if ((status & 0x20) != 0) {
            return 9;
        }
        if ((status & 0x40) != 0) {
            return 10;
        }
        return 0;
    }

    public static int CheckStatus4(byte status) {
        if ((status & 0x60) == 0x60) {
            return 7;
        }
        if ((status & 0x0C) == 0x0C) {
            return 8;
        }
        return 0;
    }
}
