package com.quanetia.android.module.communication.bean;

/**
 * A person's photo (Base64) as the server sends and receives it.
 */
public class UserPhotoBean {
    private String pin;
    private String photo;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
