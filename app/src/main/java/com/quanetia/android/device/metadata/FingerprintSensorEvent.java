/*
 * Holds the result of one fingerprint capture or verification: the raw image and its dimensions,
 * the template taken from it, and a verification result and score. Events are built with the
 * no-argument or four-argument constructor, filled through setters and flattened to a Parcel.
 * writeToParcel and readFromParcel must keep the same field order, and the Parcel constructor
 * delegates to readFromParcel.
 */
package com.quanetia.android.device.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.GenericDeviceEvent;

public class FingerprintSensorEvent extends GenericDeviceEvent implements Parcelable {

    public static int VERIFY_RESULT_FAILURE = 0;
    public static int VERIFY_RESULT_SUCCESS = 1;

    private byte[] fingerImageBuf;
    private int fingerImageWidth;
    private int fingerImageHeight;
    private byte[] acquiredFingerprintTemplate;

    /**
     * Verification Result
     */
    private int verifyResult;
    /**
     * Verification Score
     */
    private int score = 0;

    public FingerprintSensorEvent() {
        super(BiometricDeviceType.FP, 0);
    }

    protected FingerprintSensorEvent(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Stores the given arrays by reference, without copying them; verifyResult and score keep
     * their default of 0.
     */
    public FingerprintSensorEvent(byte[] fingerImageBuf, int fingerImageWidth, int fingerImageHeight, byte[] acquiredFingerprintTemplate) {
        super(BiometricDeviceType.FP, 0);
        this.fingerImageBuf = fingerImageBuf;
        this.fingerImageWidth = fingerImageWidth;
        this.fingerImageHeight = fingerImageHeight;
        this.acquiredFingerprintTemplate = acquiredFingerprintTemplate;
    }

    //region Accessor

    public int getFingerImageWidth() {
        return fingerImageWidth;
    }

    public void setFingerImageWidth(int fingerImageWidth) {
        this.fingerImageWidth = fingerImageWidth;
    }

    public int getFingerImageHeight() {
        return fingerImageHeight;
    }

    public void setFingerImageHeight(int fingerImageHeight) {
        this.fingerImageHeight = fingerImageHeight;
    }

    public byte[] getFingerImageBuf() {
        return fingerImageBuf;
    }

    public void setFingerImageBuf(byte[] fingerImageBuf) {
        this.fingerImageBuf = fingerImageBuf;
    }

    /**
     * verifyResult stays 0 unless it is set, which matches the initial value of
     * VERIFY_RESULT_FAILURE, so an event that was never marked reads as a failure.
     */
    public int getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public byte[] getAcquiredFingerprintTemplate() {
        return acquiredFingerprintTemplate;
    }

    public void setAcquiredFingerprintTemplate(byte[] acquiredFingerprintTemplate) {
        this.acquiredFingerprintTemplate = acquiredFingerprintTemplate;
    }
    //endregion

    //region Parcelable
    public static final Creator<FingerprintSensorEvent> CREATOR = new Creator<FingerprintSensorEvent>() {
        @Override
        public FingerprintSensorEvent createFromParcel(Parcel in) {
            return new FingerprintSensorEvent(in);
        }

        @Override
        public FingerprintSensorEvent[] newArray(int size) {
            return new FingerprintSensorEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(fingerImageWidth);
        dest.writeInt(fingerImageHeight);
        // writeByteArray records the length before the bytes and writes -1 for a null array, so a
        // missing image or template comes back as null after the round trip.
        dest.writeByteArray(fingerImageBuf);

        dest.writeInt(verifyResult);
        dest.writeInt(score);

        dest.writeByteArray(acquiredFingerprintTemplate);

        // -1 stands for a null type, because ordinals start at 0.
        dest.writeInt(mType == null ? -1: mType.ordinal());
        dest.writeInt(mDeviceIndex);
    }

    public void readFromParcel(Parcel in) {
        fingerImageWidth = in.readInt();
        fingerImageHeight = in.readInt();
        // createByteArray allocates a new array from the stored length, and it must come right
        // after the two dimension ints to match the write order.
        fingerImageBuf = in.createByteArray();

        verifyResult = in.readInt();
        score = in.readInt();

        acquiredFingerprintTemplate = in.createByteArray();

        int tmpMType = in.readInt();
        // Mapping the ordinal back through values() requires the sender and the receiver to share
        // the same BiometricDeviceType order.
        mType = tmpMType == -1 ? null : BiometricDeviceType.values()[tmpMType];
        mDeviceIndex = in.readInt();
    }
    //endregion
}
