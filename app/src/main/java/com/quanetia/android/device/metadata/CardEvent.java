/*
 * Carries one card read as a string, written to a Parcel in the order card, device type ordinal,
 * device index, and read back in that same order by the protected constructor.
 */
package com.quanetia.android.device.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.GenericDeviceEvent;

public class CardEvent extends GenericDeviceEvent implements Parcelable {

    /**
     * Card Data
     */
    private String card;

    public CardEvent(BiometricDeviceType type) {
        super(type, 0);
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    // region Parcelable

    public static final Parcelable.Creator<CardEvent> CREATOR = new Parcelable.Creator<CardEvent>() {
        @Override
        public CardEvent createFromParcel(Parcel source) {
            return new CardEvent(source);
        }

        @Override
        public CardEvent[] newArray(int size) {
            return new CardEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.card);
        // -1 marks a null type because ordinals start at 0; the reading constructor maps -1 back
        // to null.
        dest.writeInt(mType == null ? -1: mType.ordinal());
        dest.writeInt(mDeviceIndex);
    }

    protected CardEvent(Parcel in) {
        this.card = in.readString();
        int tmpMType = in.readInt();
        // Decoding by ordinal assumes the sender and the receiver share the same
        // BiometricDeviceType constant order; reordering the enum would silently decode a
        // different type.
        mType = tmpMType == -1 ? null : BiometricDeviceType.values()[tmpMType];
        mDeviceIndex = in.readInt();
    }
    // endregion
}
