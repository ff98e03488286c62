/*
 * Holds four text fields of one log, set and read through plain accessors with no checks; unset
 * fields stay null.
 */
package com.quanetia.android.module.communication.bean;

/**
 * A verification log as it is uploaded; the date is "yyyy-MM-dd HH:mm:ss".
 */
public class EventLogBean {
    private String pin;
    /**
     * The date is held as text, so nothing here parses it or enforces its format, and a wrongly
     * formatted value is kept as given.
     */
    private String date;
    private String status;
    private String verifyType;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
}
