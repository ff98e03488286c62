/*
 * Plain data holder for a visit: the visitor's name, identity number and phone number, and the
 * visitee's pin and name. create fills a new instance through the setters. clone makes a shallow
 * copy of the fields. equals and hashCode use the three visitor fields and the visitee pin but
 * ignore visiteeName, so two records that differ only in visitee name are equal and hash alike.
 */
package com.quanetia.android.module.workbench.model;

import java.util.Objects;

public class WorkbenchVisitorInfo implements Cloneable {
    private String visitorName;
    private String visitorIdentityNumber;
    private String visitorPhoneNumber;
    private String visiteePin;
    private String visiteeName;

    /**
     * Parameter order is visitor name, identity number, phone number, visitee pin, visitee name;
     * the phone argument goes to setVisitorPhoneNumber.
     */
    public static WorkbenchVisitorInfo create(String visitorName, String visitorIdentityNumber, String phoneNumber, String visiteePin, String visiteeName) {
        WorkbenchVisitorInfo applicant = new WorkbenchVisitorInfo();
        applicant.setVisiteeName(visiteeName);
        applicant.setVisiteePin(visiteePin);
        applicant.setVisitorIdentityNumber(visitorIdentityNumber);
        applicant.setVisitorName(visitorName);
        applicant.setVisitorPhoneNumber(phoneNumber);
        return applicant;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getVisitorIdentityNumber() {
        return visitorIdentityNumber;
    }

    public void setVisitorIdentityNumber(String visitorIdentityNumber) {
        this.visitorIdentityNumber = visitorIdentityNumber;
    }

    public String getVisitorPhoneNumber() {
        return visitorPhoneNumber;
    }

    public void setVisitorPhoneNumber(String visitorPhoneNumber) {
        this.visitorPhoneNumber = visitorPhoneNumber;
    }

    public String getVisiteePin() {
        return visiteePin;
    }

    public void setVisiteePin(String visiteePin) {
        this.visiteePin = visiteePin;
    }

    public String getVisiteeName() {
        return visiteeName;
    }

    public void setVisiteeName(String visiteeName) {
        this.visiteeName = visiteeName;
    }

    /**
     * Object.clone copies the field references. Because the class implements Cloneable,
     * super.clone does not throw here; the fallback path returns this rather than a copy.
     */
    public Object clone(){
        try {
            return super.clone();
        }catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        WorkbenchVisitorInfo that = (WorkbenchVisitorInfo) o;

        if (!Objects.equals(visitorName, that.visitorName)) return false;
        if (!Objects.equals(visitorIdentityNumber, that.visitorIdentityNumber)) return false;
        if (!Objects.equals(visitorPhoneNumber, that.visitorPhoneNumber)) return false;
        return Objects.equals(visiteePin, that.visiteePin);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(visitorName, visitorIdentityNumber, visitorPhoneNumber, visiteePin);
    }
}
