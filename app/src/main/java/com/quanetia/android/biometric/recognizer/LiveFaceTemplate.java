/*
 * Holds one face template byte array with the pin it belongs to and its index. It flattens these
 * to a Parcel and back. A list of these is what the face engine interface takes for batch saving.
 */
package com.quanetia.android.biometric.recognizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A container class that contains relevant information about live face template.
 */
public class LiveFaceTemplate implements Parcelable {

    private byte[] template;

    private int index;

    private String pin;

    public LiveFaceTemplate() {
    }

    /**
     * Arguments come as pin, index, template. The array reference is stored as given, so later
     * changes to the caller's array show in this object.
     */
    public LiveFaceTemplate(String pin, int index, byte[] template) {
        this.template = template;
        this.pin = pin;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public byte[] getTemplate() {
        return template;
    }

    public void setTemplate(byte[] template) {
        this.template = template;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is template, index, pin; the Parcel constructor must read in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.template);
        dest.writeInt(this.index);
        dest.writeString(this.pin);
    }

    /**
     * createByteArray allocates a new array of the written length, and a template written as null
     * comes back null.
     */
    protected LiveFaceTemplate(Parcel in) {
        this.template = in.createByteArray();
        this.index = in.readInt();
        this.pin = in.readString();
    }

    public static final Creator<LiveFaceTemplate> CREATOR = new Creator<LiveFaceTemplate>() {
        @Override
        public LiveFaceTemplate createFromParcel(Parcel in) {
            return new LiveFaceTemplate(in);
        }

        @Override
        public LiveFaceTemplate[] newArray(int size) {
            return new LiveFaceTemplate[size];
        }
    };
}
