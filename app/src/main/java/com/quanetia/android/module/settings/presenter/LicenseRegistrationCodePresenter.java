/*
 * Produces the hardware ID used as a license registration code and hands it to the view, sometimes
 * with the path of a device-fingerprint file. generateRegCode reads the device type from
 * DeviceConfig. On device types that control the Wi-Fi module, it turns Wi-Fi on for the read if
 * it was off, turns it off again afterwards, and shows a network message instead of a code when no
 * ID comes back. For type 4 on hardware without an encrypted chip, it also writes the fingerprint
 * to a text file in external storage and passes that file's path along.
 */
package com.quanetia.android.module.settings.presenter;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.module.settings.contract.LicenseRegistrationCodeContract;
import com.quanetia.android.net.NetworkHelper;

import java.io.FileOutputStream;
import java.io.IOException;

public class LicenseRegistrationCodePresenter implements
        LicenseRegistrationCodeContract.Presenter {

    public static final String ZKFACE_DEVFP_FILE_NAME = "zkfacedevfp";

    private final LicenseRegistrationCodeContract.View mView;

    public LicenseRegistrationCodePresenter(LicenseRegistrationCodeContract.View view) {
        mView = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void generateRegCode(int regCodeType) {
        Context context = mView.getContext();
        boolean wifiModuleControlled = DeviceType.isId5xx(DeviceConfig.getDefault().getDeviceType(context))
                || DeviceType.isUnknown()
                || DeviceType.isId86x(DeviceConfig.getDefault().getDeviceType(context));
        // Holds whether Wi-Fi was already on; Wi-Fi is switched on and later off only when it
        // started off, so Wi-Fi that the user had enabled is left as it was.
        boolean toggleWiFi = false;
        if (wifiModuleControlled) {
            toggleWiFi = NetworkHelper.isWifiEnabled(context);
        }

        if (wifiModuleControlled && !toggleWiFi) {
            NetworkHelper.toggleWiFiSync(context, true);
        }

        String hardwareId = null;
        String deviceFingerprintPath = null;
        // Types 1 and 4 read the ID from FaceAnalyzer and type 2 from IdVerifier; any other value
        // leaves hardwareId null, which leads to the network message on Wi-Fi-controlled devices
        // and to showLicenseCode(null, null) on all others.
        if (regCodeType == 1) {
            hardwareId = FaceAnalyzer.getInstance().getHardwareId();
        } else if (regCodeType == 2) {
            hardwareId = IdVerifier.getInstance().getHardwareId();
        } else if (regCodeType == 4) {
            hardwareId = FaceAnalyzer.getInstance().getHardwareId();
            if (!FaceAnalyzer.getInstance().isEncryptedChipSupported()) {
                deviceFingerprintPath = createRegCodeFile(
                        hardwareId, FaceAnalyzer.getInstance().getDeviceFingerprint());
            }
        }

        if (wifiModuleControlled && !toggleWiFi) {
            NetworkHelper.toggleWiFiSync(context, false);
        }

        if (wifiModuleControlled && TextUtils.isEmpty(hardwareId)) {
            mView.showOpenWifiOrEthernetMsg();
            return;
        }

        mView.showLicenseCode(hardwareId, deviceFingerprintPath);
    }

    @Override
    public String generateDeviceFingerprintFilePath() {
        return Environment.getExternalStorageDirectory()
                + "/" + ZKFACE_DEVFP_FILE_NAME + ".txt";
    }

    @Override
    public String getHardwareId() {
        return FaceAnalyzer.getInstance().getHardwareId();
    }

    /**
     * Returns null when either input is empty, so the view gets no file path. Otherwise it writes
     * the fingerprint's bytes, in the platform default charset, to the path from
     * generateDeviceFingerprintFilePath, replacing any file already there.
     */
    private String createRegCodeFile(String hardwareId, String deviceFingerprint) {
        if (TextUtils.isEmpty(hardwareId) || TextUtils.isEmpty(deviceFingerprint)) {
            return null;
        }

        String filePath = generateDeviceFingerprintFilePath();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(deviceFingerprint.getBytes());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

}
