package com.quanetia.android.module.workbench.model;

/**
 * Authorization data of a scanned CTID QR code and its business number, or an error message when
 * the code could not be read.
 */
public class QRCodeCTIDInfo {
    private String authData;
    private String businessNumber;
    private String message;

    public static QRCodeCTIDInfo create(String authData, String businessNumber) {
        QRCodeCTIDInfo info = new QRCodeCTIDInfo();
        info.authData = authData;
        info.businessNumber = businessNumber;
        return info;
    }

    public static QRCodeCTIDInfo error(String message) {
        QRCodeCTIDInfo info = new QRCodeCTIDInfo();
        info.message = message;
        return info;
    }

    public String getAuthData() {
        return authData;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public String getMessage() {
        return message;
    }
}
