/*
 * Holds nine text fields of one template, each read and written by its own getter and setter with
 * no checks or conversion, so an unset field stays null.
 */
package com.quanetia.android.module.communication.bean;

/**
 * A biometric template as the server sends and receives it.
 */
public class BiometricTemplateBean {
    private String pin;
    private String no;
    /**
     * index, majorver and minorver are kept as text like every other field, so any numeric
     * comparison or sorting is left to whoever reads them.
     */
    private String index;
    private String type;
    private String format;
    private String majorver;
    private String minorver;
    /**
     * valid is text too, not a boolean, so its accepted values are set by the sender and are not
     * checked here.
     */
    private String valid;
    private String tmp;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMajorver() {
        return majorver;
    }

    public void setMajorver(String majorver) {
        this.majorver = majorver;
    }

    public String getMinorver() {
        return minorver;
    }

    public void setMinorver(String minorver) {
        this.minorver = minorver;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }
}
