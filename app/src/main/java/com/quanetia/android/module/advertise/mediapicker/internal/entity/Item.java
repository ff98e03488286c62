/*
 * One picture or video with its id, URI, MIME type, size and duration. Its type tests defer to
 * MimeType's string checks. equals compares all five fields, and hashCode uses only id and uri,
 * which equal items always share, so the two agree. Items go into hash sets in
 * SelectedItemCollection, so these two methods decide what counts as already selected. Parcel
 * writing and reading use one fixed field order.
 */
package com.quanetia.android.module.advertise.mediapicker.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetia.android.module.advertise.mediapicker.MimeType;

/**
 * One picture or video: where it is, its type, size in bytes and, for videos, duration in
 * milliseconds.
 */
public class Item implements Parcelable {
    /**
     * The fields are public and final and are set only in the constructors, so an Item never
     * changes once built.
     */
    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public final long duration;

    private Item(long id, Uri uri, String mimeType, long size, long duration) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    public static Item valueOf(long id, Uri uri, String mimeType, long size, long duration) {
        return new Item(id, uri, mimeType, size, duration);
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Item)) {
            return false;
        }
        Item other = (Item) obj;
        return id == other.id
                && (uri == null ? other.uri == null : uri.equals(other.uri))
                && (mimeType == null ? other.mimeType == null : mimeType.equals(other.mimeType))
                && size == other.size && duration == other.duration;
    }

    @Override
    public int hashCode() {
        // Only id and uri feed the hash. Items that are equal share both, so equal items always
        // hash alike.
        int result = Long.valueOf(id).hashCode();
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here differs from the constructor's argument order and is matched
        // exactly by Item(Parcel).
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    private Item(Parcel source) {
        id = source.readLong();
        mimeType = source.readString();
        // Uri's class loader is passed so the Uri can be rebuilt when read back.
        uri = source.readParcelable(Uri.class.getClassLoader());
        size = source.readLong();
        duration = source.readLong();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
