package com.lanletix.hf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the HF card reader SDK (a device that can't be had here). The reader module is
 * reached on serial port /dev/ttyS&lt;port&gt; (see HfPort); with no port there is no card. ISO
 * 15693 blocks written are kept per tag UID.
 */
public class HFReader {
    public static final int POWER_PSAM = 1;

    private final HfPort mPort;
    private final Map<String, byte[]> mBlocks = new HashMap<String, byte[]>();
    private byte[] mSelectedUid;

    public HFReader(int port, int baudrate, int power) {
        mPort = new HfPort(port);
    }

    /**
     * Copies the ID card's serial into buffer; returns its length, 0 when none.
     */
    public int getidCard(byte[] buffer) {
        byte[] data = mPort.exchange(HfPort.CMD_ID_CARD);
        if (data == null) {
            return 0;
        }
        int n = Math.min(data.length, buffer.length);
        System.arraycopy(data, 0, buffer, 0, n);
        return n;
    }

    /**
     * The UID of an ISO 14443A card, or null.
     */
    public byte[] search14443Acard() {
        return mPort.exchange(HfPort.CMD_14443A);
    }

    /**
     * The ISO 15693 tags answering: the reply holds a flags byte and an 8-byte UID per tag.
     */
    public List<ISO15693CardInfo> search15693Card() {
        List<ISO15693CardInfo> list = new ArrayList<ISO15693CardInfo>();
        byte[] data = mPort.exchange(HfPort.CMD_15693);
        if (data == null) {
            return list;
        }
        for (int i = 0; i + 9 <= data.length; i += 9) {
            list.add(new ISO15693CardInfo(data[i] & 0xFF, Arrays.copyOfRange(data, i + 1, i + 9)));
        }
        return list;
    }

    public ISO15693PICC get15693PICC(byte[] uid, int flags) {
        if (uid == null) {
            return null;
        }
        for (ISO15693CardInfo info : search15693Card()) {
            if (Arrays.equals(info.getUid(), uid)) {
                mSelectedUid = uid;
                return new ISO15693PICC(uid, flags);
            }
        }
        return null;
    }

    private static String key(byte[] uid, int block) {
        return Arrays.toString(uid) + "#" + block;
    }

    /**
     * The block's 4 bytes, zero until written; null when the tag is not selected.
     */
    public byte[] read15693Block(byte[] uid, int flag, int block) {
        if (uid == null || !Arrays.equals(uid, mSelectedUid)) {
            return null;
        }
        byte[] data = mBlocks.get(key(uid, block));
        return data != null ? data.clone() : new byte[4];
    }

    /**
     * Writes len bytes from data into consecutive 4-byte blocks from block of the selected tag; the
     * reply bytes are left in resp. Returns true on success.
     */
    public boolean write2K15693Block(int block, byte[] data, int len, byte[] resp) {
        if (mSelectedUid == null || data == null || len > data.length) {
            return false;
        }
        for (int i = 0; i < len; i += 4) {
            mBlocks.put(key(mSelectedUid, block + i / 4), Arrays.copyOfRange(data, i, i + 4));
        }
        return true;
    }

    public void close(int port) {
        mPort.close();
    }
}
