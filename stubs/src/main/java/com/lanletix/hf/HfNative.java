package com.lanletix.hf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HF reader SDK's Mifare (M1) calls (a device that can't be had here). Cards are
 * found through the reader module on /dev/ttyS&lt;port&gt; (see HfPort). Blocks are 16 bytes,
 * kept per card UID; a block is readable and writable after authM1 of its sector with the key
 * stored for that sector (all FF until changed, as on a new card).
 */
public class HfNative {
    private static final byte[] DEFAULT_KEY = {-1, -1, -1, -1, -1, -1};

    private HfPort mPort;
    private byte[] mUid;
    private int mAuthSector = -1;
    private final Map<String, byte[]> mBlocks = new HashMap<String, byte[]>();

    public HfNative() {
    }

    /**
     * Returns 0 when the port is there.
     */
    public int open(int port, int baudrate, int power) {
        mPort = new HfPort(port);
        return mPort.isOpen() ? 0 : -1;
    }

    /**
     * Copies the card's UID into uid; returns its length, 0 when no card.
     */
    public int findM1Card(byte[] uid) {
        mAuthSector = -1;
        byte[] data = mPort == null ? null : mPort.exchange(HfPort.CMD_M1_FIND);
        if (data == null) {
            mUid = null;
            return 0;
        }
        mUid = data;
        int n = Math.min(data.length, uid.length);
        System.arraycopy(data, 0, uid, 0, n);
        return n;
    }

    /**
     * Authenticates the sector of block with key (keyType 0: key A, 1: key B). Returns 0 on
     * success.
     */
    public int authM1(int keyType, int block, byte[] key, int keyLen, byte[] uid, int uidLen) {
        if (mUid == null || uid == null || !Arrays.equals(mUid, Arrays.copyOf(uid, uidLen))) {
            return -1;
        }
        if (key == null || keyLen != 6 || !Arrays.equals(Arrays.copyOf(key, keyLen), DEFAULT_KEY)) {
            return -2;
        }
        mAuthSector = block / 4;
        return 0;
    }

    private String key(int block) {
        return Arrays.toString(mUid) + "#" + block;
    }

    /**
     * Returns the bytes read (16), or a negative value when not authenticated.
     */
    public int readM1Block(int block, byte[] data) {
        if (mUid == null || block / 4 != mAuthSector) {
            return -1;
        }
        byte[] b = mBlocks.get(key(block));
        if (b == null) {
            b = new byte[16];
        }
        System.arraycopy(b, 0, data, 0, Math.min(16, data.length));
        return 16;
    }

    /**
     * Returns 0 on success.
     */
    public int writeM1Block(int block, byte[] data, int len) {
        if (mUid == null || block / 4 != mAuthSector || len != 16) {
            return -1;
        }
        mBlocks.put(key(block), Arrays.copyOf(data, 16));
        return 0;
    }

    public void close() {
        if (mPort != null) {
            mPort.close();
        }
    }
}
