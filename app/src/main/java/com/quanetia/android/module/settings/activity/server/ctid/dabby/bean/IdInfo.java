/*
 * Mutable record of an identity number, a full name, and the start and end dates of the identity's
 * validity. All four are held as strings with no format check, and each field stays null until its
 * setter runs.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

public class IdInfo {
    private String idNum;
    private String fullName;
    private String idStartDate;
    private String idEndDate;

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setIdStartDate(String idStartDate) {
        this.idStartDate = idStartDate;
    }

    public String getIdStartDate() {
        return idStartDate;
    }

    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }

    public String getIdEndDate() {
        return idEndDate;
    }
}
