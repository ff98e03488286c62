package com.quanetia.android.socket;

/**
 * A request to the property socket server: a command and a property key. On the wire, as the
 * reply, a 4-byte little-endian length of what follows, then the command as a 4-byte
 * little-endian integer, then the key bytes.
 */
public class QuanetiaPropertyMessage {
    private int cmd;
    private byte[] propertyKey = new byte[0];

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setPropertyKey(byte[] propertyKey) {
        this.propertyKey = propertyKey == null ? new byte[0] : propertyKey;
    }

    /**
     * The bytes sent to the server.
     */
    public byte[] getQuanetiaMessage() {
        int bodyLength = 4 + propertyKey.length;
        byte[] message = new byte[4 + bodyLength];
        putIntLE(message, 0, bodyLength);
        putIntLE(message, 4, cmd);
        System.arraycopy(propertyKey, 0, message, 8, propertyKey.length);
        return message;
    }

    private static void putIntLE(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value & 0xFF);
        buffer[offset + 1] = (byte) ((value >> 8) & 0xFF);
        buffer[offset + 2] = (byte) ((value >> 16) & 0xFF);
        buffer[offset + 3] = (byte) ((value >> 24) & 0xFF);
    }
}
