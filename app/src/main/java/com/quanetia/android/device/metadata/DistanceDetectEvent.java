/*
 * Reports the distance detection state as a status of UNDETECTED or DETECTED, under the PERIPHERAL
 * device type. writeToParcel and readFromParcel must keep the order status, type ordinal, device
 * index. The Parcel constructor delegates to readFromParcel, which can also refill an existing
 * instance.
 */
package com.quanetia.android.device.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.GenericDeviceEvent;

public class DistanceDetectEvent extends GenericDeviceEvent implements Parcelable {

    public static final int UNDETECTED = 0x00;
    public static final int DETECTED = 0x01;

    /**
     * A new event reads as UNDETECTED until setStatus is called, and setStatus accepts any int,
     * not only the two constants.
     */
    private int status = UNDETECTED;

    public DistanceDetectEvent() {
        super(BiometricDeviceType.PERIPHERAL, 0);
    }

    protected DistanceDetectEvent(Parcel in) {
        readFromParcel(in);
    }

    //region Accessor
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    //endregion

    //region Parcelable
    public static final Creator<DistanceDetectEvent> CREATOR = new Creator<DistanceDetectEvent>() {
        @Override
        public DistanceDetectEvent createFromParcel(Parcel in) {
            return new DistanceDetectEvent(in);
        }

        @Override
        public DistanceDetectEvent[] newArray(int size) {
            return new DistanceDetectEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);

        // -1 stands for a null type, because ordinals start at 0.
        dest.writeInt(mType == null ? -1: mType.ordinal());
        dest.writeInt(mDeviceIndex);
    }

    public void readFromParcel(Parcel in) {
        status = in.readInt();

        int tmpMType = in.readInt();
        // A type ordinal is turned back into a constant through values(), so both sides need the
        // same enum order.
        mType = tmpMType == -1 ? null : BiometricDeviceType.values()[tmpMType];
        mDeviceIndex = in.readInt();
    }
    //endregion

}
