/*
 * Produces a device identifier string by trying three sources in turn: the "ro.serialno" system
 * property, the Serial line of /proc/cpuinfo, and then a UUID built from android.os.Build fields.
 * getSerialNo drives that chain and calls getCpuSerial as its second step. getPlatform reads a
 * different system property through the same reflective lookup. All methods are static and keep no
 * state, and the private constructor stops instantiation.
 */
package com.quanetia.android.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Get SerialNo (Note: this may not back if not support)
 * <br>
 *
 */
public class SerialNoHelper {


    private SerialNoHelper() {
    }

    public static String getCpuSerial() {
        // cpuAddress is set only after the loop ends without an exception, so the method returns
        // null when no Serial line is found or when running cat throws IOException.
        String str = "", strCPU = null, cpuAddress = null;
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // Reads at most 99 lines and stops early when readLine returns null at the end of the
            // output.
            for (int i = 1; i < 100; i++) {
                // Find the line that contains the serial number for the hardware
                str = input.readLine();
                if (str != null) {
                    // The first line containing "Serial" anywhere wins, and its value is
                    // everything after the first colon, trimmed, so "Serial\t\t: 12ab" gives
                    // "12ab"; a line without a colon keeps the whole line, because indexOf returns
                    // -1 and substring starts at 0.
                    if (str.indexOf("Serial") > -1) {
                        strCPU = str.substring(str.indexOf(":") + 1, str.length());
                        strCPU = strCPU.trim();
                        break;
                    }
                } else {
                    break;
                }
            }
            cpuAddress = strCPU;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the reader and destroying the process in finally releases the child process
            // even when reading fails.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    /**
     * Returns the system serial number, falling back to the CPU serial and then to
     * a UUID derived from build properties.
     *
     * @return
     */
    public static String getSerialNo() {
        String serialNo = null;
        //first to get serial no.
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class[]{String.class});
            // invoke ignores its receiver for a static method; any reflective failure is logged
            // and leaves serialNo null.
            serialNo = (String) (get.invoke(systemProperties, new Object[]{"ro.serialno"}));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // TextUtils.isEmpty treats null and "" alike, so an unset property falls through to the
        // CPU serial.
        if (!TextUtils.isEmpty(serialNo)) {
            return serialNo;
        }
        serialNo = getCpuSerial();

        if (!TextUtils.isEmpty(serialNo)) {
            return serialNo;
        }


        // Each Build field adds one character: its length modulo 10, or a fixed character when the
        // field is null. BOARD also carries the literal prefix "90", and a non-null MODEL of 12
        // characters contributes "2".
        String buildId = "";
        buildId += (Build.BOARD != null) ? "90" + (Build.BOARD.length() % 10) : "90" + 1;
        buildId += (Build.BRAND != null) ? (Build.BRAND.length() % 10) : "2";
        buildId += (Build.CPU_ABI != null) ? (Build.CPU_ABI.length() % 10) : "3";
        buildId += (Build.DEVICE != null) ? (Build.DEVICE.length() % 10) : "4";
        buildId += (Build.DISPLAY != null) ? (Build.DISPLAY.length() % 10) : "5";
        buildId += (Build.HOST != null) ? (Build.HOST.length() % 10) : "6";
        buildId += (Build.ID != null) ? (Build.ID.length() % 10) : "7";
        buildId += (Build.MANUFACTURER != null) ? (Build.MANUFACTURER.length() % 10) : "8";
        buildId += (Build.MODEL != null) ? (Build.MODEL.length() % 10) : "9";
        buildId += (Build.PRODUCT != null) ? (Build.PRODUCT.length() % 10) : "0";
        buildId += (Build.TAGS != null) ? (Build.TAGS.length() % 10) : "a";
        buildId += (Build.TYPE != null) ? (Build.TYPE.length() % 10) : "b";
        buildId += (Build.USER != null) ? (Build.USER.length() % 10) : "c";

        String serial = "serial";
        try {
            // Build.SERIAL is a static field, hence the null target; on any failure serial keeps
            // the literal "serial".
            Field field = Build.class.getField("SERIAL");
            serial = field.get(null).toString();
        } catch (Exception ignored) {
        }

        // The two int hash codes are widened to long for the UUID's high and low halves, so the
        // same Build values always yield the same UUID string.
        UUID deviceUuid = new UUID(buildId.hashCode(), serial.hashCode());
        String uuid = deviceUuid.toString();
        if (!TextUtils.isEmpty(uuid))
            return uuid;

        return Build.FINGERPRINT;
    }

    /**
     * Reads the "ro.board.platform" system property.
     *
     * @return
     */
    public static String getPlatform() {
        String platform = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class[]{String.class});
            // Returns null when the reflective call fails.
            platform = (String) (get.invoke(systemProperties, new Object[]{"ro.board.platform"}));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return platform;
    }
}
