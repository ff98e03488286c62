/*
 * Holds one camera frame as raw NV21 bytes together with its width, height and facing; unlike the
 * other events here it has no Parcel support.
 */
package com.quanetia.android.device.metadata;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.GenericDeviceEvent;

public class CameraEvent extends GenericDeviceEvent {

    private byte[] nv21ImageBuf;
    private int width;
    private int height;

    private int facing;

    public CameraEvent() {
        super(BiometricDeviceType.CAMERA, 0);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getNv21ImageBuf() {
        return nv21ImageBuf;
    }

    public void setNv21ImageBuf(byte[] nv21ImageBuf) {
        // Stores the array reference itself, so later writes into the caller's buffer show up in
        // this event; width and height are set separately, and nothing here checks them against
        // the buffer length.
        this.nv21ImageBuf = nv21ImageBuf;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }
}
