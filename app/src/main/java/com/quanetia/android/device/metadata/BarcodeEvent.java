/*
 * Carries one scanned barcode string as a device event and flattens it into an Android Parcel. The
 * writer and the protected Parcel constructor must use the same field order: barcode, device type
 * ordinal, device index.
 */
package com.quanetia.android.device.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.GenericDeviceEvent;

public class BarcodeEvent extends GenericDeviceEvent implements Parcelable {

    /**
     * Barcode Data
     */
    private String barcode;

    public BarcodeEvent(BiometricDeviceType type) {
        // The given type is passed through unchanged, with 0 as the second argument.
        super(type, 0);
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    // region Parcelable

    public static final Creator<BarcodeEvent> CREATOR = new Creator<BarcodeEvent>() {
        @Override
        public BarcodeEvent createFromParcel(Parcel in) {
            return new BarcodeEvent(in);
        }

        @Override
        public BarcodeEvent[] newArray(int size) {
            return new BarcodeEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        // A null type is written as -1 so the reader can tell it apart from the first enum
        // constant, whose ordinal is 0.
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeInt(mDeviceIndex);
    }

    protected BarcodeEvent(Parcel in) {
        barcode = in.readString();
        int tmpMType = in.readInt();
        // Reading by ordinal ties the parcel to the order of the BiometricDeviceType constants, so
        // the sender and the receiver must share the same enum order.
        mType = tmpMType == -1 ? null : BiometricDeviceType.values()[tmpMType];
        mDeviceIndex = in.readInt();
    }

    // endregion
}
