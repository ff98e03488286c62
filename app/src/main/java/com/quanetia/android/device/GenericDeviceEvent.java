/*
 * Base event carrying the source device's type and index; the no-argument constructor marks an
 * unattributed event with UNKNOWN and index -1, and protected fields let subclasses set them.
 */
package com.quanetia.android.device;

public class GenericDeviceEvent {
    protected int                mDeviceIndex;
    protected BiometricDeviceType mType;

    public GenericDeviceEvent() {
        super();
        mType = BiometricDeviceType.UNKNOWN;
        mDeviceIndex = -1;
    }

    public GenericDeviceEvent(BiometricDeviceType type, int deviceIndex) {
        super();
        mType = type;
        mDeviceIndex = deviceIndex;
    }

    public BiometricDeviceType getDeviceType() {
        return mType;
    }

    public int getDeviceIndex() {
        return mDeviceIndex;
    }
}
