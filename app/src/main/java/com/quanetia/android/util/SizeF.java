package com.quanetia.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Immutable class for describing width and height dimensions in some arbitrary unit. Provides
 * useful width and height comparison functions.
 *
 */
public class SizeF implements Comparable<SizeF>, Parcelable {
    private final float mWidth;
    private final float mHeight;
    /**
     * Create a new immutable SizeF instance.
     *
     * @param width The width of the size, in some arbitrary unit
     * @param height The height of the size, in some arbitrary unit
     */
    public SizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Get the width of the size (in arbitrary units).
     * @return The width of the size, in arbitrary units.
     */
    public float getWidth() {
        return mWidth;
    }

    /**
     * Get the height of the size (in arbitrary units).
     * @return The height of the size, in arbitrary units.
     */
    public float getHeight() {
        return mHeight;
    }

    /**
     * Check if this size is equal to another size.
     * <p>
     * Two sizes are equal if and only if their widths and heights are
     * equal.
     * </p>
     *
     * @return {@code true} if the objects were equal, {@code false} otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof SizeF) {
            SizeF other = (SizeF) obj;
            // Uses float ==, so a size holding NaN equals another only when both are the same
            // instance.
            return mWidth == other.mWidth && mHeight == other.mHeight;
        }
        return false;
    }

    @Override
    public String toString() {
        // Example: width 2 and height 3 give "2.0x3.0".
        return mWidth + "x" + mHeight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mWidth, mHeight);
    }

    /**
     * {@inheritDoc}
     * <p>
     *   Compares by area (width * height); a {@code null} argument sorts after this size.
     * </p>
     */
    @Override
    public int compareTo(SizeF another) {
        if (another == null) {
            return -1;
        }
        // Orders by area only, so 2x3 and 3x2 both have area 6 and compare as 0, even though
        // equals() returns false.
        float thisArea = mWidth * mHeight;
        float otherArea = another.mWidth * another.mHeight;
        if (thisArea == otherArea) {
            return 0;
        }
        return (thisArea > otherArea) ? 1 : -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the reads in SizeF(Parcel): width first, then height.
        dest.writeFloat(mWidth);
        dest.writeFloat(mHeight);
    }

    /**
     * Used only by CREATOR to rebuild an instance from the two floats written by writeToParcel.
     */
    protected SizeF(Parcel in) {
        mWidth = in.readFloat();
        mHeight = in.readFloat();
    }

    public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
        @Override
        public SizeF createFromParcel(Parcel source) {
            return new SizeF(source);
        }

        @Override
        public SizeF[] newArray(int size) {
            return new SizeF[size];
        }
    };
}
