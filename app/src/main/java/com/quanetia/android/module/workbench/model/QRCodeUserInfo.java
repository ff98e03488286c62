/*
 * Plain holder for a person read from a QR code, filled through setters either by create or by a
 * caller that sets only the message. A result built by create leaves message null, while a refusal
 * result carries only a message and leaves the other four fields null.
 */
package com.quanetia.android.module.workbench.model;

/**
 * Person read from a QR code: name, identity number, phone and portrait, or only a message when
 * the service refused the code.
 */
public class QRCodeUserInfo {
    private String name;
    private String identityNumber;
    private String phone;
    private String portrait;
    /**
     * Null unless a caller sets it, so a non-null message marks a refusal rather than a person.
     */
    private String message;

    /**
     * Leaves message unset, so null here means the code was accepted.
     */
    public static QRCodeUserInfo create(String name, String identityNumber, String phone, String portrait) {
        QRCodeUserInfo info = new QRCodeUserInfo();
        info.setName(name);
        info.setIdentityNumber(identityNumber);
        info.setPhone(phone);
        info.setPortrait(portrait);
        return info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
