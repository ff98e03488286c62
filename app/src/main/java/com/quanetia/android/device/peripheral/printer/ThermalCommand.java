/*
 * Builds the raw byte sequences for a thermal printer's command set; every method is static and
 * returns a newly allocated array whose leading bytes are fixed and whose remaining bytes come
 * from the arguments. Most builders take each parameter as a hex string, convert it with
 * hexStringToBytes and keep only its first byte; the int overloads cast the value to a byte
 * instead. The variable-length builders (multi-window text, barcodes, image path, QR and PDF417
 * data) encode strings with a named or default charset and size the array to hold exactly the
 * header, payload, separators and trailer. Nothing here performs I/O; callers receive the arrays
 * and decide how to concatenate and send them. The only shared state is the public constant
 * arrays.
 */
package com.quanetia.android.device.peripheral.printer;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;

public class ThermalCommand {
    /**
     * Each field name spells its bytes in hex, e.g. T_1B40 is {0x1B, 0x40}. The arrays are shared
     * and not final, so writing into one changes what every later caller sends.
     */
    public static byte[] T_0A = {10};
    public static byte[] T_09 = {9};
    public static byte[] T_1B0E = {27, 14};
    public static byte[] T_1B14 = {27, 20};
    public static byte[] T_1B32 = {27, 50};
    public static byte[] T_1B40 = {27, 64};
    public static byte[] T_1B69 = {27, 105};
    public static byte[] T_1B6D = {27, 109};
    public static byte[] T_1C26 = {28, 38};
    public static byte[] T_1C2E = {28, 46};

    /**
     * Private so the class is used only through its static members.
     */
    private ThermalCommand() {
    }

    /**
     * The density is cast to byte, so only its low 8 bits are sent; 300 becomes 44.
     */
    public static byte[] DensitySet(int density) {
        return new byte[]{27, 78, 4, (byte) density};
    }

    /**
     * Returns five bytes, the last being the low 8 bits of codepage.
     */
    public static byte[] CodepageSet(int codepage) {
        return new byte[]{31, 27, 31, -1, (byte) codepage};
    }

    /**
     * Each argument is a hex string whose first parsed byte is used, so "0A" contributes 10 and
     * "0A0B" also contributes 10.
     */
    public static byte[] T_1014(String n1, String n2, String n3) {
        return new byte[]{16, 20, hexStringToBytes(n1)[0], hexStringToBytes(n2)[0], hexStringToBytes(n3)[0]};
    }

   /**
    * Same pattern as the other single-parameter builders: two fixed bytes, then the first byte
    * parsed from the hex argument.
    */
   public static byte[] T_1B20(String spacing) {
        return new byte[]{27, 32, hexStringToBytes(spacing)[0]};
    }
    public static byte[] T_1B21(String mode) {
        return new byte[]{27, 33, hexStringToBytes(mode)[0]};
    }
    /**
     * The two hex strings are placed in argument order, dotsH before dotsL.
     */
    public static byte[] T_1B24(String dotsH, String dotsL) {
        return new byte[]{27, 36, hexStringToBytes(dotsH)[0], hexStringToBytes(dotsL)[0]};
    }

    public static byte[] T_1B25(String content) {
        return new byte[]{27, 37, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1B2D(String content) {
        return new byte[]{27, 45, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1B31(String content) {
        return new byte[]{27, 49, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1B33(String content) {
        return new byte[]{27, 51, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1B3F(String content) {
        return new byte[]{27, 63, hexStringToBytes(content)[0]};
    }

    /**
     * Both arguments are hex strings; each contributes only its first parsed byte.
     */
    public static byte[] T_1B42(String content,String n) {
        return new byte[]{27, 66, hexStringToBytes(content)[0],hexStringToBytes(n)[0]};
    }

    /**
     * Bytes follow argument order L, H, n, each taken as the first byte of its hex string.
     */
    public static byte[] T_1B43(String L,String H,String n) {
        return new byte[]{27, 67, hexStringToBytes(L)[0],hexStringToBytes(H)[0],hexStringToBytes(n)[0]};
    }

    /*
    n1 =  0x00-0xff
    n2 =  0x00-0xff
    para1 = 窗口1字符串(内容)
    para2 = 窗口2字符串(内容)
    languageId = 字符编码名称
     */
    public static byte[]  T_1B44_2(int n1, int n2, String para1,String para2,String languageId){
        // Both window strings are encoded with the charset named by languageId before the buffer
        // is sized.
        byte[] content1 = null;
        byte[] content2 = null;
        try {
            content1 = para1.getBytes(languageId);//拿到窗口1字符串
            content2 = para2.getBytes(languageId);//拿到窗口2字符串
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Six header bytes plus the one 0x09 separator between the windows make 7, so the buffer
        // is filled exactly; one-byte windows give 9 bytes.
        byte[] buffer= new byte[7+content1.length + content2.length];
        buffer[0] = 0x1B;
        buffer[1] = 0x44;
        buffer[2] = (byte) n1;
        buffer[3] = (byte) n2;
        // A 0x00 then a 0x09 close the header, so the first window's bytes follow a 0x09 just as
        // the second window's do.
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x09;
        // Writing starts after the six header bytes and k advances through each window in turn.
        int k = 6;
        for (int i = 0; i < content1.length; i++) {
            buffer[k] = content1[i];
            k++;
        }
        // The 0x09 separator sits between window 1 and window 2; no separator follows window 2.
        buffer[k++] = 0x09;
        for (int j = 0; j < content2.length; j++) {
            buffer[k] = content2[j];
            k++;
        }
        return buffer;
    }

    /*
    n1 =  0x00-0xff
    n2 =  0x00-0xff
    n3 =  0x01-0x41
    para1 = 窗口1字符串(内容)
    para2 = 窗口2字符串(内容)
    para3 = 窗口3字符串(内容)
    languageId = 字符编码名称
     */
    public static byte[]  T_1B44_3(int n1, int n2, int n3, String para1,String para2,String para3,String languageId){
        byte[] content1 = null;
        byte[] content2 = null;
        byte[] content3 = null;
        try {
            content1 = para1.getBytes(languageId);//拿到窗口1字符串
            content2 = para2.getBytes(languageId);//拿到窗口2字符串
            content3 = para3.getBytes(languageId);//拿到窗口3字符串
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Seven header bytes and two 0x09 separators need 9 plus the data, which fills the
        // buffer exactly. One-byte windows give 12 bytes.
        byte[] buffer= new byte[7+2+content1.length + content2.length + content3.length];
        buffer[0] = 0x1B;
        buffer[1] = 0x44;
        buffer[2] = (byte) n1;
        buffer[3] = (byte) n2;
        buffer[4] = (byte) n3;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x09;
        int k = 7;
        for (int i = 0; i < content1.length; i++) {
            buffer[k] = content1[i];
            k++;
        }
        buffer[k++] = 0x09;
        for (int j = 0; j < content2.length; j++) {
            buffer[k] = content2[j];
            k++;
        }
        buffer[k++] = 0x09;
        for (int u = 0; u < content3.length; u++) {
            buffer[k] = content3[u];
            k++;
        }
        return buffer;
    }

    /*
    n1 =  0x00-0xff
    n2 =  0x00-0xff
    n3 =  0x01-0x41
    n4 =  0x01-0x41
    para1 = 窗口1字符串(内容)
    para2 = 窗口2字符串(内容)
    para3 = 窗口3字符串(内容)
    para4 = 窗口4字符串(内容)
    languageId = 字符编码名称
     */
    public static byte[]  T_1B44_4(int n1, int n2, int n3, int n4, String para1,String para2,String para3,String para4,String languageId){
        byte[] content1 = null;
        byte[] content2 = null;
        byte[] content3 = null;
        byte[] content4 = null;
        try {
            content1 = para1.getBytes(languageId);//拿到窗口1字符串
            content2 = para2.getBytes(languageId);//拿到窗口2字符串
            content3 = para3.getBytes(languageId);//拿到窗口3字符串
            content4 = para4.getBytes(languageId);//拿到窗口4字符串
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Eight header bytes plus three 0x09 separators (written as 2 + 1) make 11, so the buffer
        // is filled exactly; four one-byte windows give 15 bytes.
        byte[] buffer= new byte[8+2+content1.length + content2.length + content3.length + content4.length + 1];
        buffer[0] = 0x1B;
        buffer[1] = 0x44;
        buffer[2] = (byte) n1;
        buffer[3] = (byte) n2;
        buffer[4] = (byte) n3;
        buffer[5] = (byte) n4;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) 0x09;
        // k starts after the eight header bytes, which end with 0x00 and the first 0x09.
        int k = 8;
        for (int i = 0; i < content1.length; i++) {
            buffer[k] = content1[i];
            k++;
        }
        buffer[k++] = 0x09;
        for (int j = 0; j < content2.length; j++) {
            buffer[k] = content2[j];
            k++;
        }
        buffer[k++] = 0x09;
        for (int u = 0; u < content3.length; u++) {
            buffer[k] = content3[u];
            k++;
        }
        // The third separator sits between windows 3 and 4; nothing is appended after window 4.
        buffer[k++] = 0x09;
        for (int v = 0; v < content4.length; v++) {
            buffer[k] = content4[v];
            k++;
        }
        return buffer;
    }

    public static byte[] T_1B45(String content) {
        return new byte[]{27, 69, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1B47(String content) {
        return new byte[]{27, 71, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1B4A(String content) {
        return new byte[]{27, 74, hexStringToBytes(content)[0]};
    }
    /**
     * Overload taking the byte directly; k is cast, so only its low 8 bits are sent.
     */
    public static byte[] T_1B4A(int k) {
        return new byte[]{27, 74, (byte)k};
    }

    public static byte[] T_1B4D(String content) {
        return new byte[]{27, 77, hexStringToBytes(content)[0]};
    }
    /*
    n值: 设置旋转角度
    0，不旋转;1，旋转90度;2，旋转180度;3，旋转270度
     */
    public static byte[] T_1B56(String n) {
        return new byte[]{27, 86, hexStringToBytes(n)[0]};
    }

    public static byte[] T_1B5C(String dotsH, String dotsL) {
        return new byte[]{27, 92, hexStringToBytes(dotsH)[0], hexStringToBytes(dotsL)[0]};
    }

    public static byte[] T_1B61(String content) {
        return new byte[]{27, 97, hexStringToBytes(content)[0]};
    }
    /*
    n值:
    0，不失能;1，失能Pause按钮;2，失能Feed按钮;3，Pause和Feed均失能
     */
    public static byte[] T_1B63(String content) {
        // Unlike its neighbours, this command has a fixed third byte, 53 (0x35), before the parsed
        // parameter.
        return new byte[]{27, 99, 53, hexStringToBytes(content)[0]};
    }

    /*
    n值: 十六进制字符串, 取第一个字节
     */
    public static byte[] T_1B64(String content) {
        // Only the first byte of the parsed hex string is used; "03" sends 3.
        return new byte[]{27, 100, hexStringToBytes(content)[0]};
    }

    /*
    n1值:发脉冲通道选择
    n2值:开启脉冲时间,取值区间[0,255]
    n3值:关闭脉冲时间,取值区间[0,255]
     */
    public static byte[] T_1B70(String n1, String n2, String n3) {
        // The three hex strings supply the last three bytes in argument order.
        return new byte[]{27, 112, hexStringToBytes(n1)[0],hexStringToBytes(n2)[0],hexStringToBytes(n3)[0]};
    }

    /*
    代码表选择
    用于选择标准ASCII码的字符集
    n 代码表id
    0x00 USA
    0x01 France
    0x02 Germany
    0x03 U.K.
    0x04 Denmark I
    0x05 Sweden
    0x06 Italy
    0x07 Spain I
    0x08 Japan
    0x09 Norway
    0x0A Denmark II
    0x0B Spain II
    0x0C Latin America
    0x0D Korea
     */
    public static byte[] T_1B74(String content) {
        // The table above lists ids; the argument is a hex string, so "0D" gives 13.
        return new byte[]{27, 116, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1B7B(String content) {
        return new byte[]{27, 123, hexStringToBytes(content)[0]};
    }
    /*
    n 值:是否打印反色
    0 正常打印
    1 反向打印
     */
    public static byte[] T_1B7D(String content) {
        return new byte[]{27, 125, hexStringToBytes(content)[0]};
    }

    /*
    打印NV存储图像
     */
    public static byte[] T_1C70(String content,String n) {
        // Both arguments are hex strings, each reduced to its first byte.
        return new byte[]{28, 112, hexStringToBytes(content)[0],hexStringToBytes(n)[0]};
    }

    /*
    n:  标准ASCII码字符的打印模式
    D0: 倍高
    D2: 倍宽
    D3: 着重
    D4: 下划线
     */
    public static byte[] T_1D21(String content) {
        // The mode flags are passed as one hex byte, e.g. "11" gives 0x11.
        return new byte[]{29, 33, hexStringToBytes(content)[0]};
    }

    /*
    1d 42 n
    n = 0  取消反显打印
    n = 1   打开反显打印

     */
    public static byte[] T_1D42(String content) {
        return new byte[]{29, 66, hexStringToBytes(content)[0]};
    }

    /*
    设置Hri字符打印位置
    n = 0  不打印      n = 1 条码上面打印
    n = 2  条码下面打印     n = 3 条码上下都打印
     */
    public static byte[] T_1D48(int n) {
        // Takes an int rather than a hex string; the value is cast to byte.
        return new byte[]{29, 72, (byte)n};
    }

    public static byte[] T_1D4C(String k,String n) {
        // The two hex strings supply the low-order and high-order parameter bytes in argument
        // order.
        return new byte[]{29, 76, hexStringToBytes(k)[0],hexStringToBytes(n)[0]};
    }

    public static byte[] T_1D57(String k,String n) {
        return new byte[]{29, 87, hexStringToBytes(k)[0],hexStringToBytes(n)[0]};
    }
    /*
    切纸 m= 0-2 / 48-50
       m =0，完全切; m =1，半切 ;m =2，半切
    */
    public static byte[] T_1D56(String content) {
        return new byte[]{29, 86, hexStringToBytes(content)[0]};
    }

    /**
     * Four-byte form of the same command: the second hex string adds one more trailing byte.
     */
    public static byte[] T_1D56_2(String content,String n) {
        return new byte[]{29, 86, hexStringToBytes(content)[0],hexStringToBytes(n)[0]};
    }

    /*
    设置Hri字符打印字体
     n= 0-3 / 48-51
     */
    public static byte[] T_1D66(String content) {
        return new byte[]{29, 102, hexStringToBytes(content)[0]};
    }

    /**
     * The int is cast, so values above 255 keep only their low 8 bits.
     */
    public static byte[] T_1D68(int k) {
        return new byte[]{29, 104, (byte) k};
    }

    /**
     * Builds a barcode command from a type name matched exactly against the case labels. A type
     * matching none of them leaves barcodeBuffer null, which is what the method returns.
     */
    public static byte[] T_1D6B(String type, String content) {
        byte[] barcodeBuffer = null;
        // The emptiness check uses the character count, before any encoding.
        int len = content.length();
        // 内容为空时使用默认内容
        if (len < 1) {
            switch (type) {
                case "UPC-A": {
                    content = "12345678901";
                }
                break;
                case "UPC-E": {
                    content = "123456";
                }
                break;
                case "JAN13": {
                    content = "123456789012";
                }
                break;
                case "JAN8": {
                    content = "12345678";
                }
                break;
                case "CODE39": {
                    content = "123456";
                }
                break;
                case "ITF": {
                    content = "123456";
                }
                break;
                case "CODE93": {
                    content = "123456";
                }
                break;
                case "CODE128": {
                    content = "123456";
                }
                break;
                case "CODEBAR": {
                    content = "A12345A";
                }
                break;
                default:
                    break;
            }
        }
        // Encoding uses the platform default charset, and lengths below count these bytes, not
        // characters.
        byte[] content_byte = content.getBytes();
        int content_byte_len = content_byte.length;
        switch (type) {
            case "UPC-A": {

                // Short UPC-A data is padded with a digit string and then cut to 12 bytes; "123"
                // becomes "123123456789".
                if (content_byte_len < 12) {
                    content = content + "12345678900000000";
                    content_byte = content.getBytes();
                    content_byte_len = 12;
                }
                // Longer data is cut to 13 bytes, so the length byte is 12 or 13 whenever the
                // input was at least 12 bytes or padded.
                if (content_byte_len > 13) {
                    content_byte_len = 13;
                }

                // Four header bytes, the data, and a trailing 0x0A make 5 plus the data length.
                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x41;
                // The length byte matches the number of data bytes copied after it.
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "UPC-E": {

                // UPC-E follows the same pad-and-clamp scheme with 6 as the minimum and 7 as the
                // maximum length; "12" becomes "121234".
                if (content_byte_len < 6) {
                    content = content + "12345678900000000";
                    content_byte = content.getBytes();
                    content_byte_len = 6;
                }
                if (content_byte_len > 7) {
                    content_byte_len = 7;
                }

                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x42;
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "JAN13": {

                // JAN13 uses the same 12 minimum and 13 maximum as UPC-A.
                if (content_byte_len < 12) {
                    content = content + "12345678900000000";
                    content_byte = content.getBytes();
                    content_byte_len = 12;
                }
                if (content_byte_len > 13) {
                    content_byte_len = 13;
                }

                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x43;
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "JAN8": {

                // JAN8 pads with a shorter digit string to 7 bytes and caps at 8; "1" becomes
                // "1123456".
                if (content_byte_len < 7) {
                    content = content + "1234567890";
                    content_byte = content.getBytes();
                    content_byte_len = 7;
                }
                if (content_byte_len > 8) {
                    content_byte_len = 8;
                }

                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x44;
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "CODE39": {

                // The 255 cap keeps the count within one unsigned byte.
                if (content_byte_len > 255) {
                    content_byte_len = 255;
                }
                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x45;
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "ITF": {

                // No padding or cap here; the length byte holds the low 8 bits of the data length.
                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x46;
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "CODE93": {

                // As with ITF, the data is copied unchanged and the length byte is its low 8 bits.
                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x48;
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "CODE128": {

                // Same 255 cap as CODE39, so the length byte always matches the copied count.
                if (content_byte_len > 255) {
                    content_byte_len = 255;
                }
                barcodeBuffer = new byte[5 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x4A;
                barcodeBuffer[3] = (byte) content_byte_len;
                int j = 4;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x0A;
            }
            break;
            case "CODEBAR": {

                // The data is wrapped between two 0x41 bytes, so the length byte counts the data
                // plus 2. With the default "A12345A" the length byte is 9 and the buffer is 14
                // bytes.
                barcodeBuffer = new byte[7 + content_byte_len];

                barcodeBuffer[0] = 0x1D;
                barcodeBuffer[1] = 0x6B;
                barcodeBuffer[2] = 0x47;
                // The extra 2 covers the 0x41 bytes written before and after the data.
                barcodeBuffer[3] = (byte) (content_byte_len + 2);
                barcodeBuffer[4] = 0x41;
                int j = 5;
                for (int i = 0; i < content_byte_len; i++) {
                    barcodeBuffer[j] = content_byte[i];
                    j++;
                }
                barcodeBuffer[j] = 0x41;
                barcodeBuffer[j + 1] = 0x0A;
            }
            break;
            default:
                break;
        }
        // Null here means the type string matched none of the cases.
        return barcodeBuffer;
    }

    /*
    条码单点点宽度范围2~6 一般为2
     */
    public static byte[] T_1D77(int n) {
        // The int width is cast to byte unchanged.
        return new byte[]{29, 119, (byte) n};
    }

    public static byte[] T_1D78(String n) {
        // The first byte of the parsed hex string becomes the parameter.
        return new byte[]{29, 120, hexStringToBytes(n)[0]};
    }

    public static byte[] T_1C21(String content) {
        return new byte[]{28, 33, hexStringToBytes(content)[0]};
    }

    public static byte[] T_1C2D(String content) {
        return new byte[]{28, 45, hexStringToBytes(content)[0]};
    }

    /*
    设置中文字符间距
     */
  public static byte[] T_1C53(String n1,String n2) {
        // The two spacing values are hex strings, one byte each, in argument order.
        return new byte[]{28, 83,hexStringToBytes(n1)[0],hexStringToBytes(n2)[0] };
    }

    /**
     * Encodes the image path with the charset named by the GBK parameter and frames it with a
     * 7-byte header and a trailing 0x0A. If that charset is unsupported, the exception is printed
     * and null is returned.
     */
    public static byte[] T_1B5A(String printImagePath, int position, String GBK) {
        byte[] result = null;
        try {
            byte[] content = printImagePath.getBytes(GBK);
            // Seven header bytes, the path bytes and one trailing 0x0A make 8 plus the path
            // length.
            result = new byte[8 + content.length];
            result [0] = 0x1B;
            result [1] = 0x5A;
            result [2] = 0x01;
            result [3] = 0x01;
            // position is cast to byte and sent as the fifth header byte.
            result [4] = (byte)position;
            // The length byte holds the low 8 bits of the encoded path length.
            result [5] = (byte)content.length;
            result [6] = 0x00;
            int k = 7;
            for (int i = 0; i < content.length; i++) {
                result[k] = content[i];
                k++;
            }
            // The newline lands on the last index, 7 + content.length.
            result [7 + content.length] = 0x0A;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Frames the encoded content after a 7-byte header carrying a two-byte length. If the charset
     * is unsupported, the exception is printed and null is returned.
     */
    public static byte[] T_1D28(String content, int position, String GBK) {
        byte[] result = null;
        try {
            byte[] qrCode = content.getBytes(GBK);
            // Seven header bytes plus the data fill the array exactly, with no trailer.
            result = new byte[7 + qrCode.length];

            // The count is the data length plus 2, split into low and high bytes; 300 data bytes
            // give 302, so pL is 46 and pH is 1.
            int pL = (qrCode.length + 2) % 256;
            int pH = (qrCode.length + 2) / 256;

            result[0] = 0x1D;
            result[1] = 0x28;
            result[2] = 0x31;
            result[3] = (byte) pL;
            result[4] = (byte) pH;
            result[5] = 0x00;
            result[6] = 0x00;

            int k = 7;
            for (int i = 0; i < qrCode.length; i++) {
                result[k] = qrCode[i];
                k++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Emits a fixed sequence of setup commands, the data command, an alignment command with
     * position, and a final command ending in 0x0A, all in one array. The setup begins with the
     * same two bytes as T_1B40.
     */
    public static byte[] T_1D28_PDF417(String content, int position, String GBK) {
        byte[] result = null;
        try {
            byte[] pdf417Content = content.getBytes(GBK);
            // 59 header bytes, the data, 3 alignment bytes and 9 final bytes make 71 plus the data
            // length, so the last write lands on the last index.
            result = new byte[71 + pdf417Content.length];

            result[0] = 0x1B;
            result[1] = 0x40;
            result[2] = 0x1D;
            result[3] = 0x28;
            result[4] = 0x6B;
            result[5] = 0x03;
            result[6] = 0x00;
            result[7] = 0x30;
            result[8] = 0x41;
            result[9] = 0x00;

            result[10] = 0x1D;
            result[11] = 0x28;
            result[12] = 0x6B;
            result[13] = 0x03;
            result[14] = 0x00;
            result[15] = 0x30;
            result[16] = 0x42;
            result[17] = 0x00;

            result[18] = 0x1D;
            result[19] = 0x28;
            result[20] = 0x6B;
            result[21] = 0x03;
            result[22] = 0x00;
            result[23] = 0x30;
            result[24] = 0x43;
            result[25] = 0x03;

            result[26] = 0x1D;
            result[27] = 0x28;
            result[28] = 0x6B;
            result[29] = 0x03;
            result[30] = 0x00;
            result[31] = 0x30;
            result[32] = 0x44;
            result[33] = 0x03;

            result[34] = 0x1D;
            result[35] = 0x28;
            result[36] = 0x6B;
            result[37] = 0x03;
            result[38] = 0x00;
            result[39] = 0x30;
            result[40] = 0x46;
            result[41] = 0;

            result[42] = 0x1D;
            result[43] = 0x28;
            result[44] = 0x6B;
            result[45] = 0x04;
            result[46] = 0x00;
            result[47] = 0x30;
            result[48] = 0x45;
            result[49] = 0x30;
            result[50] = 0x01;

            //数据长度及数据区
            result[51] = 0x1D;
            result[52] = 0x28;
            result[53] = 0x6B;
            // The count is the data length plus 3, split little-endian into a low and a high
            // byte.
            result[54] = (byte) ((pdf417Content.length + 3) % 256);
            result[55] = (byte) ((pdf417Content.length + 3) / 256);
            result[56] = 0x30;
            result[57] = 0x50;
            result[58] = 0x30;


            // k starts right after the 59 fixed bytes and then tracks every byte written after the
            // data.
            int k = 59;
            for (int i = 0; i < pdf417Content.length; i++) {
                result[k] = pdf417Content[i];
                k++;
            }
            //对齐方式
            result[k] = 0x1B;
            k += 1;
            result[k] = 0x61;
            k += 1;
            result[k] = (byte)position;
            k += 1;

            //打印
            result[k] = 0x1D;
            k += 1;
            result[k] = 0x28;
            k += 1;
            result[k] = 0x6B;
            k += 1;
            result[k] = 0x03;
            k += 1;
            result[k] = 0x00;
            k += 1;
            result[k] = 0x30;
            k += 1;
            result[k] = 0x51;
            k += 1;
            result[k] = 0x30;
            k += 1;
            result[k] = 0x0A;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
    中文字符左右放大
      content : 00(默认)  /01(左右放大)
     */
     public static byte[] T_1C57(String content) {
        // The hex string "00" or "01" becomes the single parameter byte.
        return new byte[]{28, 87, hexStringToBytes(content)[0]};
    }

    /**
     * The suppression covers toUpperCase() being called without a Locale, which means it uses the
     * default locale.
     */
    @SuppressLint({"DefaultLocale"})
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits match the lookup table, and removing spaces lets "1B
        // 40" parse as two bytes.
        hexString = hexString.toUpperCase().replace(" ", "");
        // Characters are read in pairs, so an odd trailing character is dropped: "ABC" yields one
        // byte, 0xAB, and "5" yields an empty array.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            // The first character of each pair supplies the high nibble; "1B" gives (1 << 4) | 11
            // = 27.
            d[i] = (byte) ((charToByte(hexChars[i * 2]) << 4) | charToByte(hexChars[(i * 2) + 1]));
        }
        return d;
    }

    public static byte charToByte(char c) {

        // The index in the table is the digit's value, 0 to 15. A character not in the table gives
        // -1, which casts to byte -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
