package com.quanetia.android.module.communication.bean;

/**
 * A face biometric photo (Base64) as the server sends and receives it.
 */
public class FacePhotoBean {
    private String pin;
    private String index;
    private String photo;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
