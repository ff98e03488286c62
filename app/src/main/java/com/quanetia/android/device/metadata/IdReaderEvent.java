/*
 * Describes one ID card reader outcome: an event code from the EVENT_ constants, the SAM ID and
 * optional card metadata. writeToParcel and readFromParcel share the order code, SAM ID, metadata,
 * device type ordinal, device index. The Parcel constructor delegates to readFromParcel.
 */
package com.quanetia.android.device.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.GenericDeviceEvent;

public class IdReaderEvent extends GenericDeviceEvent implements Parcelable {

    public static final int EVENT_READ_IDCARD_SUCCESS = 0x00;
    public static final int EVENT_READ_IDCARD_FAILED = 0x01;
    public static final int EVENT_IDCARD_NOT_FOUND = 0x02;
    public static final int EVENT_IDCARD_NOT_SELECTED = 0x03;
    public static final int EVENT_IDCARD_REMOVED = 0x04;

    /**
     * ID Card Metadata
     */
    private IdCardMetadata metadata;

    /**
     * SAM ID
     */
    private String samId;

    /**
     * Event type, one of the EVENT_* constants
     */
    private int type;

    public IdReaderEvent() {
        super(BiometricDeviceType.ID_READER, 0);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSamId() {
        return samId;
    }

    public void setSamId(String samId) {
        this.samId = samId;
    }

    public IdCardMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(IdCardMetadata metadata) {
        this.metadata = metadata;
    }

    // region Parcelable
    public static final Creator<IdReaderEvent> CREATOR = new Creator<IdReaderEvent>() {
        @Override
        public IdReaderEvent createFromParcel(Parcel in) {
            return new IdReaderEvent(in);
        }

        @Override
        public IdReaderEvent[] newArray(int size) {
            return new IdReaderEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This type is the event code and is separate from the inherited mType written below. An
        // event that was never given a code writes 0, the value of EVENT_READ_IDCARD_SUCCESS.
        dest.writeInt(type);
        dest.writeString(samId);
        // writeParcelable stores the metadata's class name before its contents, and a null
        // metadata is written as a null marker that readParcelable returns as null.
        dest.writeParcelable(metadata, flags);

        dest.writeInt(mType == null ? -1: mType.ordinal());
        dest.writeInt(mDeviceIndex);
    }

    public void readFromParcel(Parcel in) {
        type = in.readInt();
        samId = in.readString();
        // The IdCardMetadata class loader is passed so the class named in the parcel can be found
        // while unparcelling; this read must stay between the SAM ID and the type ordinal.
        metadata = in.readParcelable(IdCardMetadata.class.getClassLoader());

        int tmpMType = in.readInt();
        // -1 is mapped back to null, and any other value indexes BiometricDeviceType by ordinal.
        mType = tmpMType == -1 ? null : BiometricDeviceType.values()[tmpMType];
        mDeviceIndex = in.readInt();
    }

    protected IdReaderEvent(Parcel in) {
        readFromParcel(in);
    }
    //endregion
}
