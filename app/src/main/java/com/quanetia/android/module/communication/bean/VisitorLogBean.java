/*
 * Holds nineteen text fields of one visitor log, each read and written by its own getter and
 * setter with no checks or conversion. Unset fields stay null, and every value is kept exactly as
 * set.
 */
package com.quanetia.android.module.communication.bean;

/**
 * An ID-card verification (visitor) log as it is uploaded; the date is "yyyy-MM-dd HH:mm:ss".
 */
public class VisitorLogBean {
    /**
     * The names mix camelCase, as in identityNumber, with underscores, as in phone_number and
     * visitee_pin. Each getter and setter copies its field's form, as in getPhone_number, so a
     * renamed field needs its accessors renamed to match.
     */
    private String identityNumber;
    private String name;
    private String sex;
    private String nation;
    private String birth;
    private String address;
    private String depart;
    /**
     * validityTime, like birth, is plain text, and nothing here parses or compares it.
     */
    private String validityTime;
    private String cardType;
    private String certificateNumber;
    /**
     * numberOfIssues is a String too, so it is never counted or checked as a number here.
     */
    private String numberOfIssues;
    private String alias;
    private String phone_number;
    /**
     * visitee_pin is held as text, like pin in the other beans, and nothing here links it to a
     * user.
     */
    private String visitee_pin;
    /**
     * picture and photo are two separate fields set independently; setting one never fills or
     * clears the other.
     */
    private String picture;
    private String photo;
    /**
     * The date is not checked against its format, so a value in another shape is kept as set.
     */
    private String date;
    /**
     * status and verifyType are text rather than codes or enums, so any value is accepted.
     */
    private String status;
    private String verifyType;

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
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

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public void setValidityTime(String validityTime) {
        this.validityTime = validityTime;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public String getNumberOfIssues() {
        return numberOfIssues;
    }

    public void setNumberOfIssues(String numberOfIssues) {
        this.numberOfIssues = numberOfIssues;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getVisitee_pin() {
        return visitee_pin;
    }

    public void setVisitee_pin(String visitee_pin) {
        this.visitee_pin = visitee_pin;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
