package com.quanetia.android.module.workbench.model;

/**
 * Authorization data read from a CTID QR code and the business number it was issued under.
 */
public class WorkbenchQrcodeInfo {
    private String auth;
    private String businessNumber;

    public static WorkbenchQrcodeInfo create(String auth, String businessNumber) {
        WorkbenchQrcodeInfo info = new WorkbenchQrcodeInfo();
        info.auth = auth;
        info.businessNumber = businessNumber;
        return info;
    }

    public String getAuth() {
        return auth;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }
}
