/*
 * Gathers identifying details into a bean for an HTTP caller: app version, build serial,
 * configured device id and face recognizer status. The package lookup and the device id lookup
 * catch their own exceptions, so a failure there leaves that field null instead of aborting the
 * response.
 */
package com.quanetia.android.module.nanohttpd.transaction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.common.config.SettingManager;

import java.util.Map;

public class DeviceInfoTransaction extends TransactionBase {
    private static final String URI_DEVICE_INFO = "/device-info/";

    /**
     * Resolves to "/smart/device-info/".
     */
    public static final String URL_DEVICE_INFO = URI_BASE + URI_DEVICE_INFO;

    public static DeviceInfoBean getDeviceInfo(Context context, Map<String, String> data) {
        DeviceInfoBean bean = new DeviceInfoBean();

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // Looks up this app's own package; on NameNotFoundException app_version stays null.
            bean.app_version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        bean.serial_no = Build.SERIAL;

        try {
            bean.device_id = SettingManager.getDefault().getDeviceId(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Encodes 0 for an initialized face analyzer and -1 otherwise.
        bean.is_face_license_authorized = FaceAnalyzer.getInstance().isInitialized() ? 0 : -1;
        // Uses the same analyzer hardware id that MachineCodeTransaction returns as the machine
        // code.
        bean.face_license_key = FaceAnalyzer.getInstance().getHardwareId();

        return bean;
    }

    public static class DeviceInfoBean {
        public String app_version;
        public String serial_no;
        public String device_id;
        public int is_face_license_authorized;
        public String face_license_key;
    }
}
