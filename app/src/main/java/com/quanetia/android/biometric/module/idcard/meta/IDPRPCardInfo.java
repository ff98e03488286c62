/*
 * Plain holder for one parsed foreigner's card, filled by IDCardReader.readCardEx for kind 2;
 * setters store values unchanged.
 */
package com.quanetia.android.biometric.module.idcard.meta;

/**
 * Foreigner's permanent residence card as read: text fields decoded, photo still WLT-compressed.
 */
public class IDPRPCardInfo {
    /**
     * English name from a 120-byte field, so up to 60 characters.
     */
    private String enName;
    private String cnName;
    private String sex;
    private String id;
    /**
     * As filled by the reader, equal to countryCode; no name lookup is done.
     */
    private String country;
    private String countryCode;
    /**
     * yyyy-mm-dd when the field had eight characters, otherwise as read.
     */
    private String birth;
    /**
     * Start and end as yyyy.mm.dd joined by '-'.
     */
    private String validityTime;
    private String licVer;
    /**
     * The reader sets this to "I", the character that selected this kind.
     */
    private String licType;
    private String deptCode;
    /**
     * Null when the card had no photo block; photolength then is 0.
     */
    private byte[] photo;
    private int photolength;
    /**
     * Fingerprint block, empty rather than null when absent.
     */
    private byte[] fpdata;
    private int fplength;

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public void setValidityTime(String validityTime) {
        this.validityTime = validityTime;
    }

    public String getLicVer() {
        return licVer;
    }

    public void setLicVer(String licVer) {
        this.licVer = licVer;
    }

    public String getLicType() {
        return licType;
    }

    public void setLicType(String licType) {
        this.licType = licType;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public int getPhotolength() {
        return photolength;
    }

    public void setPhotolength(int photolength) {
        this.photolength = photolength;
    }

    public byte[] getFpdata() {
        return fpdata;
    }

    public void setFpdata(byte[] fpdata) {
        this.fpdata = fpdata;
    }

    public int getFplength() {
        return fplength;
    }

    public void setFplength(int fplength) {
        this.fplength = fplength;
    }
}
