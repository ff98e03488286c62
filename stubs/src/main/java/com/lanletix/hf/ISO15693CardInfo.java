package com.lanletix.hf;

/**
 * Stand-in for the HF reader SDK's inventory entry of an ISO 15693 tag (the SDK can't be had
 * here): its flags and 8-byte UID.
 */
public class ISO15693CardInfo {
    private final int flags;
    private final byte[] uid;

    public ISO15693CardInfo(int flags, byte[] uid) {
        this.flags = flags;
        this.uid = uid;
    }

    public int getFlags() {
        return flags;
    }

    public byte[] getUid() {
        return uid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ISO15693CardInfo{flags=").append(flags).append(", uid=");
        for (byte b : uid) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.append('}').toString();
    }
}
