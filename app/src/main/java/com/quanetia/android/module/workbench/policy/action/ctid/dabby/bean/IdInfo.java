/*
 * Holds the name and ID number sent in AuthData for the identity check. simpAuth sets only
 * fullName and idNum, so the start and end dates stay null. This is a different type from
 * GetUserInfoResponse.IdInfo.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

public class IdInfo {
    private String fullName;
    private String idNum;
    private String idStartDate;
    private String idEndDate;

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdNum() {
        return this.idNum;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setIdStartDate(String idStartDate) {
        this.idStartDate = idStartDate;
    }

    public String getIdStartDate() {
        return this.idStartDate;
    }

    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }

    public String getIdEndDate() {
        return this.idEndDate;
    }
}
