/*
 * Holds nine text fields of one person plus a list of BiometricTemplateBean, each with a plain
 * getter and setter that neither checks nor converts; unset fields stay null.
 */
package com.quanetia.android.module.communication.bean;

import java.util.List;

/**
 * A person as the server sends and receives it (cmd.data.update.user, device.data.upload.user).
 */
public class UserBean {
    /**
     * pin is text like the rest, and the same field name is used by BiometricTemplateBean,
     * FacePhotoBean and UserPhotoBean in this package.
     */
    private String pin;
    private String name;
    private String sex;
    /**
     * birth is text, so its format is whatever the sender used, and nothing here parses it.
     */
    private String birth;
    private String nation;
    private String address;
    private String identity_number;
    private String card_number;
    private String phone_number;
    /**
     * The template list is stored and returned as the same reference, so a caller that changes the
     * list after setBiodatas or getBiodatas changes this bean's list. It is null until set.
     */
    private List<BiometricTemplateBean> biodatas;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdentity_number() {
        return identity_number;
    }

    public void setIdentity_number(String identity_number) {
        this.identity_number = identity_number;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public List<BiometricTemplateBean> getBiodatas() {
        return biodatas;
    }

    public void setBiodatas(List<BiometricTemplateBean> biodatas) {
        this.biodatas = biodatas;
    }
}
