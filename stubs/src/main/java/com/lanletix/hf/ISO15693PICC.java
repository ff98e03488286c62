package com.lanletix.hf;

/**
 * Stand-in for the HF reader SDK's selected ISO 15693 tag (the SDK can't be had here).
 */
public class ISO15693PICC {
    private final byte[] uid;
    private final int flag;

    public ISO15693PICC(byte[] uid, int flag) {
        this.uid = uid;
        this.flag = flag;
    }

    public byte[] getUid() {
        return uid;
    }

    public int getFlag() {
        return flag;
    }
}
