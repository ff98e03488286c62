/*
 * Decides whether this device's serial number is licensed to run the app, and exits the app when
 * it is not. checkGranted is the entry point: it honours the AppConfig switch, then calls
 * isGranted2, which decrypts a license file from system storage and parses it into GrantSns.
 * isGranted is a separate check against an encrypted list bundled as a raw resource.
 */
package com.quanetia.android.common.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.common.R;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.utils.ExitUtils;
import com.quanetia.android.crypto.Base64Helper;
import com.quanetia.android.crypto.DesUtils;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.util.ListUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GrantedDeviceSerialNo {

    private static final String TAG = "GrantedDeviceSerialNo";
    private static final String DEVICE_LICENSE_PATH = "/system/config/idreader.lic";
    private static final boolean DEBUG = false;

    private GrantedDeviceSerialNo() {

    }

    /**
     * Reads the whole raw resource, decrypts it with DesUtils and parses it as a JSON array of
     * serial numbers. sn must equal one entry exactly. An empty resource counts as granted.
     */
    public static boolean isGranted(Context context, String sn) {
        try {
            InputStream is = context.getResources().openRawResource(R.raw.granted_sns);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String encryptedSns = new String(buffer, "UTF-8");
            if (TextUtils.isEmpty(encryptedSns)) {
                return true;
            }

            String sns = DesUtils.decrypt(encryptedSns, "YOUR_DES_KEY");
            List<String> snList = JSON.parseArray(sns, String.class);
            return snList.contains(sn);

        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Target type for fastjson in isGranted2. It is filled through the no-arg constructor and
     * setters, and samid holds the licensed serial prefixes.
     */
    static class GrantSns {
        private ArrayList<String> samid;
        private long check;

        public GrantSns() {
        }

        public ArrayList<String> getSamid() {
            return samid;
        }

        public void setSamid(ArrayList<String> samid) {
            this.samid = samid;
        }

        public long getCheck() {
            return check;
        }

        public void setCheck(long check) {
            this.check = check;
        }

        @Override
        public String toString() {
            return "GrantSns{" +
                    "samid=" + samid +
                    ", check=" + check +
                    '}';
        }
    }

    /**
     * Decrypts the license file with AES/ECB/PKCS5Padding and parses it into GrantSns; only samid
     * is consulted. A missing, empty or undecodable file, or an empty samid list, returns false.
     */
    public static boolean isGranted2(Context context, String sn) {
        String decryptedContent;
        try {
            byte[] buffer = FileUtils.readFile(DEVICE_LICENSE_PATH);
            if (buffer == null || buffer.length == 0) {
                return false;
            }

            byte[] key = Base64Helper.decode("YOUR_AES_KEY_BASE64", 0);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] bytes = cipher.doFinal(buffer);
            decryptedContent = new String(bytes, "UTF-8");
            if (TextUtils.isEmpty(decryptedContent)) {
                return  false;
            }

            GrantSns grantSns = JSON.parseObject(decryptedContent, GrantSns.class);
            if (grantSns == null || ListUtils.isEmpty(grantSns.getSamid()))
                return false;

            // Only the first 22 characters of sn are compared, so a 30-character sn matches a
            // listed 22-character prefix. An sn shorter than 22 makes substring throw, and the
            // catch turns that into false.
            return grantSns.getSamid().contains(sn.substring(0, 22));

        } catch (Exception ex) {
            return false;
        }
    }

    public static void checkGranted(Context context, String sn) {
        // When the config says no check is needed, the license is never read and the app keeps
        // running.
        if (!AppConfig.getDefault().grantDeviceSerialNoIfNeeded()) { //ignore granted check
            return;
        }

        boolean granted;
        try {
            granted = isGranted2(context, sn);
            if (!granted) {
                // An unauthorized device ends the app with the unauthorized-device message.
                // Exceptions from the check are swallowed, and the app keeps running.
                ExitUtils.exitApp(context, R.string.zkbioid_device_unauthorized);
            }
        } catch (Exception ex) {
        }
    }
}
