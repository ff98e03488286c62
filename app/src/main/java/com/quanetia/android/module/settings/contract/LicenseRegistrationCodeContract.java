/*
 * Pairs a registration-code View, which shows either a hint to open Wi-Fi or Ethernet or the
 * generated code with the fingerprint file path, with a Presenter that builds the code for a
 * license type and supplies the fingerprint file path and hardware id.
 */
package com.quanetia.android.module.settings.contract;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

public interface LicenseRegistrationCodeContract {

    interface View extends BaseView<Presenter> {
        void showOpenWifiOrEthernetMsg();

        void showLicenseCode(String regCode, String deviceFingerprintFilePath);
    }

    interface Presenter extends BasePresenter {
        /**
         * 根据授权的类型，生成相应的注册码
         * @param type 授权版本
         * */
        void generateRegCode(int type);
        /** 返回设备指纹文件路径 **/
        String generateDeviceFingerprintFilePath();
        /** 返回设备硬件id */
        String getHardwareId();
    }
}
