package com.quanetia.android.biometric.recognizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class {@link FingerprintTemplate} is used to store the fingerprint template, index, and other states.<br/>
 * Field index store the index of current fingerprint template<br/>
 * Field template store the fingerprint template in fact<br/>
 * Field deleted identify current fingerprint template is deleted in local<br/>
 * Field edited identify current fingerprint template is updated in local<br/>
 * Field created identify current fingerprint template is added in local<br/>
 * Field persisted identify current fingerprint template is persisted<br/>
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class FingerprintTemplate implements Parcelable {
    // Within created, edited and deleted, setting one flag to true clears the other two, so at
    // most one of them is true after any setter call. persisted is independent of all three.
    private int index;
    private byte[] template;

    private boolean persisted;

    private boolean deleted;

    private boolean edited;

    private boolean created;


    public FingerprintTemplate() {
    }

    // All four state flags start as false here, the same as with the no-arg constructor.
    public FingerprintTemplate(int index, byte[] template) {
        this.index = index;
        this.template = template;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // Returns the stored array itself, not a copy, so changes made by the caller reach this
    // template.
    public byte[] getTemplate() {
        return template;
    }

    public void setTemplate(byte[] template) {
        this.template = template;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Be careful: After call this method, you will lose the changes about
     * this template, by {@link #isEdited()} or {@link #isCreated()}
     *
     * @param deleted Current template in {@link FingerprintTemplate#template} has been deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        // Setting false only clears this flag, so all three change flags can end up false at once.
        if (this.deleted) {
            this.created = this.edited = false;
        }
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Be careful: After call this method, you will lose the changes about
     * this template, by {@link #isDeleted()} or {@link #isCreated()}
     *
     * @param edited Current template in {@link FingerprintTemplate#template} has been updated
     */
    public void setEdited(boolean edited) {
        this.edited = edited;
        if (this.edited) {
            this.deleted = this.created = false;
        }
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * Be careful: After call this method, you will lose the changes about
     * this template, by {@link #isEdited()} or {@link #isDeleted()}
     *
     * @param created Current template in {@link FingerprintTemplate#template} has been created
     */
    public void setCreated(boolean created) {
        this.created = created;
        if (this.created) {
            this.deleted = this.edited = false;
        }
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order is index, template, deleted, edited, created, persisted, which differs
        // from the field declaration order. The Parcel constructor must read in this exact order.
        dest.writeInt(this.index);
        // A null template round-trips as null through writeByteArray and createByteArray.
        dest.writeByteArray(template);
        // Each flag takes one byte. The reader treats any nonzero byte as true.
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.edited ? (byte) 1 : (byte) 0);
        dest.writeByte(this.created ? (byte) 1 : (byte) 0);
        dest.writeByte(this.persisted ? (byte) 1 : (byte) 0);
    }

    protected FingerprintTemplate(Parcel in) {
        this.index = in.readInt();
        template = in.createByteArray();
        this.deleted = in.readByte() != 0;
        this.edited = in.readByte() != 0;
        this.created = in.readByte() != 0;
        this.persisted = in.readByte() != 0;
    }

    public static final Creator<FingerprintTemplate> CREATOR = new Creator<FingerprintTemplate>() {
        @Override
        public FingerprintTemplate createFromParcel(Parcel source) {
            return new FingerprintTemplate(source);
        }

        @Override
        public FingerprintTemplate[] newArray(int size) {
            return new FingerprintTemplate[size];
        }
    };
}
