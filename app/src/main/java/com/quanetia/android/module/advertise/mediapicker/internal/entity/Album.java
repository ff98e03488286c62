/*
 * Holds one album's id and display name, and writes them to a Parcel in a fixed order. CREATOR
 * reads them back in that same order.
 */
package com.quanetia.android.module.advertise.mediapicker.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of media: its id (the folder path) and the name shown for it.
 */
public class Album implements Parcelable {
    private final String mId;
    private final String mDisplayName;

    public Album(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the name, and createFromParcel relies on this order.
        dest.writeString(mId);
        dest.writeString(mDisplayName);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first string read becomes the id and
            // the second the name, as writeToParcel wrote them.
            return new Album(source.readString(), source.readString());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
