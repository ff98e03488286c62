package com.quanetia.android.device.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetia.android.device.BiometricDeviceType;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings for opening one device: its type, its index among devices of that type, and string
 * properties. Only those fields and debuggable go into a Parcel. extraProperties is transient and
 * never written, so it is null after unparcelling.
 */
public class BiometricDeviceParams implements Parcelable {

    /**
     * Type of the device (ID Reader/Camera/FingerPrint/Card Reader) refer to {@link BiometricDeviceType}
     */
    private BiometricDeviceType deviceType = BiometricDeviceType.UNKNOWN;

    /**
     * Index of the device in a device list group by type
     */
    private int deviceIndex = 0;

    /**
     * Params for device initialization
     */
    private Map<String, String> properties;

    /**
     * Enabling trace for debug purposes, it will be false in normal situations
     */
    private boolean debuggable = false;

    /**
     * Temp params for device initialization
     */
    private transient Map<String, Object> extraProperties;

    public BiometricDeviceParams() {
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it show through
     * getProperties.
     */
    public BiometricDeviceParams(BiometricDeviceType deviceType, int deviceIndex, Map<String, String> properties) {
        this.deviceType = deviceType;
        this.deviceIndex = deviceIndex;
        this.properties = properties;
    }

    /**
     * Gets type of the device (ID Reader/Camera/FingerPrint/Card Reader) refer to {@link BiometricDeviceType}
     *
     * @return Returns device type
     */
    public BiometricDeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Sets type of the device (ID Reader/Camera/FingerPrint/Card Reader) refer to {@link BiometricDeviceType}
     *
     * @param deviceType set device type
     */
    public void setDeviceType(BiometricDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Gets index of the device in a device list group by type
     *
     * @return Returns device index
     */
    public int getDeviceIndex() {
        return deviceIndex;
    }

    /**
     * Sets index of the device in a device list group by type
     *
     * @param deviceIndex
     */
    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    /**
     * Gets params for device initialization
     *
     * @return Returns a map of string keys to string values
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Sets params for device initialization
     *
     * @param properties a map of string keys to string values
     */
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Gets temp params for device initialization
     *
     * @return Returns a map of string keys to object values
     */
    public Map<String, Object> getExtraProperties() {
        return extraProperties;
    }

    /**
     * Sets temp params for device initialization
     *
     * @param extraProperties a map of string keys to object values
     */
    public void setExtraProperties(Map<String, Object> extraProperties) {
        this.extraProperties = extraProperties;
    }

    /**
     * Whether enables trace for debug purposes, it will be false in normal situations
     *
     * @return true for enables trace, otherwise not
     */
    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Setting flag that enables trace for debug purposes
     *
     * @param debuggable
     */
    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    @Override
    public String toString() {
        return "BiometricDeviceParams{" +
                "deviceType=" + deviceType +
                ", deviceIndex=" + deviceIndex +
                ", properties=" + properties +
                ", debuggable=" + debuggable +
                ", extraProperties=" + extraProperties +
                '}';
    }

    // region Parcelable Implementation

    public static final Creator<BiometricDeviceParams> CREATOR = new Creator<BiometricDeviceParams>() {
        @Override
        public BiometricDeviceParams createFromParcel(Parcel in) {
            return new BiometricDeviceParams(in);
        }

        @Override
        public BiometricDeviceParams[] newArray(int size) {
            return new BiometricDeviceParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null properties, as the no-argument constructor leaves them, are written like an empty map:
     * a count of 0, which reads back as an empty map.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type goes as its ordinal, with -1 for null. The reader turns -1 back into null, not
        // UNKNOWN, so null and UNKNOWN stay distinct.
        dest.writeInt(deviceType == null ? -1 : deviceType.ordinal());
        dest.writeInt(deviceIndex);

        dest.writeInt(properties == null ? 0 : properties.size());
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        // debuggable travels as one byte, 1 or 0; on reading, any nonzero byte counts as true.
        dest.writeByte(debuggable ? (byte) 1 : 0);
    }

    protected BiometricDeviceParams(Parcel in) {
        int tmpDeviceType = in.readInt();
        // Ordinals index values(), so adding or reordering BiometricDeviceType constants changes
        // how parcelled types decode. An ordinal out of range throws.
        deviceType = tmpDeviceType == -1 ? null : BiometricDeviceType.values()[tmpDeviceType];
        deviceIndex = in.readInt();

        int mapSize = in.readInt();
        // Always rebuilt as a HashMap, so the written map's iteration order is not kept. Keys
        // cannot repeat because they came from a Map.
        properties = new HashMap<String, String>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            String key = in.readString();
            String value = in.readString();
            properties.put(key, value);
        }

        debuggable = in.readByte() != 0;
    }

    // endregion
}
