/*
 * Holds the state of one authentication attempt: identity results, preview and fingerprint image
 * buffers, templates, similarity scores, status, and the ActionGroup whose actions drive the
 * attempt. A caller attaches an AuthenticateSource and an AuthenticateCallback, then calls
 * setupActions, which clears the previous attempt and installs the group. The action accessors
 * then pop, remove and cancel actions through that group, and results come back through setters.
 * Most result setters take the Action doing the write and drop it when that action is null or
 * cancelled, so a cancelled step cannot overwrite the current attempt. close destroys the source
 * and the action group and drops every buffer.
 */
package com.quanetia.android.module.workbench.policy;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.camera.CameraDeviceManager;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.module.workbench.model.WorkbenchCtidInfo;
import com.quanetia.android.module.workbench.model.WorkbenchQrcodeInfo;
import com.quanetia.android.module.workbench.model.WorkbenchVisitorInfo;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.actiongroup.ActionGroup;
import com.quanetia.android.module.workbench.util.LightManager;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AuthenticateCache implements Closeable {

    //-------------------- Identification related --------------------//
    private String mCard;
    private Personnel mPersonInfo;
    private String mFacePhotoPath;
    private CitizenIdentityCard mCitizenIdentityCard;
    private WorkbenchCtidInfo mCtidInfo;
    private WorkbenchQrcodeInfo mQrcodeInfo;
    private WorkbenchVisitorInfo mVisitorInfo;

    //-------------------- Preview frame buffer related --------------------//
    private byte[] mPreviewFrameBuf;
    public int mPreviewFrameWidth;
    public int mPreviewFrameHeight;

    //-------------------- finger image related --------------------//
    private byte[] mFingerImageBuf;
    public int mFingerImageWidth;
    public int mFingerImageHeight;

    //-------------------- Acquired templates for 1:1 verification --------------------//
    private byte[] mAcquiredFingerprintTemplate;

    //-------------------- Identification photo related --------------------//
    private byte[] mIdPhotoBuf;
    private byte[] mIdPhotoBgrBuf;

    //-------------------- Verified templates --------------------//
    private byte[] mVerifiedFaceTemplate;
    private float mFaceSimilarity;
    private byte[] mVerifiedFingerprintTemplate;
    private float mFingerprintSimilarity;
    private byte[] mIdVerifiedFingerprintTemplate;  // all fingerprint data

    //-------------------- Configuration --------------------//
    public AuthenticateSource mSource;
    public AuthenticateCallback mCallback;
    /**
     * Both stale flags start true and reset sets them back to true. Being volatile, a write on one
     * thread is visible to reads on others.
     */
    public volatile boolean mIsFingerImageStale = true;
    /**
     * Holds the VerifyType constant of the current attempt. reset returns it to UNKNOWN, and
     * validateVerifyType compares it with the installed group's id.
     */
    public volatile int mVerifyType = VerifyType.UNKNOWN;
    /**
     * Stored and returned by reference, unlike the byte buffers, which are copied in.
     */
    private int[] mRGB8888Buffer = null;
    public volatile boolean mIsPreviewImageStale = true;

    //-------------------- Result --------------------//
    private boolean mDuplicatedAuthentication = false;
    /**
     * Null means no group is installed, which isCancelled and isNull both report. reset leaves
     * this field in place, and only cleanupActions, setupActions and setActionGroup change it.
     */
    private volatile ActionGroup mActionGroup = null;
    private volatile AuthenticateStatus mStatus = AuthenticateStatus.UNKNOWN;
    // Cleared when calling reset
    private Rect mFaceRect;
    private String mErrorMessage;
    private AuthenticateStatus mIdCardFaceVerificationStatus = null;    // free when calling reset
    private AuthenticateStatus mIdCardFingerprintVerificationStatus = null; // free when calling reset

    //-------------------- Misc --------------------//
    private long mLastEntityTimestamp;
    private long mAuthenticateTimestamp;
    private String mLastPrintedIdentityNumber;
    private long mLastPrintTimestamp = Integer.MIN_VALUE;  // note: it is initiated as Integer.MIN_VALUE

    /**
     * reset sets it to false and close sets the reference itself to null, so the cache must not be
     * reset or used after close.
     */
    public AtomicBoolean mLocked = new AtomicBoolean(false);
    public AtomicInteger mPromptLowDiskSpace = new AtomicInteger(0);

    public AuthenticateCache() {
    }

    /**
     * Destroys the installed group before dropping it, which leaves the cache in the state
     * isCancelled reports as true.
     */
    public void cleanupActions() {
        if (mActionGroup != null) {
            mActionGroup.destroy();
            mActionGroup = null;
        }
    }

    /**
     * reset runs first because it sets mVerifyType to UNKNOWN; assigning authType afterwards keeps
     * the new type. A group equal to the installed one is reused and only reset, not destroyed.
     * Any other group, including null, causes the old one to be destroyed before the new one is
     * adopted.
     */
    public void setupActions(int authType, ActionGroup actionGroup) {
        reset();
        mVerifyType = authType;
        if (mActionGroup != null && mActionGroup.equals(actionGroup)) {
            mActionGroup.reset();
        } else {
            cleanupActions();
            mActionGroup = actionGroup;
        }
    }

    /**
     * Clears the results of one attempt. It keeps the action group, source, callback, image and
     * photo buffers, the acquired fingerprint template, timestamps and last printed identity
     * number.
     */
    public void reset() {
        mCard = null;
        mStatus = AuthenticateStatus.UNKNOWN;
        mIdCardFingerprintVerificationStatus = null;
        mIdCardFaceVerificationStatus = null;
        mFaceSimilarity = 0;
        mFingerprintSimilarity = 0;

        mVerifyType = VerifyType.UNKNOWN;
        mVerifiedFaceTemplate = null;
        mVerifiedFingerprintTemplate = null;
        // The sensor feature is unloaded only when a non-empty ID-card fingerprint template was
        // set, so a null or empty array skips the sensor call.
        if (mIdVerifiedFingerprintTemplate != null && mIdVerifiedFingerprintTemplate.length > 0) {
            FingerprintSensorManager.getInstance().unloadFeature();
        }
        mIdVerifiedFingerprintTemplate = null;
        mPersonInfo = null;
        mFacePhotoPath = null;
        mCitizenIdentityCard = null;
        mCtidInfo = null;
        mQrcodeInfo = null;
        mVisitorInfo = null;

        mIsPreviewImageStale = true;
        mIsFingerImageStale = true;
        mDuplicatedAuthentication = false;
        mLocked.set(false);

        // Turns the light off only when the current time lies outside the source's light window;
        // inside the window it stays as it is. The step is skipped when either the callback or the
        // source is unset.
        if (mCallback != null && mSource != null
                && !LightManager.isTimeInRange(mSource.getLightStartTime(),
                mSource.getLightEndTime())) {
            mCallback.lightOff();
        }
        mErrorMessage = null;
        // The rectangle is emptied rather than dropped, so setFaceRect reuses the same Rect object
        // on the next attempt.
        if (mFaceRect != null) {
            mFaceRect.setEmpty();
        }
    }

    //-------------------- Common methods --------------------//

    public Action getCurrentAction() {
        // Delegates to the group's pop and returns null when no group is installed; cancel treats
        // that null as nothing to cancel.
        return mActionGroup != null ? mActionGroup.pop() : null;
    }

    public Action getCurrentCoerciveAction() {
        return mActionGroup != null ? mActionGroup.popCoerciveAction() : null;
    }

    /**
     * True only when a group is installed and its id equals mVerifyType. Right after reset the
     * type is UNKNOWN, so this fails until setupActions or setVerifyType assigns a type matching
     * the group.
     */
    public boolean validateVerifyType() {
        return mActionGroup != null && mActionGroup.getId() == mVerifyType;
    }

    /**
     * No-op when no group is installed.
     */
    public void moveToNextAction() {
        if (mActionGroup != null) {
            mActionGroup.remove();
        }
    }

    /**
     * Reports 0 when no group is installed.
     */
    public float getCurrentAuthenticationProgress() {
        return mActionGroup != null ? mActionGroup.getProgress() : 0.0f;
    }

    public int getCurrentAuthenticationPriority() {
        return mActionGroup != null ? mActionGroup.getPriority() : 0;
    }

    /**
     * isRunning and isEmpty are exact opposites: a missing group counts as empty and not running.
     */
    public boolean isRunning() {
        return mActionGroup != null && !mActionGroup.isEmpty();
    }

    public boolean isEmpty() {
        return mActionGroup == null || mActionGroup.isEmpty();
    }

    public boolean isCancelled() {
        return mActionGroup == null;
    }

    public boolean isNull() {
        return mActionGroup == null;
    }

    /**
     * Cancels only the action returned by getCurrentAction. The group stays installed, so
     * isCancelled still returns false afterwards.
     */
    public void cancel() {
        Action action = getCurrentAction();
        if (action != null) {
            action.cancel();
        }
    }

    /**
     * The source is destroyed and nulled first, then the group is destroyed through
     * cleanupActions. Afterwards mSource and mLocked are null, so enablePreviewIfNeeded and reset
     * cannot be called on this instance again.
     */
    @Override
    public void close() throws IOException {
        if (mSource != null) {
            mSource.destroy();
            mSource = null;
        }

        cleanupActions();

        mCard = null;
        mPersonInfo = null;
        mFacePhotoPath = null;
        mCitizenIdentityCard = null;
        mCtidInfo = null;
        mQrcodeInfo = null;
        mVisitorInfo = null;

        mPreviewFrameBuf = null;

        mFingerImageBuf = null;
        mAcquiredFingerprintTemplate = null;

        mVerifiedFaceTemplate = null;
        mVerifiedFingerprintTemplate = null;
        mIdVerifiedFingerprintTemplate = null;

        // The Bitmap is recycled to release its pixel memory before the reference is dropped.
        if (mCapturePicture != null) {
            mCapturePicture.recycle();
            mCapturePicture = null;
        }

        mRGB8888Buffer = null;

        mIdPhotoBuf = null;
        mIdPhotoBgrBuf = null;

        mLocked = null;
        mErrorMessage = null;
        mFaceRect = null;
        mLastPrintedIdentityNumber = null;
    }

    //-------------------- Domain specific methods --------------------//

    public float transferScore(int value, int raw) {
        // Maps value against the threshold raw so that the threshold lands on 60. From raw to 100
        // the value is stretched over 60 to 100; from 0 to raw it is stretched over 0 to 60. With
        // raw 80, value 90 gives 60 + (40/20)*10 = 80, and value 40 gives 60 - (60/80)*40 = 30.
        final float coefficient = 60.f;

        float score;
        // A threshold of 100 returns 100 for any value, which also keeps 100 - raw from being used
        // as a zero divisor.
        if (raw == 100) {
            score = 100f;
        } else if (value >= raw) {
            // [60%, 100%]
            score = 60f + (40f / (100 - raw)) * (value - raw);
        } else if (value < raw) {
            // [0%, 60%)
            score = coefficient - (coefficient / raw) * (raw - value);
        } else {
            score = 0;
        }

        // Only the lower bound is clamped. A value far below raw ends at 0, while a value above
        // 100 with raw below 100 gives more than 100.
        if (score <= 0f) {
            score = 0.0f;
        }

        // Rounds half up to two decimals. For example, raw 70 with value 75 gives about 66.667,
        // which becomes 66.67.
        BigDecimal decimal = new BigDecimal(score);
        return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    //-------------------- Getters & Setters --------------------//

    public Personnel getPersonInfo() {
        return mPersonInfo;
    }

    /**
     * Like every Action-taking setter here, it ignores the write when the action is null or
     * cancelled, so results from an abandoned step never reach the current attempt.
     */
    public void setPersonInfo(Action action, Personnel personInfo) {
        if (action == null || action.isCancelled()) {
            return;
        }
        this.mPersonInfo = personInfo;
    }

    public WorkbenchCtidInfo getCtidInfo() {
        return mCtidInfo;
    }

    public void setCtidInfo(WorkbenchCtidInfo mCtidInfo) {
        this.mCtidInfo = mCtidInfo;
    }

    public WorkbenchQrcodeInfo getmQrcodeInfo() {
        return mQrcodeInfo;
    }

    public void setmQrcodeInfo(WorkbenchQrcodeInfo mQrcodeInfo) {
        this.mQrcodeInfo = mQrcodeInfo;
    }

    public WorkbenchVisitorInfo getVisitorInfo() {
        return mVisitorInfo;
    }

    public void setVisitorInfo(WorkbenchVisitorInfo mVisitorInfo) {
        this.mVisitorInfo = mVisitorInfo;
    }

    public CitizenIdentityCard getCitizenIdentityCard() {
        return mCitizenIdentityCard;
    }

    public void setCitizenIdentityCard(CitizenIdentityCard citizenIdentityCard) {
        this.mCitizenIdentityCard = citizenIdentityCard;
    }

    public byte[] getPreviewFrameBuf() {
        return mPreviewFrameBuf;
    }

    /**
     * Copies the frame in rather than keeping the caller's array. The existing array is reused
     * when the length matches and reallocated otherwise, so frames of a steady size cost no new
     * allocation. buf must be non-null; unlike setFingerImageBuf, null is not screened out here.
     */
    public void setPreviewFrameBuf(byte[] buf) {
        if (mPreviewFrameBuf == null || mPreviewFrameBuf.length != buf.length) {
            mPreviewFrameBuf = null;
            mPreviewFrameBuf = Arrays.copyOf(buf, buf.length);
        } else {
            System.arraycopy(buf, 0, mPreviewFrameBuf, 0, buf.length);
        }
    }

    public int getPreviewFrameWidth() {
        return mPreviewFrameWidth;
    }

    public void setPreviewFrameWidth(int previewFrameWidth) {
        this.mPreviewFrameWidth = previewFrameWidth;
    }

    public int getPreviewFrameHeight() {
        return mPreviewFrameHeight;
    }

    public void setPreviewFrameHeight(int previewFrameHeight) {
        this.mPreviewFrameHeight = previewFrameHeight;
    }

    public byte[] getFingerImageBuf() {
        return mFingerImageBuf;
    }

    /**
     * A null buf is ignored and leaves the previous image in place.
     */
    public void setFingerImageBuf(byte[] buf) {
        if (buf == null) {
            return;
        }

        if (mFingerImageBuf == null || buf.length != mFingerImageBuf.length) {
            mFingerImageBuf = null;
            mFingerImageBuf = Arrays.copyOf(buf, buf.length);
        } else {
            System.arraycopy(buf, 0, mFingerImageBuf, 0, buf.length);
        }
    }

    public int getFingerImageWidth() {
        return mFingerImageWidth;
    }

    public void setFingerImageWidth(int fingerImageWidth) {
        this.mFingerImageWidth = fingerImageWidth;
    }

    public int getFingerImageHeight() {
        return mFingerImageHeight;
    }

    public void setFingerImageHeight(int fingerImageHeight) {
        this.mFingerImageHeight = fingerImageHeight;
    }

    public boolean isIsFingerImageStale() {
        return mIsFingerImageStale;
    }

    public void setIsFingerImageStale(boolean mIsFingerImageStale) {
        this.mIsFingerImageStale = mIsFingerImageStale;
    }

    public byte[] getAcquiredFingerprintTemplate() {
        return mAcquiredFingerprintTemplate;
    }

    /**
     * A null template clears the cached one. Otherwise the bytes are copied, reusing the array
     * when the length matches.
     */
    public void setAcquiredFingerprintTemplate(byte[] acquiredFingerprintTemplate) {
        if (acquiredFingerprintTemplate == null) {
            mAcquiredFingerprintTemplate = null;
            return;
        }

        if (mAcquiredFingerprintTemplate == null || mAcquiredFingerprintTemplate.length != acquiredFingerprintTemplate.length) {
            mAcquiredFingerprintTemplate = null;
            mAcquiredFingerprintTemplate = Arrays.copyOf(acquiredFingerprintTemplate, acquiredFingerprintTemplate.length);
        } else {
            System.arraycopy(acquiredFingerprintTemplate, 0, mAcquiredFingerprintTemplate, 0, acquiredFingerprintTemplate.length);
        }
    }

    public byte[] getIdPhotoBuf() {
        return mIdPhotoBuf;
    }

    /**
     * Copies the first length bytes of buf, and length 0 clears the cache. On a fresh allocation,
     * Arrays.copyOf zero-pads when length exceeds buf.length. The reuse path through
     * System.arraycopy needs buf to hold at least length bytes.
     */
    public void setIdPhotoBuf(byte[] buf, int length) {
        if (length == 0) {
            mIdPhotoBuf = null;
        } else if (mIdPhotoBuf != null && mIdPhotoBuf.length == length) {
            System.arraycopy(buf, 0, mIdPhotoBuf, 0, length);
        } else {
            if (mIdPhotoBuf != null) {
                mIdPhotoBuf = null;
            }
            mIdPhotoBuf = Arrays.copyOf(buf, length);
        }
    }

    public byte[] getIdPhotoBgrBuf() {
        return mIdPhotoBgrBuf;
    }

    /**
     * Follows the same copying rules as setIdPhotoBuf, applied to mIdPhotoBgrBuf.
     */
    public void setIdPhotoBgrBuf(byte[] buf, int length) {
        if (length == 0) {
            mIdPhotoBgrBuf = null;
        } else if (mIdPhotoBgrBuf != null && mIdPhotoBgrBuf.length == length) {
            System.arraycopy(buf, 0, mIdPhotoBgrBuf, 0, length);
        } else {
            if (mIdPhotoBgrBuf != null) {
                mIdPhotoBgrBuf = null;
            }
            mIdPhotoBgrBuf = Arrays.copyOf(buf, length);
        }
    }

    public byte[] getVerifiedFaceTemplate() {
        return mVerifiedFaceTemplate;
    }

    /**
     * Stores the array by reference, unlike the acquired-template and image setters, which copy.
     */
    public void setVerifiedFaceTemplate(Action action,
                                        byte[] verifiedFaceTemplate) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mVerifiedFaceTemplate = verifiedFaceTemplate;
    }

    public byte[] getVerifiedFingerprintTemplate() {
        return mVerifiedFingerprintTemplate;
    }

    public void setVerifiedFingerprintTemplate(Action action,
                                               byte[] verifiedFingerprintTemplate) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mVerifiedFingerprintTemplate = verifiedFingerprintTemplate;
    }

    public byte[] getIdVerifiedFingerprintTemplate() {
        return mIdVerifiedFingerprintTemplate;
    }

    /**
     * Stored by reference with no Action check. A non-empty value here is what makes reset unload
     * the sensor feature.
     */
    public void setIdVerifiedFingerprintTemplate(byte[] idTemplate) {
        this.mIdVerifiedFingerprintTemplate = idTemplate;
    }

    public String getCard() {
        return mCard;
    }

    public void setCard(String card) {
        this.mCard = card;
    }

    public int getVerifyType() {
        return mVerifyType;
    }

    public void setVerifyType(int verifyType) {
        this.mVerifyType = verifyType;
    }

    public AuthenticateSource getSource() {
        return mSource;
    }

    public void setSource(AuthenticateSource source) {
        this.mSource = source;
    }

    public AuthenticateCallback getCallback() {
        return mCallback;
    }

    public void setCallback(AuthenticateCallback callback) {
        this.mCallback = callback;
    }

    public int[] getRGB8888Buffer() {
        return mRGB8888Buffer;
    }

    public void setRGB8888Buffer(int[] buf) {
        this.mRGB8888Buffer = buf;
    }

    public boolean isIsPreviewImageStale() {
        return mIsPreviewImageStale;
    }

    public void setIsPreviewImageStale(boolean mIsPreviewImageStale) {
        this.mIsPreviewImageStale = mIsPreviewImageStale;
    }

    public boolean isDuplicatedAuthentication() {
        return mDuplicatedAuthentication;
    }

    public void setDuplicatedAuthentication(Action action,
                                            boolean duplicatedAuthentication) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mDuplicatedAuthentication = duplicatedAuthentication;
    }

    public ActionGroup getActionGroup() {
        return mActionGroup;
    }

    /**
     * Replaces the group directly without destroying the old one, unlike setupActions and
     * cleanupActions.
     */
    public void setActionGroup(ActionGroup actionGroup) {
        this.mActionGroup = actionGroup;
    }

    public float getFaceSimilarity() {
        return mFaceSimilarity;
    }

    public void setFaceSimilarity(Action action,
                                  float faceSimilarity) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mFaceSimilarity = faceSimilarity;
    }

    public float getFingerprintSimilarity() {
        return mFingerprintSimilarity;
    }

    public void setFingerprintSimilarity(Action action,
                                         float fingerprintSimilarity) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mFingerprintSimilarity = fingerprintSimilarity;
    }

    /**
     * Overload without the Action check; it writes unconditionally.
     */
    public void setFingerprintSimilarity(float similarity) {
        this.mFingerprintSimilarity = similarity;
    }

    public AuthenticateStatus getStatus() {
        return mStatus;
    }

    public void setStatus(Action action, AuthenticateStatus status) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mStatus = status;
    }

    public Rect getFaceRect() {
        return mFaceRect;
    }

    /**
     * Reuses the existing Rect when there is one, so a reference obtained from getFaceRect changes
     * with later writes.
     */
    public void setFaceRect(Action action, int left, int top, int right,
                            int bottom) {
        if (action == null || action.isCancelled()) {
            return;
        }

        if (mFaceRect == null) {
            mFaceRect = new Rect(left, top, right, bottom);
        } else {
            mFaceRect.set(left, top, right, bottom);
        }
    }

    public AuthenticateStatus getIdCardFaceVerificationStatus() {
        return mIdCardFaceVerificationStatus;
    }

    public void setIdCardFaceVerificationStatus(Action action,
                                                AuthenticateStatus status) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mIdCardFaceVerificationStatus = status;
    }

    public AuthenticateStatus getIdCardFingerprintVerificationStatus() {
        return mIdCardFingerprintVerificationStatus;
    }

    public void setIdCardFingerprintVerificationStatus(Action action,
                                                       AuthenticateStatus status) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mIdCardFingerprintVerificationStatus = status;
    }

    /**
     * Overload without the Action check, for callers that have no live action at hand.
     */
    public void setIdCardFingerprintVerificationStatus(AuthenticateStatus status) {
        this.mIdCardFingerprintVerificationStatus = status;
    }

    public AtomicBoolean getLocked() {
        return mLocked;
    }

    public void setLocked(AtomicBoolean locked) {
        this.mLocked = locked;
    }

    public AtomicInteger getPromptLowDiskSpace() {
        return mPromptLowDiskSpace;
    }

    public void setPromptLowDiskSpace(AtomicInteger promptLowDiskSpace) {
        this.mPromptLowDiskSpace = promptLowDiskSpace;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(Action action, String errorMessage) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mErrorMessage = errorMessage;
    }

    public long getLastEntityTimestamp() {
        return mLastEntityTimestamp;
    }

    public void setLastEntityTimestamp(long lastEntityTimestamp) {
        this.mLastEntityTimestamp = lastEntityTimestamp;
    }

    /**
     * Toggles the camera preview only when the source does not perform face identification.
     * mSource must be set when this is called.
     */
    public void enablePreviewIfNeeded(boolean enabled) {
        if (!mSource.isFaceIdentificationEnabled()) {
            CameraDeviceManager.getInstance().enablePreview(enabled);
        }
    }

    /**
     * @note DO NOT keep this reference
     */
    private Bitmap mCapturePicture;

    public Bitmap getCapturePicture(Action currentAction) {
        return null;
    }

    public void setAuthenticateTimestamp(long authenticateTimestamp) {
        this.mAuthenticateTimestamp = authenticateTimestamp;
    }

    /**
     * A stored time more than 10 seconds from the current clock, in either direction, is replaced
     * by the current time. A value stored 1000 ms ago is returned as is, while one stored 15000 ms
     * ago is refreshed to now.
     */
    public long getAuthenticateTimestamp() {
        if (Math.abs(mAuthenticateTimestamp - System.currentTimeMillis()) > 10000) {
            mAuthenticateTimestamp = System.currentTimeMillis();
        }
        return mAuthenticateTimestamp;
    }

    public void setLastPrintedIdentityNumber(String identityNumber) {
        mLastPrintedIdentityNumber = identityNumber;
    }

    public String getLastPrintedIdentityNumber() {
        return mLastPrintedIdentityNumber;
    }

    public void setLastPrintTimestamp(long timestamp) {
        mLastPrintTimestamp = timestamp;
    }

    public long getLastPrintTimeStamp() {
        return mLastPrintTimestamp;
    }


    public String getFacePhotoPath() {
        return mFacePhotoPath;
    }

    /**
     * Gated on the action like the other result setters.
     */
    public void setFacePhotoPath(Action action, String mReferencedCapturedPicturePath) {
        if (action == null || action.isCancelled()) {
            return;
        }

        this.mFacePhotoPath = mReferencedCapturedPicturePath;
    }
}
