/*
 * Reads device identity values. Name and serial come from a property service through
 * QuanetiaProperty, the serial falling back to a Base64-encoded file. The MAC address is the first
 * line of the eth0 sysfs entry, read through a cat subprocess. Each getKeyValue call replaces the
 * shared message field with a fresh one.
 */
package com.quanetia.android.device;

import android.util.Base64;
import android.util.Log;

import com.quanetia.android.constant.SdkException;
import com.quanetia.android.socket.QuanetiaProperty;
import com.quanetia.android.socket.QuanetiaPropertyMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DevicesInfo {
    private static final String TAG = "USB_DevicesInfo";
    private QuanetiaPropertyMessage quanetiaPropertyMessage = new QuanetiaPropertyMessage();

    /**
     * Uses the file serial when the property is missing or equals 1234567890123; returns null only
     * when that fallback file is absent.
     */
    public String getDeviceSN() {
        byte[] serialID = this.getKeyValue("sn");
        if (serialID != null) {
            String sn = new String(serialID);
            if (sn.equals("1234567890123")) {
                return this.getSnFormFile();
            }
            return sn;
        }
        return this.getSnFormFile();
    }

    public String getDeviceMAC() {
        return this.getMacAddress();
    }

    public String getDeviceName() {
        byte[] devName = this.getKeyValue("quanetia.device.name");
        if (devName != null) {
            return new String(devName);
        }
        return null;
    }

    /**
     * Builds a message with command 1 and the key's bytes in the platform default charset; an
     * IOException from the property service yields null.
     */
    public byte[] getKeyValue(String key) {
        this.quanetiaPropertyMessage = new QuanetiaPropertyMessage();
        try {
            this.quanetiaPropertyMessage.setCmd(1);
            this.quanetiaPropertyMessage.setPropertyKey(key.getBytes());
            return QuanetiaProperty.getInstance().getProperty(this.quanetiaPropertyMessage);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the file is missing, the process prints nothing, or exec or reading fails,
     * because macSerial then stays empty.
     */
    private String getMacAddress() {
        String macSerial = "";
        File file = new File("/sys/class/net/eth0/address");
        if(!file.exists()){
            Log.e("DDK", "/sys/class/net/eth0/address file does not exist.");
            return null;
        }
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            // Stops at the first line read, trimmed; any later lines are ignored.
            while (null != line) {
                line = input.readLine();
                if (null != line) {
                    macSerial = line.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("DDKNetInfoManager", "getMacAddress:" + ex.toString());
        } finally {
            // The subprocess is destroyed on every path, including after an exception.
            if (pp != null) {
                pp.destroy();
            }
        }
        return "".equals(macSerial) ? null : macSerial;
    }

    private String getSnFormFile() {
        String sn = "";

        File f = new File("system/etc/QuaneTia/serial_number");
        // 打开文件
        if (f.exists() && !f.isDirectory()) {

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);

                // Reads the whole file in 256-byte chunks, converting each with the default
                // charset, before Base64-decoding the joined text.
                byte[] buff = new byte[256];
                StringBuffer sb = new StringBuffer();

                int len;
                while ((len = fis.read(buff)) != -1) {
                    sb.append(new String(buff, 0, len));
                }
                fis.close();

                // Malformed Base64 makes decode throw IllegalArgumentException, which neither
                // catch below handles.
                sn = new String(android.util.Base64.decode(sb.toString(),
                        android.util.Base64.DEFAULT));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A missing file yields null, while an existing file whose read fails yields the empty
            // string.
            SdkException.LOGD(TAG, "system/etc/QuaneTia/serial_number file not exists");
            return null;
        }

        return sn;
    }
}
