/*
 * Holds the fields read from one identity card and carries them between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same fields in the same order,
 * and that order is the only format. copy() reuses this pair to build an independent instance. The
 * length fields are set separately from their byte arrays and are never derived from them.
 */
package com.quanetia.android.device.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an ID reader read from one card: type 1 resident card, 2 foreigner permanent residence card,
 * 3 Hong Kong/Macau/Taiwan residence card. Photo data is the encoded bitmap, bgr photo data the
 * flipped raw BGR rows.
 */
public class IdCardMetadata implements Parcelable {
    private int type;
    private String name;
    private String alias;
    private String gender;
    private String nation;
    private String birth;
    private String id;
    private String address;
    private String authority;
    private String validityTime;
    private String certificateNumber;
    private int numberOfIssues;
    private String licenseType;
    private String licenseVersion;
    private String countryCode;
    /**
     * Nothing here keeps fpLength, photoLength or bgrPhotoLength equal to the length of their
     * arrays, so a reader must check both values.
     */
    private byte[] fpData;
    private int fpLength;
    private byte[] photoData;
    private int photoLength;
    private byte[] bgrPhotoData;
    private int bgrPhotoLength;

    /**
     * Strings and arrays start null and the ints start at 0 until the setters run.
     */
    public IdCardMetadata() {
    }

    /**
     * Returns a deep copy (byte arrays are cloned), or null for null.
     */
    public static IdCardMetadata copy(IdCardMetadata src) {
        if (src == null) {
            return null;
        }
        // Round-trips the object through a pooled Parcel. The object is written, the position is
        // reset to 0, and a new object is read back. Without setDataPosition(0) the read would
        // start after the written data.
        Parcel parcel = Parcel.obtain();
        try {
            src.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new IdCardMetadata(parcel);
        } finally {
            // The recycle call sits in finally, so the Parcel goes back to the pool even if
            // reading throws. The new object keeps no reference to it.
            parcel.recycle();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public void setValidityTime(String validityTime) {
        this.validityTime = validityTime;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public int getNumberOfIssues() {
        return numberOfIssues;
    }

    public void setNumberOfIssues(int numberOfIssues) {
        this.numberOfIssues = numberOfIssues;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseVersion() {
        return licenseVersion;
    }

    public void setLicenseVersion(String licenseVersion) {
        this.licenseVersion = licenseVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public byte[] getFpData() {
        return fpData;
    }

    /**
     * The reference is stored as given, so later changes the caller makes to the array show
     * through this object.
     */
    public void setFpData(byte[] fpData) {
        this.fpData = fpData;
    }

    public int getFpLength() {
        return fpLength;
    }

    public void setFpLength(int fpLength) {
        this.fpLength = fpLength;
    }

    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public int getPhotoLength() {
        return photoLength;
    }

    public void setPhotoLength(int photoLength) {
        this.photoLength = photoLength;
    }

    public byte[] getBgrPhotoData() {
        return bgrPhotoData;
    }

    public void setBgrPhotoData(byte[] bgrPhotoData) {
        this.bgrPhotoData = bgrPhotoData;
    }

    public int getBgrPhotoLength() {
        return bgrPhotoLength;
    }

    public void setBgrPhotoLength(int bgrPhotoLength) {
        this.bgrPhotoLength = bgrPhotoLength;
    }

    // region Parcelable

    public static final Parcelable.Creator<IdCardMetadata> CREATOR = new Parcelable.Creator<IdCardMetadata>() {
        @Override
        public IdCardMetadata createFromParcel(Parcel source) {
            // Android looks up CREATOR to rebuild instances from a Parcel, and it delegates to the
            // protected constructor.
            return new IdCardMetadata(source);
        }

        @Override
        public IdCardMetadata[] newArray(int size) {
            // The array comes back filled with nulls, and the framework fills it.
            return new IdCardMetadata[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor type for type.
        // A field added to one of them must go at the same position in the other, or every later
        // field is read wrong.
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(gender);
        dest.writeString(nation);
        dest.writeString(birth);
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(authority);
        dest.writeString(validityTime);
        dest.writeString(certificateNumber);
        dest.writeInt(numberOfIssues);
        dest.writeString(licenseType);
        dest.writeString(licenseVersion);
        dest.writeString(countryCode);
        // writeByteArray accepts null, and createByteArray on the read side returns null for it,
        // so absent arrays survive the round trip.
        dest.writeByteArray(fpData);
        dest.writeInt(fpLength);
        dest.writeByteArray(photoData);
        dest.writeInt(photoLength);
        dest.writeByteArray(bgrPhotoData);
        dest.writeInt(bgrPhotoLength);
    }

    /**
     * Used by CREATOR and by copy(). It reads in exactly the sequence writeToParcel wrote.
     */
    protected IdCardMetadata(Parcel in) {
        type = in.readInt();
        name = in.readString();
        alias = in.readString();
        gender = in.readString();
        nation = in.readString();
        birth = in.readString();
        id = in.readString();
        address = in.readString();
        authority = in.readString();
        validityTime = in.readString();
        certificateNumber = in.readString();
        numberOfIssues = in.readInt();
        licenseType = in.readString();
        licenseVersion = in.readString();
        countryCode = in.readString();
        // createByteArray allocates a new array, and this is what makes copy() deep.
        fpData = in.createByteArray();
        fpLength = in.readInt();
        photoData = in.createByteArray();
        photoLength = in.readInt();
        bgrPhotoData = in.createByteArray();
        bgrPhotoLength = in.readInt();
    }
    // endregion
}
