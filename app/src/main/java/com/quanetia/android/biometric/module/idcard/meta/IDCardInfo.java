/*
 * Plain holder for one parsed card, filled by IDCardReader.readCardEx for card kinds 1 and 3;
 * setters store values unchanged.
 */
package com.quanetia.android.biometric.module.idcard.meta;

/**
 * Resident identity card (and Hong Kong/Macau/Taiwan residence card) as read: text fields decoded,
 * photo still WLT-compressed.
 */
public class IDCardInfo {
    private String name;
    /**
     * As filled by the reader: the male or female character for codes 1 and 2, otherwise the raw
     * code.
     */
    private String sex;
    /**
     * Nation name looked up from the code for kind 1, the raw code when it is out of range, and
     * empty for kind 3.
     */
    private String nation;
    /**
     * Birth date as yyyy-mm-dd when the field had eight characters, otherwise as read.
     */
    private String birth;
    private String address;
    private String id;
    private String depart;
    /**
     * Start and end as yyyy.mm.dd joined by '-'.
     */
    private String validityTime;
    /**
     * Pass number and visa count are filled only for kind 3; visaTimes is 0 when the field is not
     * a number.
     */
    private String passNum;
    private int visaTimes;
    /**
     * Null when the card had no photo block; photolength then is 0.
     */
    private byte[] photo;
    private int photolength;
    /**
     * Fingerprint block, an empty array rather than null when the card has none.
     */
    private byte[] fpdata;
    private int fplength;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPassNum() {
        return passNum;
    }

    public void setPassNum(String passNum) {
        this.passNum = passNum;
    }

    public int getVisaTimes() {
        return visaTimes;
    }

    public void setVisaTimes(int visaTimes) {
        this.visaTimes = visaTimes;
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
