/*
 * Polls an ID card reader once per doRun cycle: while holding a one-permit semaphore it finds,
 * selects and reads a card through readIdCard and readCard, falls back to readMfCard when that
 * fails, then maps the Result code to an IdReaderEvent and dispatches it to listeners. readCard
 * copies one of three card record kinds into an IdCardMetadata, decoding any photo into a
 * vertically flipped BGR buffer and an encoded image. dispatchEvent can rewrite repeated not-found
 * events that follow a successful read into a single card-removed event. init must run before
 * doRun, since it creates the events and counter and reads the feature flags, and free clears them
 * again. The formatted SAM id is cached in a system property, so later lookups skip the device.
 */
package com.quanetia.android.device.idreader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.IDReader.WLTService;
import com.quanetia.android.biometric.module.idcard.IDCardReader;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;
import com.quanetia.android.biometric.module.idcard.meta.IDPRPCardInfo;
import com.quanetia.android.device.AbstractRunnableDevice;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply getType and getDeviceStatus and may override readMfCard; readIdCard returns
 * null until reader is assigned and mDeviceOpened is true.
 */
public abstract class IdReaderDevice extends AbstractRunnableDevice {
    private static final String TAG = IdReaderDevice.class.getSimpleName();
    public static final String LICENSE_TYPE_FOREIGNER_PERMANENT_RESIDENCE_CARD = "01";
    //串口
    public static final int IDREADER_DEVICE_TYPE_SERIAL = 0;
    //USB
    public static final int IDREADER_DEVICE_TYPE_USB = 1;
    //USB2
    public static final int IDREADER_DEVICE_TYPE_USB2 = 2;
    /**
     * Consecutive not-found events after a successful read needed before a removal is reported;
     * with 2, the first miss stays not-found and the second becomes EVENT_IDCARD_REMOVED.
     */
    private static final int MAX_CONTINUOUS_REMOVE_CARD_TIMES = 2;

    /**
     * Stays null until assigned outside this class; readIdCard and getSamId both return early
     * while it is null.
     */
    protected IDCardReader reader = null;
    protected int idPort = 0;
    /**
     * Single permit that keeps doRun's read sequence and getSamId from using the reader at the
     * same time; doRun releases it before it calls getSamId, which acquires it again.
     */
    protected Semaphore semaphore = new Semaphore(1);

    protected IdReaderEvent idReaderEvent;
    protected CardEvent cardEvent;

    /**
     * Created in init and nulled in free; while it is null, dispatchEvent skips removal tracking
     * entirely.
     */
    private AtomicInteger mRemoveCardCounter;
    /**
     * True after a successful read and false again once a removal has been reported, so a removal
     * is reported at most once per read.
     */
    private boolean hasRead = false;
    /**
     * The three flags below keep these defaults unless init finds a non-empty property for them.
     */
    private boolean removedEventSupported = false;
    private boolean circularReadingEnabled = true;
    protected boolean mfCardReadEnabled = true;
    /**
     * Checked again between reader steps, so clearing it mid-cycle stops readIdCard before its
     * next reader call and makes it return null.
     */
    protected AtomicBoolean mDeviceOpened = new AtomicBoolean(false);

    public IdReaderDevice() {
        super(true);
    }

    public abstract int getType();

    /**
     * The default gives null, so doRun's fallback dispatches no card event unless a subclass
     * overrides this.
     */
    protected String readMfCard() {
        return null;
    }

    public abstract boolean getDeviceStatus();

    /**
     * Swaps channel order into a temporary buffer, then copies rows in reverse so the image is
     * flipped vertically. Rows are taken as w*depth bytes with no padding, and verticalRgbBuffer
     * must hold at least w*depth*h bytes or arraycopy throws.
     */
    protected void verticalImage(byte[] rgbBuffer, byte[] verticalRgbBuffer, int w, int h, int depth) {
        final byte[] bgrBuffer = new byte[rgbBuffer.length];
        IdPhotoDecoder.rgb2bgr(rgbBuffer, bgrBuffer, w, h);

        for (int i = 0; i < h; i++) {
            // Example with w=2, depth=3, h=3: row 0 (offset 0) lands at offset 12 and row 2
            // (offset 12) lands at 0, while row 1 stays at 6.
            System.arraycopy(bgrBuffer, w * depth * i, verticalRgbBuffer, w * depth * (h - i - 1), w * depth);
        }
    }

    /**
     * Yields null for null input or when Bgr2Bitmap throws; the exception is printed and not
     * passed on.
     */
    protected Bitmap decodePhoto(byte[] data) {
        if (data == null) {
            return null;
        }
        Bitmap bmp = null;
        try {
            bmp = IDPhotoHelper.Bgr2Bitmap(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Turns a five-part id split on dashes, or else on dots, into a zero-padded 32-character
     * string; null or empty input is returned as is. Example "5-1-2-3-12345": the serial "12345"
     * is padded to "1234500000", the numbers give "05"+"01"+"2"+"0000000003", which makes 25
     * characters, and seven zeros follow. A part that is not a number, or a count other than five,
     * falls through to the last line.
     */
    protected String formatSamId(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        String[] parts = null;
        if (src.contains("-")) {
            parts = src.split("-");
        } else if (src.contains(".")) {
            parts = src.split("\\.");
        }

        if (parts != null && parts.length == 5) {
            try {
                // Because spaces become zeros, any space inside the serial part also turns into a
                // zero.
                String serial = String.format("%-10s", parts[4]).replace(' ', '0');
                String factory = String.format("%02d%02d%d%010d%s", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), serial);
                // %-32s only pads, so a result already longer than 32 characters is kept whole.
                return String.format("%-32s", factory).replace(' ', '0');
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fallback: drops every dot and dash and right-pads with zeros, so "A.B" becomes "AB"
        // followed by thirty zeros.
        return String.format("%-32s", src.replaceAll("\\.|-", "")).replace(' ', '0');
    }

    static final String SAM_ID = "samid";

    /**
     * A non-empty cached property is returned at once without touching the reader. With no cache,
     * a closed device or no reader returns the uncached value, null or empty. Otherwise the id is
     * read under the semaphore, formatted and cached. Callers must not hold the permit, because
     * this method acquires it.
     */
    public String getSamId() {
        String samId = System.getProperty(SAM_ID);
        if (!TextUtils.isEmpty(samId)) {
            return samId;
        }
        if (!mDeviceOpened.get()) {
            return samId;
        }
        if (reader == null) {
            return samId;
        }
        try {
            semaphore.acquire();
            // The inner try releases the permit only after acquire has succeeded, so an interrupt
            // during acquire releases nothing.
            try {
                samId = reader.getSAMID(idPort);
                if (samId != null) {
                    samId = formatSamId(samId);
                }
            } catch (Exception e) {
                // keep whatever SAM id was obtained so far
            } finally {
                semaphore.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (samId != null) {
            System.setProperty(SAM_ID, samId);
        }
        return samId;
    }

    public boolean isDeviceCrashed() {
        // Counted as crashed only while the device is active and its status check fails; an
        // inactive device never counts.
        return isActive() && !getDeviceStatus();
    }

    private boolean checkDeviceCrashed() {
        boolean crashed = isDeviceCrashed();
        // The result is stored on every call, so a later good status also overwrites an earlier
        // crashed value.
        setDeviceCrashed(crashed);
        return crashed ? true : false;
    }

    /**
     * Only IDCardReaderException is turned into false; any other exception propagates to the
     * caller.
     */
    private boolean findCard() {
        try {
            reader.findCard(idPort);
            return true;
        } catch (IDCardReaderException e) {
        }
        return false;
    }

    private boolean selectCard() {
        try {
            reader.selectCard(idPort);
            return true;
        } catch (IDCardReaderException e) {
        }
        return false;
    }

    /**
     * Reads once with readCardEx and lets the returned module number pick the record: 1 and 3 come
     * from getLastIDCardInfo and 2 from getLastPRPIDCardInfo. Any other number, a null record or
     * an exception gives false. On success the metadata type equals the module number.
     */
    private boolean readCard(IdCardMetadata metadata) {
        {
            try {
                int module = reader.readCardEx(idPort, 1);
                if (module == 1) {
                    IDCardInfo idCardInfo = reader.getLastIDCardInfo();
                    if (idCardInfo == null) {
                        return false;
                    }
                    metadata.setName(idCardInfo.getName());
                    metadata.setAddress(idCardInfo.getAddress());
                    metadata.setAuthority(idCardInfo.getDepart());
                    metadata.setBirth(idCardInfo.getBirth());
                    metadata.setFpLength(idCardInfo.getFplength());
                    metadata.setFpData(idCardInfo.getFpdata());
                    metadata.setGender(idCardInfo.getSex());
                    metadata.setId(idCardInfo.getId());
                    metadata.setNation(idCardInfo.getNation());

                    // With a declared photo, wlt2Bmp fills a buffer of WLTService.imgLength and
                    // must return 1. A bitmap built from it then gives the dimensions for a
                    // 3-byte-per-pixel flip plus encoded bytes. If the bitmap fails, the unflipped
                    // buffer is stored; if decoding fails, only the photo length is set to 0. A
                    // zero photo length leaves every photo field unset.
                    if (idCardInfo.getPhotolength() > 0) {
                        byte[] buf = new byte[WLTService.imgLength];
                        if (idCardInfo.getPhoto() != null
                                && 1 == WLTService.wlt2Bmp(idCardInfo.getPhoto(), buf)) {
                            Bitmap bitmap = decodePhoto(buf);
                            if (bitmap != null) {
                                byte[] verticalRgbBuffer = new byte[buf.length];
                                verticalImage(buf, verticalRgbBuffer, bitmap.getWidth(), bitmap.getHeight(), 3);
                                metadata.setBgrPhotoLength(verticalRgbBuffer.length);
                                metadata.setBgrPhotoData(verticalRgbBuffer);

                                // Runs before recycle, because encoding needs the bitmap's pixels.
                                final byte[] data = IDPhotoHelper.bitmap2bytes(bitmap);
                                if (data != null && data.length != 0) {
                                    metadata.setPhotoData(data);
                                    metadata.setPhotoLength(data.length);
                                } else {
                                    metadata.setPhotoLength(0);
                                }
                                bitmap.recycle();
                            } else {
                                metadata.setBgrPhotoLength(buf.length);
                                metadata.setBgrPhotoData(buf);
                                metadata.setPhotoLength(0);
                            }
                        } else {
                            metadata.setPhotoLength(0);
                        }
                    }

                    metadata.setValidityTime(idCardInfo.getValidityTime());
                    metadata.setType(1);
                    return true;
                }

                if (module == 2) {
                    IDPRPCardInfo p = reader.getLastPRPIDCardInfo();
                    if (p == null) {
                        return false;
                    }
                    metadata.setName(p.getCnName());
                    metadata.setAlias(p.getEnName());
                    // Looked up in AuthorityUtils, so any department code missing from its table
                    // leaves the authority null.
                    metadata.setAuthority(AuthorityUtils.getAuthority(p.getDeptCode()));
                    metadata.setBirth(p.getBirth());
                    metadata.setFpData(p.getFpdata());
                    metadata.setFpLength(p.getFplength());
                    metadata.setGender(p.getSex());
                    metadata.setId(p.getId());
                    // This record kind has no nation, so the country field is stored as the
                    // nation.
                    metadata.setNation(p.getCountry());

                    if (p.getPhotolength() > 0) {
                        byte[] buf = new byte[WLTService.imgLength];
                        if (p.getPhoto() != null
                                && 1 == WLTService.wlt2Bmp(p.getPhoto(), buf)) {
                            Bitmap bitmap = decodePhoto(buf);
                            if (bitmap != null) {
                                byte[] verticalRgbBuffer = new byte[buf.length];
                                verticalImage(buf, verticalRgbBuffer, bitmap.getWidth(), bitmap.getHeight(), 3);
                                metadata.setBgrPhotoLength(verticalRgbBuffer.length);
                                metadata.setBgrPhotoData(verticalRgbBuffer);

                                final byte[] data = IDPhotoHelper.bitmap2bytes(bitmap);
                                bitmap.recycle();
                                if (data != null && data.length != 0) {
                                    metadata.setPhotoData(data);
                                    metadata.setPhotoLength(data.length);
                                } else {
                                    metadata.setPhotoLength(0);
                                }
                            } else {
                                metadata.setBgrPhotoLength(buf.length);
                                metadata.setBgrPhotoData(buf);
                                metadata.setPhotoLength(0);
                            }
                        } else {
                            metadata.setPhotoLength(0);
                        }
                    }

                    metadata.setValidityTime(p.getValidityTime());
                    metadata.setLicenseType(p.getLicType());
                    metadata.setLicenseVersion(p.getLicVer());
                    metadata.setCountryCode(p.getCountryCode());
                    metadata.setType(2);
                    return true;
                }

                // Same field copying as module 1, plus the pass number and visa count.
                if (module == 3) {
                    IDCardInfo idCardInfo = reader.getLastIDCardInfo();
                    if (idCardInfo == null) {
                        return false;
                    }
                    metadata.setName(idCardInfo.getName());
                    metadata.setAddress(idCardInfo.getAddress());
                    metadata.setAuthority(idCardInfo.getDepart());
                    metadata.setBirth(idCardInfo.getBirth());
                    metadata.setFpLength(idCardInfo.getFplength());
                    metadata.setFpData(idCardInfo.getFpdata());
                    metadata.setGender(idCardInfo.getSex());
                    metadata.setId(idCardInfo.getId());
                    metadata.setNation(idCardInfo.getNation());

                    if (idCardInfo.getPhotolength() > 0) {
                        byte[] buf = new byte[WLTService.imgLength];
                        if (idCardInfo.getPhoto() != null
                                && 1 == WLTService.wlt2Bmp(idCardInfo.getPhoto(), buf)) {
                            Bitmap bitmap = decodePhoto(buf);
                            if (bitmap != null) {
                                byte[] verticalRgbBuffer = new byte[buf.length];
                                verticalImage(buf, verticalRgbBuffer, bitmap.getWidth(), bitmap.getHeight(), 3);
                                metadata.setBgrPhotoLength(verticalRgbBuffer.length);
                                metadata.setBgrPhotoData(verticalRgbBuffer);

                                final byte[] data = IDPhotoHelper.bitmap2bytes(bitmap);
                                bitmap.recycle();
                                if (data != null && data.length != 0) {
                                    metadata.setPhotoData(data);
                                    metadata.setPhotoLength(data.length);
                                } else {
                                    metadata.setPhotoLength(0);
                                }
                            } else {
                                metadata.setBgrPhotoLength(buf.length);
                                metadata.setBgrPhotoData(buf);
                                metadata.setPhotoLength(0);
                            }
                        } else {
                            metadata.setPhotoLength(0);
                        }
                    }

                    metadata.setValidityTime(idCardInfo.getValidityTime());
                    metadata.setCertificateNumber(idCardInfo.getPassNum());
                    metadata.setNumberOfIssues(idCardInfo.getVisaTimes());
                    metadata.setType(3);
                    return true;
                }
            } catch (IDCardReaderException ide) {
                Log.e(TAG, ide.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Produces null when the device is closed or there is no reader, and otherwise codes 0 for
     * success, 2 for not found or failed read, and 3 for a failed select. doRun ignores a null
     * result and dispatches no event.
     */
    protected Result readIdCard() {
        if (!mDeviceOpened.get()) {
            return null;
        }
        if (reader == null) {
            return null;
        }
        Result result = null;
        // When findCard fails and circular reading is on, a read is still tried without find and
        // select, and its outcome becomes the result. Otherwise the result stays null, unless card
        // reading is enabled on a serial reader; then code 2 is returned so doRun can try
        // readMfCard.
        if (!findCard()) {
            if (circularReadingEnabled) {
                if (!mDeviceOpened.get()) {
                    return null;
                }
                IdCardMetadata metadata = new IdCardMetadata();
                if (readCard(metadata)) {
                    result = new Result(0, metadata);
                } else {
                    result = new Result(2, null);
                }
            }
            if (result == null && mfCardReadEnabled && getType() == IDREADER_DEVICE_TYPE_SERIAL) {
                result = new Result(2, null);
            }
            return result;
        }
        // Re-checked before each reader step, so a device closed during the sequence is not driven
        // further.
        if (!mDeviceOpened.get()) {
            return null;
        }
        if (!selectCard()) {
            return new Result(3, null);
        }
        if (!mDeviceOpened.get()) {
            return null;
        }
        IdCardMetadata metadata = new IdCardMetadata();
        if (readCard(metadata)) {
            result = new Result(0, metadata);
        } else {
            result = new Result(2, null);
        }
        return result;
    }

    /**
     * Removal tracking runs only when enabled and the counter exists. Example: a success sets
     * hasRead and clears the counter. The next miss counts 1 and stays not-found. The second
     * counts 2, is reset, becomes EVENT_IDCARD_REMOVED and clears hasRead. Later misses keep the
     * counter at 0. Other event types leave the counter alone.
     */
    protected void dispatchEvent(IdReaderEvent event) {
        if (removedEventSupported && mRemoveCardCounter != null) {
            int type = event.getType();
            switch (type) {
                case IdReaderEvent.EVENT_IDCARD_NOT_FOUND:
                    // consecutive read failures after a successful read mean the card was removed
                    if (hasRead) {
                        if (mRemoveCardCounter.incrementAndGet() >= MAX_CONTINUOUS_REMOVE_CARD_TIMES) {
                            mRemoveCardCounter.set(0);
                            event.setType(IdReaderEvent.EVENT_IDCARD_REMOVED);
                            hasRead = false;
                        }
                    } else {
                        mRemoveCardCounter.set(0);
                    }
                    break;
                case IdReaderEvent.EVENT_READ_IDCARD_SUCCESS:
                    mRemoveCardCounter.set(0);
                    hasRead = true;
                    break;
            }
        }
        if (mListeners != null) {
            // Listeners are called on the polling thread while the list's lock is held.
            synchronized (mListeners) {
                for (DeviceEventListener listener : mListeners) {
                    listener.onEventDispatched(event);
                }
            }
        }
    }

    /**
     * Card events go to the second listener list; nothing happens when that list is null or empty.
     */
    protected void dispatchEvent(CardEvent event) {
        if (mListeners2 == null || mListeners2.isEmpty()) {
            return;
        }
        synchronized (mListeners2) {
            for (DeviceEventListener listener : mListeners2) {
                listener.onEventDispatched(event);
            }
        }
    }

    @Override
    public void init(int deviceIndex, Map<String, String> properties) {
        super.init(deviceIndex, properties);
        idReaderEvent = new IdReaderEvent();
        cardEvent = new CardEvent(BiometricDeviceType.ID_READER);
        mRemoveCardCounter = new AtomicInteger(0);
        hasRead = false;
        String enableCardOffEvent = properties.get("idreader_card_off_event_enabled");
        if (!TextUtils.isEmpty(enableCardOffEvent)) {
            removedEventSupported = Boolean.parseBoolean(enableCardOffEvent);
        }
        String value = properties.get("idreader_circular_reading_enabled");
        if (!TextUtils.isEmpty(value)) {
            circularReadingEnabled = Boolean.parseBoolean(value);
        }
        value = properties.get("idreader_ic_card_read_enabled");
        if (!TextUtils.isEmpty(value)) {
            mfCardReadEnabled = Boolean.parseBoolean(value);
        }
        // The device starts as not opened, so reads return null until the flag is set elsewhere.
        mDeviceOpened.set(false);
    }

    @Override
    public int doRun() {
        if (hasDeviceCrashed()) {
            return RESULT_IGNORE;
        }

        if (checkDeviceCrashed()) {
            return RESULT_IGNORE;
        }

        // A new event each cycle: the loader posts events from another thread, so a reused one
        // would be overwritten by the next poll before its subscribers read it.
        idReaderEvent = new IdReaderEvent();

        Result result = null;
        boolean acquired = false;
        try {
            semaphore.acquire();
            acquired = true;
            result = readIdCard();
            if (result == null) {
                return RESULT_IGNORE;
            }
            // Card fallback runs only after a non-zero code, 2 or 3. A card found there is
            // dispatched as a card event and the cycle ends without an ID event, though finally
            // still releases the permit.
            if (result.error != 0 && mfCardReadEnabled) {
                String card = readMfCard();
                if (!TextUtils.isEmpty(card)) {
                    // Rebuilt here because free sets it to null.
                    if (cardEvent == null) {
                        cardEvent = new CardEvent(BiometricDeviceType.ID_READER);
                    }
                    cardEvent.setCard(card);
                    dispatchEvent(cardEvent);
                    return RESULT_SUCCESS;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return RESULT_IGNORE;
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
        // Runs after the permit is released, since getSamId takes the same permit. Every
        // non-success event carries null metadata, and dispatchEvent may still turn not-found into
        // removed.
        switch (result.error) {
            case 0:
                idReaderEvent.setType(IdReaderEvent.EVENT_READ_IDCARD_SUCCESS);
                idReaderEvent.setSamId(getSamId());
                idReaderEvent.setMetadata((IdCardMetadata) result.data);
                break;
            case 1:
                idReaderEvent.setType(IdReaderEvent.EVENT_READ_IDCARD_FAILED);
                idReaderEvent.setSamId(getSamId());
                idReaderEvent.setMetadata(null);
                break;
            case 2:
                idReaderEvent.setType(IdReaderEvent.EVENT_IDCARD_NOT_FOUND);
                idReaderEvent.setSamId(getSamId());
                idReaderEvent.setMetadata(null);
                break;
            case 3:
                idReaderEvent.setType(IdReaderEvent.EVENT_IDCARD_NOT_SELECTED);
                idReaderEvent.setSamId(getSamId());
                idReaderEvent.setMetadata(null);
                break;
        }
        dispatchEvent(idReaderEvent);
        return RESULT_SUCCESS;
    }

    @Override
    public void close() {
        resetCrashMonitor();
    }

    @Override
    public void free() {
        idReaderEvent = null;
        cardEvent = null;
        reader = null;
        mRemoveCardCounter = null;
        super.free();
    }

    @Override
    public void onCrashed() {
        super.onCrashed();
        throwCrashedException();
    }

    /**
     * Empty hook called by IdReaderManager.notifyDevicePowerUpAgain; subclasses may override it.
     */
    public void onPowerUpAgain() {

    }
}
