/*
 * Turns a number into Wiegand output. setParameters() pushes bit count, pulse width and interval
 * to the access-control hardware and remembers the bit count. wiegandOut() encodes a value in that
 * format, packs the bit string into bytes and sends them. The bit count stays 0 until
 * setParameters() is called.
 */
package com.quanetia.android.device.peripheral;

import com.quanetia.android.util.HexDump;

class WiegandManager {

    private static volatile WiegandManager sDefault;

    private int wiegandFormat;

    public static WiegandManager getDefault() {
        if (sDefault == null) {
            synchronized (WiegandManager.class) {
                if (sDefault == null) {
                    sDefault = new WiegandManager();
                }
            }
        }
        return sDefault;
    }

    /**
     * 设置韦根输出参数
     *
     * @param bits     韦根格式
     * @param width    韦根脉冲宽度
     * @param interval 韦根脉冲间隔
     * @return true : success, false : failed.
     */
    public boolean setParameters(int bits, int width, int interval) {
        // Stored before the hardware call, so the format is kept even when the call returns false.
        this.wiegandFormat = bits;

        return AccessControl.getInstance().setWiegandOutProperty(
                bits,
                width,
                interval
        );
    }

    /**
     * 韦根输出
     *
     * @param value 韦根数据
     * @return true : success, false : failed.
     */
    public boolean wiegandOut(long value) {
        WiegandFormat wgFormat = new WiegandFormat(this.wiegandFormat);
        String data = wgFormat.encode(value);

        if (data == null) {
            return false;
        }

        // Example: a 26-bit frame leaves remainder 2, so 6 zeros are appended, giving 32 bits and
        // 4 bytes.
        int remainder = data.length() % 8;

        // pad with zeros up to a whole number of bytes
        if (remainder > 0) {
            int outbits = 8 - remainder;
            for (int i = 0; i < outbits; i++) {
                data += "0";
            }
        }

        String wgdata = "";
        int dot = data.length() / 8;

        for (int i = 0; i < dot; i++) {
            String sub = data.substring(8 * i, 8 * (i + 1));
            // Each 8-char chunk is read as binary and zero-padded to two hex digits, e.g. 00001010
            // gives 10, then a, then 0a.
            String hex = Integer.toHexString(Integer.parseInt(sub, 2));

            if (hex != null
                    && hex.length() < 2) {
                hex = "0" + hex;
            }

            wgdata += hex;
        }

        return AccessControl.getInstance().sendWiegandData(
                HexDump.hexStringToByteArray(wgdata)
        );
    }


    /**
     * 韦根输出
     *
     * @param value 韦根数据
     * @return true: 成功， false: 失败
     */
    public boolean wiegandOut(String value) {
        long temp;
        try {
            // Parsed as a decimal long; any other text returns false without sending anything.
            temp = Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        return wiegandOut(temp);
    }
}
