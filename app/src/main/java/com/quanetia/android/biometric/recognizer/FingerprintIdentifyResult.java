/*
 * Carries one fingerprint identification match: a string id, the finger index that matched and an
 * integer score. It implements Parcelable so it can be passed through a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.quanetia.android.biometric.recognizer;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class FingerprintIdentifyResult implements Parcelable {
    private String id;

    private int score;

    private int fingerIndex;

    public FingerprintIdentifyResult() {
    }

    // Arguments arrive as id, finger index, score, which differs from the order used in the
    // parcel, so swapping the two ints at a call site still compiles.
    public FingerprintIdentifyResult(String id, int fingerIndex, int score) {
        this.id = id;
        this.score = score;
        this.fingerIndex = fingerIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getFingerIndex() {
        return fingerIndex;
    }

    public void setFingerIndex(int fingerIndex) {
        this.fingerIndex = fingerIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes id, then score, then fingerIndex; a parcel stores no field names, so reading in any
    // other order mixes the values up.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.score);
        dest.writeInt(this.fingerIndex);
    }

    // Reached only through CREATOR; reads the fields back in the order writeToParcel wrote them.
    protected FingerprintIdentifyResult(Parcel in) {
        this.id = in.readString();
        this.score = in.readInt();
        this.fingerIndex = in.readInt();
    }

    public static final Creator<FingerprintIdentifyResult> CREATOR = new Creator<FingerprintIdentifyResult>() {
        @Override
        public FingerprintIdentifyResult createFromParcel(Parcel in) {
            return new FingerprintIdentifyResult(in);
        }

        @Override
        public FingerprintIdentifyResult[] newArray(int size) {
            return new FingerprintIdentifyResult[size];
        }
    };

    @Override
    public String toString() {
        // Example: new FingerprintIdentifyResult("7", 3, 90) prints {id='7', score=90,
        // fingerIndex=3}, and a null id prints as id='null'.
        return "{id='" + id + '\'' +
                ", score=" + score +
                ", fingerIndex=" + fingerIndex +
                '}';
    }
}
