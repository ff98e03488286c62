package com.quanetia.android.module.workbench.policy.action.ctid.qrcode;

/**
 * Random number handed out by the QR-code service and the business number it belongs to.
 */
public class RandomNum {
    private String randomNumber;
    private String businessNumber;

    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String businessNumber) {
        this.businessNumber = businessNumber;
    }
}
