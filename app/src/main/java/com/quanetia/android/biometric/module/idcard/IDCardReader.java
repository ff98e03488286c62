/*
 * Turns frames read from the transport into parsed card records. open initializes the transport,
 * derives the SAM id from its serial number and sets the opened flag that every card call checks
 * first. A single pending payload sits in mFrame: findCard reads and keeps it, readCardEx consumes
 * it or reads a fresh one and parses the text block into an IDCardInfo or IDPRPCardInfo kept as
 * the last result, and MF_GET_SNR takes it only when it is a four-byte M1 serial, otherwise
 * leaving it for a card read. close drops the pending payload and the flag before releasing the
 * transport.
 */
package com.quanetia.android.biometric.module.idcard;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;
import com.quanetia.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in for the vendor's ID card reader library (which can't be had here): the reader (SAM
 * module) over a USB or serial transport, with a frame format of its own.
 * <p>
 * A card on the reader arrives from the transport as one frame: the preamble AA AA AA 96 69, a
 * two-byte big-endian payload length, then the payload: text length, photo length and fingerprint
 * length (two bytes big-endian each), the 256-byte UCS-2 text block, the WLT photo and the
 * fingerprint data. The card kind is the text block's character at offset 248: 'I' foreigner's
 * permanent residence card (kind 2), 'J' Hong Kong/Macau/Taiwan residence card (kind 3), anything
 * else a resident identity card (kind 1). An M1 card arrives as the preamble, length 4 and its
 * four-byte serial number.
 */
public class IDCardReader extends BiometricDevice {
    /**
     * Every frame must start with these five bytes; readFrame rejects any other start as a bad
     * frame.
     */
    private static final byte[] PREAMBLE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69};
    /**
     * Text fields are two-byte little-endian characters, so a field of n bytes decodes to n/2
     * characters.
     */
    private static final Charset UCS2 = Charset.forName("UTF-16LE");
    /**
     * Indexed by the card's numeric nation code minus one: code 1 maps to the first entry.
     * nation() passes codes outside 1 through the table length through unchanged.
     */
    private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水",
            "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
            "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    /**
     * Set only after the transport opened and its serial number was read; cleared by close and
     * destroy.
     */
    private boolean mOpened = false;
    private boolean mLibusb = false;
    /**
     * Payload of one frame read but not yet consumed, shared by findCard, selectCard, readCardEx
     * and MF_GET_SNR; null when none is pending.
     */
    private byte[] mFrame;
    private boolean mSelected = false;
    /**
     * These two hold the last parsed card of each shape. Reading one shape leaves the other as it
     * was, and close clears neither, so both can be null before the first read.
     */
    private IDCardInfo mLastIDCardInfo;
    private IDPRPCardInfo mLastPRPIDCardInfo;
    /**
     * Computed once in open and returned unchanged until the next open.
     */
    private String mSamId;

    /**
     * Package-private, so code outside this package creates readers through IDCardReaderFactory.
     */
    IDCardReader(Context context, TransportType transport, Map<String, Object> config) {
        super(context, transport, config);
    }

    public void setLibusbFlag(boolean flag) {
        mLibusb = flag;
    }

    /**
     * The index argument is not passed on; the transport is always opened at index 0. Any
     * transport failure is rethrown with the transport's code as the internal code, and the reader
     * stays unopened.
     */
    public void open(int index) throws IDCardReaderException {
        try {
            transportDevice.init();
            transportDevice.open(0);
            mSamId = makeSamId(transportDevice.getSerialNumber(0));
            mOpened = true;
        } catch (BiometricTransportException e) {
            LogHelper.e("Open id reader failed: " + e.getMessage());
            throw new IDCardReaderException("Open id reader failed", -30001, e.getErrorCode());
        }
    }

    /**
     * The flag and pending frame are cleared before the transport calls, so the reader counts as
     * closed even when closing the transport throws.
     */
    public void close(int index) throws IDCardReaderException {
        mOpened = false;
        mFrame = null;
        try {
            transportDevice.close(0);
            transportDevice.free(0);
        } catch (BiometricTransportException e) {
            throw new IDCardReaderException("Close id reader failed", -30002, e.getErrorCode());
        }
    }

    /**
     * Releases the transport without closing it first; reached through
     * IDCardReaderFactory.destroy.
     */
    void destroy() {
        mOpened = false;
        transportDevice.destroy();
    }

    private void checkOpened() throws IDCardReaderException {
        if (!mOpened) {
            throw new IDCardReaderException("Id reader not opened", -30003);
        }
    }

    /**
     * The SAM id "05.01.yyyymmdd.serial.serial" made from a CRC of the module's serial number.
     */
    private static String makeSamId(String serial) {
        CRC32 crc = new CRC32();
        // String.valueOf turns a null serial into the text "null", so a CRC is still computed.
        crc.update(String.valueOf(serial).getBytes());
        long v = crc.getValue();
        // The remainders keep the month part in 01..12 and the day part in 01..28: for v = 30, v %
        // 12 = 6 and v % 28 = 2, adding 602 to the base. The last two parts are the CRC's high and
        // low 16 bits as decimals.
        long day = 20100101 + (v % 12) * 100 + (v % 28);
        return String.format("05.01.%d.%d.%d", day, (v >> 16) & 0xFFFF, v & 0xFFFF);
    }

    public String getSAMID(int index) throws IDCardReaderException {
        checkOpened();
        return mSamId;
    }

    /**
     * Unlike getSAMID, returns null rather than throwing when the reader is not open.
     */
    public String getCheckSamidStr() {
        return mOpened ? mSamId : null;
    }

    public boolean getStatus(int index) throws IDCardReaderException {
        checkOpened();
        // Requires the opened flag, then reports the transport's own open state.
        return transportDevice.isOpened();
    }

    /**
     * Returns the payload of the next frame, or null when the seven header bytes do not all
     * arrive; a partial header is discarded.
     */
    private byte[] readFrame() throws IDCardReaderException {
        try {
            byte[] head = new byte[PREAMBLE.length + 2];
            if (!readFully(head)) {
                return null;
            }
            for (int i = 0; i < PREAMBLE.length; i++) {
                if (head[i] != PREAMBLE[i]) {
                    throw new IDCardReaderException("Bad frame from id reader", -30004);
                }
            }
            // Payload length is the two header bytes big-endian: 0x01, 0x04 gives 260.
            int len = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
            byte[] payload = new byte[len];
            // Once a header is accepted the payload must arrive in full; otherwise the header is
            // lost and an error is thrown.
            if (!readFully(payload)) {
                throw new IDCardReaderException("Short frame from id reader", -30004);
            }
            return payload;
        } catch (BiometricTransportException e) {
            throw new IDCardReaderException("Id reader transport failed", -30005, e.getErrorCode());
        }
    }

    /**
     * Loops over reads of the bytes still missing, each with timeout 100, until the buffer is full
     * or a read returns nothing; true only when every byte arrived.
     */
    private boolean readFully(byte[] buf) throws BiometricTransportException {
        int total = 0;
        while (total < buf.length) {
            byte[] chunk = new byte[buf.length - total];
            int n = transportDevice.read(chunk, chunk.length, 100);
            if (n <= 0) {
                break;
            }
            // A read may return fewer bytes than asked, so each chunk is appended at the running
            // offset.
            System.arraycopy(chunk, 0, buf, total, n);
            total += n;
        }
        return total == buf.length;
    }

    /**
     * Keeps a pending frame, reading one only when none waits, so the later readCardEx parses the
     * same frame.
     */
    public void findCard(int index) throws IDCardReaderException {
        checkOpened();
        if (mFrame == null) {
            mFrame = readFrame();
        }
        mSelected = false;
        // A payload of four bytes or fewer holds no card text. A four-byte one is kept for
        // MF_GET_SNR and shorter ones are dropped; both cases report no card.
        if (mFrame == null || mFrame.length <= 4) {
            mFrame = mFrame != null && mFrame.length == 4 ? mFrame : null;
            throw new IDCardReaderException("No card", -30010);
        }
    }

    public void selectCard(int index) throws IDCardReaderException {
        // Succeeds whenever a frame is pending, including a four-byte M1 frame kept by findCard.
        checkOpened();
        if (mFrame == null) {
            throw new IDCardReaderException("Select card failed", -30011);
        }
        mSelected = true;
    }

    /**
     * Reads the card found (or the next one) and returns its kind: 1, 2 or 3.
     */
    public int readCardEx(int index, int mode) throws IDCardReaderException {
        checkOpened();
        // The pending frame is consumed whether parsing succeeds or not, so each frame is parsed
        // at most once; a pending four-byte M1 frame fails the length check below and is lost.
        byte[] frame = mFrame != null ? mFrame : readFrame();
        mFrame = null;
        mSelected = false;
        if (frame == null || frame.length < 6) {
            throw new IDCardReaderException("Read card failed", -30012);
        }
        // Three big-endian lengths, then the three blocks in that order starting at offset 6.
        int textLen = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
        int photoLen = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        int fpLen = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        // At least 256 text bytes keep every fixed field offset below in range. Example: lengths
        // 256, 1024 and 0 need a payload of at least 6 + 256 + 1024 = 1286 bytes; extra trailing
        // bytes are ignored.
        if (textLen < 256 || frame.length < 6 + textLen + photoLen + fpLen) {
            throw new IDCardReaderException("Read card failed", -30012);
        }
        byte[] text = new byte[textLen];
        System.arraycopy(frame, 6, text, 0, textLen);
        byte[] photo = new byte[photoLen];
        System.arraycopy(frame, 6 + textLen, photo, 0, photoLen);
        byte[] fp = new byte[fpLen];
        System.arraycopy(frame, 6 + textLen + photoLen, fp, 0, fpLen);

        // The two bytes at 248 decode to the one character that selects the card kind; trimming
        // makes blank padding compare as empty, which falls to kind 1.
        String kind = field(text, 248, 2);
        if ("I".equals(kind)) {
            IDPRPCardInfo info = new IDPRPCardInfo();
            // Kind 2 layout: English name 120 bytes, then sex, id, country code, Chinese name,
            // validity, birth, version and department code, all ending before the kind character
            // at 248.
            info.setEnName(field(text, 0, 120));
            info.setSex(sex(field(text, 120, 2)));
            info.setId(field(text, 122, 30));
            info.setCountryCode(field(text, 152, 6));
            // No lookup from code to country name is done; both fields hold the code.
            info.setCountry(info.getCountryCode());
            info.setCnName(field(text, 158, 30));
            info.setValidityTime(validity(field(text, 188, 16), field(text, 204, 16)));
            info.setBirth(date(field(text, 220, 16)));
            info.setLicVer(field(text, 236, 4));
            info.setDeptCode(field(text, 240, 8));
            info.setLicType(kind);
            // An empty photo block gives a null photo, while the fingerprint array is set even
            // when empty.
            info.setPhoto(photoLen > 0 ? photo : null);
            info.setPhotolength(photoLen);
            info.setFpdata(fp);
            info.setFplength(fpLen);
            mLastPRPIDCardInfo = info;
            return 2;
        }
        IDCardInfo info = new IDCardInfo();
        // Kinds 1 and 3 share this layout up to offset 220; the nation field at 32 is looked up
        // only for kind 1.
        info.setName(field(text, 0, 30));
        info.setSex(sex(field(text, 30, 2)));
        info.setBirth(date(field(text, 36, 16)));
        info.setAddress(field(text, 52, 70));
        info.setId(field(text, 122, 36));
        info.setDepart(field(text, 158, 30));
        info.setValidityTime(validity(field(text, 188, 16), field(text, 204, 16)));
        info.setPhoto(photoLen > 0 ? photo : null);
        info.setPhotolength(photoLen);
        info.setFpdata(fp);
        info.setFplength(fpLen);
        if ("J".equals(kind)) {
            // Kind 3 cards have no nation; their bytes from 220 hold the pass number and a
            // four-byte count.
            info.setNation("");
            info.setPassNum(field(text, 220, 18));
            try {
                // A non-numeric count, including blank padding, is recorded as 0.
                info.setVisaTimes(Integer.parseInt(field(text, 238, 4)));
            } catch (NumberFormatException e) {
                info.setVisaTimes(0);
            }
            mLastIDCardInfo = info;
            return 3;
        }
        info.setNation(nation(field(text, 32, 4)));
        mLastIDCardInfo = info;
        return 1;
    }

    public IDCardInfo getLastIDCardInfo() throws IDCardReaderException {
        return mLastIDCardInfo;
    }

    public IDPRPCardInfo getLastPRPIDCardInfo() throws IDCardReaderException {
        return mLastPRPIDCardInfo;
    }

    /**
     * Reads the serial number of an M1 card (request mode and halt flag are taken as given) into
     * snr; false when no M1 card is on the reader.
     */
    public boolean MF_GET_SNR(int index, byte mode, byte halt, byte[] snr) throws IDCardReaderException {
        checkOpened();
        // A frame that is not a four-byte serial, including one read fresh here, is put back as
        // pending so a following card read still sees it; with no frame, the pending slot ends
        // null.
        byte[] frame = mFrame != null ? mFrame : readFrame();
        if (frame == null || frame.length != 4) {
            mFrame = frame;
            return false;
        }
        mFrame = null;
        // Copies at most four bytes, fewer when the caller's buffer is shorter.
        System.arraycopy(frame, 0, snr, 0, Math.min(4, snr.length));
        return true;
    }

    /**
     * Decodes length bytes from offset and strips characters up to and including space at both
     * ends, so space or zero padding does not remain.
     */
    private static String field(byte[] text, int offset, int length) {
        return new String(text, offset, length, UCS2).trim();
    }

    /**
     * Maps codes 1 and 2 to the male and female characters; any other code is returned as read.
     */
    private static String sex(String code) {
        if ("1".equals(code)) {
            return "男";
        }
        if ("2".equals(code)) {
            return "女";
        }
        return code;
    }

    private static String nation(String code) {
        try {
            // A code such as "01" parses to 1 and maps to the first entry.
            int n = Integer.parseInt(code);
            if (n >= 1 && n <= NATIONS.length) {
                return NATIONS[n - 1];
            }
        } catch (NumberFormatException e) {
            // fall through
        }
        return code;
    }

    /**
     * yyyymmdd -> yyyy-mm-dd
     */
    private static String date(String s) {
        if (s.length() != 8) {
            return s;
        }
        return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
    }

    /**
     * Each eight-character value becomes yyyy.mm.dd and the two are joined with '-'; a value of
     * another length, such as an empty field, is kept as is.
     */
    private static String validity(String start, String end) {
        return dotted(start) + "-" + dotted(end);
    }

    private static String dotted(String s) {
        if (s.length() != 8) {
            return s;
        }
        return s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8);
    }
}
