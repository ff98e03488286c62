/*
 * Carries a face identification match, a string id with a float score, and flattens it to a Parcel
 * and back so it can pass between components.
 */
package com.quanetia.android.biometric.recognizer;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class LiveFaceIdentifyResult implements Parcelable {
    private String id;

    private float score;

    public LiveFaceIdentifyResult() {
    }

    public LiveFaceIdentifyResult(String id, float score) {
        this.id = id;
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id then score; the Parcel constructor reads the same order, so adding a field means
     * changing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeFloat(this.score);
    }

    /**
     * Rebuilt only through CREATOR; a null id written with writeString reads back as null.
     */
    protected LiveFaceIdentifyResult(Parcel in) {
        this.id = in.readString();
        this.score = in.readFloat();
    }

    public static final Creator<LiveFaceIdentifyResult> CREATOR = new Creator<LiveFaceIdentifyResult>() {
        @Override
        public LiveFaceIdentifyResult createFromParcel(Parcel in) {
            return new LiveFaceIdentifyResult(in);
        }

        @Override
        public LiveFaceIdentifyResult[] newArray(int size) {
            return new LiveFaceIdentifyResult[size];
        }
    };
}
