/*
 * Static helpers the communication code uses to describe the device: serial number, model, app
 * version name, MAC address and current network kind. It also forwards a face-algorithm license
 * key to another component by broadcast. The context arguments of the serial, model and MAC
 * methods are not read; those values come from DeviceInfo and NetworkHelper.
 */
package com.quanetia.android.communication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.net.NetworkHelper;

/**
 * 通信模块工具类
 */
public class ProtocolUtils {
    //手机设备号
    public static final int NETWORK_MOBILE = 0;

    /**
     * These numeric codes sit beside the text values, but getNetworkType returns only the text
     * forms.
     */
    public static final int NETWORK_NONE = -1;

    //wifi设备号
    public static final int NETWORK_WIFI = 1;

    //手机设备号文本
    public static final String NETWORK_TYPE_GPRS = "GPRS";

    //wifi设备号文本
    public static final String NETWORK_TYPE_WIFI = "WIFI";

    //网络未连接
    public static final String NETWORK_TYPE_UNCONNECT = "UNCONNECT";

    public static final String NETWORK_TYPE_ETHERNET = "ETHERNET";

    public static final int NETWORK_ETHERNET = 9;


    /**
     * 私有构造函数
     */
    private ProtocolUtils() {
    }

    /**
     * 获取设备唯一id
     *
     * @param context
     */
    public static String getDeviceId(Context context) {
        return DeviceInfo.getSerialno();
    }

    /**
     * 获取设备型号
     *
     * @param context
     */
    public static String getDeviceModel(Context context) {
        return DeviceInfo.getDeviceModel();
    }

    /**
     * 获取设备固件版本号
     *
     * @param context
     */
    public static String getFirmwareVersion(Context context) {
        // Version name of the running app's own package, used as the firmware version; if the
        // package lookup fails, it prints a stack trace and returns null.
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress(Context context) {
        return NetworkHelper.getMacAddress();
    }

    /**
     * Rejects a null key or one larger than 64 * 1024 = 65536 bytes, then broadcasts the version
     * and key. A true result only means the broadcast was sent, not that any receiver accepted the
     * key.
     */
    public static boolean authorizeFaceAlgorithm(Context context, int version, byte[] licenseKey) {
        final int MAX_LICENSE_KEY_LIMIT = 64 * 1024; // 64K
        if (licenseKey == null || licenseKey.length > MAX_LICENSE_KEY_LIMIT) {
            return false;
        }

        Intent intent = new Intent("com.quanetia.android.biometric.recognizer.action.AUTHORIZE_LICENSE_KEY");
        intent.putExtra("algorithm_type", 1);
        intent.putExtra("algorithm_version", version);
        intent.putExtra("algorithm_license_key", licenseKey);

        context.sendBroadcast(intent);

        return true;
    }

    /**
     * Only an active and connected network counts. Wi-Fi, mobile and Ethernet map to their text
     * values, and any other transport reports UNCONNECT, the same as having no network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_TYPE_GPRS;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NETWORK_TYPE_ETHERNET;
            } else {
                return NETWORK_TYPE_UNCONNECT;
            }
        }
        return NETWORK_TYPE_UNCONNECT;
    }
}
