/*
 * Holds the settings for authentication by ID card, face, fingerprint and card: match thresholds,
 * success and failure streak counts, timing intervals, a light time window, feature flags and a
 * result callback. The values can be filled in two ways. A Builder writes straight into the
 * private fields of one instance and returns that instance from build(). The instance's own
 * getters and setters read and change the same fields afterwards. Some settings, such as the
 * Wiegand output type and the whitelist flag, have no setter on the instance, so only the Builder
 * can change them. The fields are not synchronized and have no locking.
 */
package com.quanetia.android.module.workbench.policy;

import com.quanetia.android.common.config.SettingManager;

/**
 * Holds authentication settings. The field initializers are the defaults for anything the Builder
 * or the setters leave untouched. No setter checks its range.
 */
public final class AuthenticateSource {

    /**
     * The default comes from a constant in SettingManager rather than a literal here, so changing
     * that constant changes the mode for every source that never calls setIdCardVerificationMode.
     */
    private int mIdCardVerificationMode = SettingManager.IDCARD_VERIFICATION_MODE_FACE;
    /**
     * Has no initializer, so it stays null until a setter or the Builder assigns it, and destroy()
     * sets it back to null.
     */
    private String mDeviceId;
    /**
     * Match thresholds are plain ints. The defaults are 65, 75 and 75 for face and 50 and 70 for
     * fingerprint.
     */
    private int mFaceIdVerifyThreshold = 65;
    private int mFaceVerificationThreshold = 75;
    private int mFaceIdentificationThreshold = 75;
    private int mFpVerificationThreshold = 50;
    private int mFpIdentificationThreshold = 70;
    /**
     * The defaults require one success or three failures in a row.
     */
    private int mFaceContinuousSuccessTimes = 1;
    private int mFaceContinuousFailTimes = 3;
    private int mFpContinuousSuccessTimes = 1;
    private int mFpContinuousFailTimes = 3;
    /**
     * Stored in milliseconds. Both setters take seconds as a float, so the default 3000 equals 3
     * seconds.
     */
    private int mDuplicatedAuthenticationInterval = 3000;
    /**
     * Both ends of the light window are stored exactly as given, with no unit conversion, unlike
     * the interval fields. Neither setter compares start with end, so an inverted pair such as
     * 1200 and 300 is kept as it is.
     */
    private int mLightStartTime = 0;
    /**
     * The default window runs from 0 to 23 * 60 = 1380.
     */
    private int mLightEndTime = 23 * 60;
    private boolean mDistanceDetectEnabled = false;
    private boolean mPersistFailedEventLog = true;
    private boolean mCAEnabled = false;
    private boolean mEventLogCircularDeletingEnabled = false;
    private boolean mEventPictureCircularDeletingEnabled = true;
    private boolean mFaceIdentificationEnabled = false;
    private boolean mFingerprintIdentificationEnabled = false;
    private boolean mCardVerificationEnabled = false;
    /**
     * Access control mode and Wiegand output type both default to 0. The Wiegand type has no
     * setter on the instance, so after build() it can only be changed by a Builder that still
     * holds this instance, for example one made with withSource.
     */
    private int mAccessControlMode = 0;
    private int mWiegandOutDataType = 0;
    private boolean mLivenessEnabled = false;
    /**
     * Has no initializer, so it reads 0.0f until a score is set.
     */
    private float mLivenessScore;
    /**
     * These three flags and mPrintInterval have getters but no instance setters, so their values
     * are fixed once the Builder that created or adopted the source is no longer used.
     */
    private boolean mWhitelistEnabled = false;
    private boolean mNeverSavingEventLog = false;
    private boolean mPrintEventLogEnabled = false;
    /**
     * Milliseconds. Only Builder.setPrintInterval can change it, and it takes seconds.
     */
    private int mPrintInterval = 10000;
    /**
     * Parsed as hexadecimal, so the default is 0x1001 = 4097, not 1001.
     */
    private int mCardCombinationVerificationType = Integer.parseInt("1001", 16);

    /**
     * A public mutable field, set through Builder.setDebugEnabled or directly.
     */
    public boolean DEBUG = false;

    /**
     * Stays null until setCallback or Builder.setAuthenticateCallback assigns it. destroy() clears
     * it again, so code that reads it after destroy() gets null.
     */
    private AuthenticateCallback mCallback;

    public AuthenticateCallback getCallback() {
        return mCallback;
    }

    public void setCallback(AuthenticateCallback callback) {
        mCallback = callback;
    }

    public int getIdCardVerificationMode() {
        return mIdCardVerificationMode;
    }

    public void setIdCardVerificationMode(int idCardVerificationMode) {
        mIdCardVerificationMode = idCardVerificationMode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public int getFaceIdVerifyThreshold() {
        return mFaceIdVerifyThreshold;
    }

    /**
     * The method is called setFaceIdVerifyhreshold, while the Builder method is
     * setFaceIdVerifyThreshold. Callers must use each exact name, and both write
     * mFaceIdVerifyThreshold.
     */
    public void setFaceIdVerifyhreshold(int threshold) {
        mFaceIdVerifyThreshold = threshold;
    }

    public int getFaceVerificationThreshold() {
        return mFaceVerificationThreshold;
    }

    public void setFaceVerificationThreshold(int threshold) {
        mFaceVerificationThreshold = threshold;
    }

    public int getFaceIdentificationThreshold() {
        return mFaceIdentificationThreshold;
    }

    public void setFaceIdentificationThreshold(int threshold) {
        mFaceIdentificationThreshold = threshold;
    }

    public int getFpVerificationThreshold() {
        return mFpVerificationThreshold;
    }

    public void setFpVerificationThreshold(int threshold) {
        mFpVerificationThreshold = threshold;
    }

    public int getFpIdentificationThreshold() {
        return mFpIdentificationThreshold;
    }

    public void setFpIdentificationThreshold(int threshold) {
        mFpIdentificationThreshold = threshold;
    }

    public int getFaceContinuousSuccessTimes() {
        return mFaceContinuousSuccessTimes;
    }

    /**
     * Every streak-count setter stores the int as given, so 0 or a negative count is kept without
     * change.
     */
    public void setFaceContinuousSuccessTimes(int multiple) {
        mFaceContinuousSuccessTimes = multiple;
    }

    public int getFaceContinuousFailTimes() {
        return mFaceContinuousFailTimes;
    }

    public void setFaceContinuousFailTimes(int multiple) {
        mFaceContinuousFailTimes = multiple;
    }

    public int getFpContinuousSuccessTimes() {
        return mFpContinuousSuccessTimes;
    }

    public void setFpContinuousSuccessTimes(int multiple) {
        mFpContinuousSuccessTimes = multiple;
    }

    public int getFpContinuousFailTimes() {
        return mFpContinuousFailTimes;
    }

    public void setFpContinuousFailTimes(int multiple) {
        this.mFpContinuousFailTimes = multiple;
    }

    public int getLightStartTime() {
        return mLightStartTime;
    }

    /**
     * Takes the value in the same unit as the default window, whose end is 23 * 60, and stores it
     * with no scaling.
     */
    public void setLightStartTime(int lightStartTime) {
        this.mLightStartTime = lightStartTime;
    }

    public int getLightEndTime() {
        return mLightEndTime;
    }

    public void setLightEndTime(int lightEndTime) {
        this.mLightEndTime = lightEndTime;
    }

    public boolean isDistanceDetectEnabled() {
        return mDistanceDetectEnabled;
    }

    public void setDistanceDetectEnabled(boolean distanceDetectEnabled) {
        this.mDistanceDetectEnabled = distanceDetectEnabled;
    }

    public boolean isPersistFailedEventLog() {
        return mPersistFailedEventLog;
    }

    public void setPersistFailedEventLog(boolean persistFailedEventLog) {
        this.mPersistFailedEventLog = persistFailedEventLog;
    }

    public boolean isCAEnabled() {
        return mCAEnabled;
    }

    public void setCAEnabled(boolean CAEnabled) {
        this.mCAEnabled = CAEnabled;
    }

    public int getDuplicatedAuthenticationInterval() {
        return mDuplicatedAuthenticationInterval;
    }

    /**
     * Converts seconds to milliseconds and truncates toward zero: 2.5 gives 2500, 0.0005 gives 0.
     * The getter returns milliseconds, not the value passed here.
     */
    public void setDuplicatedAuthenticationInterval(float interval) {
        // The cast from float to int follows Java's narrowing rules. Values whose product passes
        // Integer.MAX_VALUE clamp to it, so 3,000,000 seconds gives 2147483647 rather than
        // wrapping. NaN gives 0, and a negative input stays negative, so -1.5 gives -1500.
        this.mDuplicatedAuthenticationInterval = (int) (interval * 1000);
    }

    public boolean isEventLogCircularDeletingEnabled() {
        return mEventLogCircularDeletingEnabled;
    }

    public void setEventLogCircularDeletingEnabled(boolean enabled) {
        this.mEventLogCircularDeletingEnabled = enabled;
    }

    /**
     * This flag and the others with only a getter on the instance can be set only through the
     * Builder.
     */
    public boolean isEventPictureCircularDeletingEnabled() {
        return mEventPictureCircularDeletingEnabled;
    }

    public boolean isFaceIdentificationEnabled() {
        return mFaceIdentificationEnabled;
    }

    public boolean isFingerprintIdentificationEnabled() {
        return mFingerprintIdentificationEnabled;
    }

    public boolean isCardVerificationEnabled() {
        return mCardVerificationEnabled;
    }

    public boolean isLivenessEnabled() {
        return mLivenessEnabled;
    }

    /**
     * Only switches liveness on or off. The score used with it is kept separately in
     * mLivenessScore and keeps its value when this flag changes.
     */
    public void setLivenessEnabled(boolean isLivenessEnabled) {
        mLivenessEnabled = isLivenessEnabled;
    }

    public float getLivenessScore() {
        return mLivenessScore;
    }

    /**
     * Stored with no scaling or conversion, unlike the interval setters, so a value passed in
     * seconds or as a percentage stays in that form.
     */
    public void setLivenessScore(float score) {
        mLivenessScore = score;
    }

    public int getAccessControlMode() {
        return mAccessControlMode;
    }

    public void setAccessControlMode(int mode) {
        mAccessControlMode = mode;
    }

    public int getWiegandOutDataType() {
        return mWiegandOutDataType;
    }

    public boolean isNeverSavingEventLog() {
        return mNeverSavingEventLog;
    }

    public boolean isPrintEventLogEnabled() {
        return mPrintEventLogEnabled;
    }

    public boolean isWhitelistEnabled() {
        return mWhitelistEnabled;
    }

    public int getPrintInterval() {
        return mPrintInterval;
    }

    public int getCardCombinationVerificationType() {
        return mCardCombinationVerificationType;
    }

    /**
     * Clears only the callback and device id. getCallback() and getDeviceId() return null
     * afterwards, while every other setting keeps its value.
     */
    public void destroy() {
        // The two fields are cleared one after the other. The thresholds, flags and intervals are
        // not reset, so the same object still returns its configured values.
        mCallback = null;
        mDeviceId = null;
    }

    /**
     * Writes straight into one AuthenticateSource instance. build() returns that same instance, so
     * build() called twice yields one object, and setters called after build() change a source
     * already handed out.
     */
    public static class Builder {
        private AuthenticateSource mAuthenticateSource;

        public Builder() {
            // Each new Builder starts from a fresh instance, so every field begins at its
            // initializer value. Two Builders never share state unless withSource hands them the
            // same source.
            mAuthenticateSource = new AuthenticateSource();
        }

        public Builder setIdCardVerificationMode(int idCardVerificationMode) {
            // Every Builder setter writes the field directly and returns this, so calls can be
            // chained. When a setting is set twice, the last call wins.
            mAuthenticateSource.mIdCardVerificationMode = idCardVerificationMode;
            return this;
        }

        public Builder setAuthenticateCallback(AuthenticateCallback callback) {
            // Sets the same field as AuthenticateSource.setCallback, so a callback given here can
            // later be replaced or cleared through the instance.
            mAuthenticateSource.mCallback = callback;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            mAuthenticateSource.mDeviceId = deviceId;
            return this;
        }

        public Builder setFaceIdVerifyThreshold(int threshold) {
            mAuthenticateSource.mFaceIdVerifyThreshold = threshold;
            return this;
        }

        public Builder setFaceVerificationThreshold(int threshold) {
            mAuthenticateSource.mFaceVerificationThreshold = threshold;
            return this;
        }

        public Builder setFaceIdentificationThreshold(int threshold) {
            mAuthenticateSource.mFaceIdentificationThreshold = threshold;
            return this;
        }

        public Builder setFpVerificationThreshold(int threshold) {
            mAuthenticateSource.mFpVerificationThreshold = threshold;
            return this;
        }

        public Builder setFpIdentificationThreshold(int threshold) {
            mAuthenticateSource.mFpIdentificationThreshold = threshold;
            return this;
        }

        public Builder setFaceContinuousSuccessTimes(int multiple) {
            mAuthenticateSource.mFaceContinuousSuccessTimes = multiple;
            return this;
        }

        public Builder setFaceContinuousFailTimes(int multiple) {
            mAuthenticateSource.mFaceContinuousFailTimes = multiple;
            return this;
        }

        public Builder setFpContinuousSuccessTimes(int multiple) {
            mAuthenticateSource.mFpContinuousSuccessTimes = multiple;
            return this;
        }

        public Builder setFpContinuousFailTimes(int multiple) {
            mAuthenticateSource.mFpContinuousFailTimes = multiple;
            return this;
        }

        public Builder setLightStartTime(int lightStartTime) {
            mAuthenticateSource.mLightStartTime = lightStartTime;
            return this;
        }

        public Builder setLightEndTime(int lightEndTime) {
            mAuthenticateSource.mLightEndTime = lightEndTime;
            return this;
        }

        public Builder setDistanceDetectEnabled(boolean distanceDetectEnabled) {
            mAuthenticateSource.mDistanceDetectEnabled = distanceDetectEnabled;
            return this;
        }

        public Builder setPersistFailedEventLog(boolean persistFailedEventLog) {
            mAuthenticateSource.mPersistFailedEventLog = persistFailedEventLog;
            return this;
        }

        public Builder setNeverSavingEventLog(boolean e) {
            mAuthenticateSource.mNeverSavingEventLog = e;
            return this;
        }

        public Builder setCAEnabled(boolean CAEnabled) {
            mAuthenticateSource.mCAEnabled = CAEnabled;
            return this;
        }

        public Builder setDebugEnabled(boolean DEBUG) {
            // Writes the public DEBUG field, which callers can also assign directly on the built
            // instance later on.
            mAuthenticateSource.DEBUG = DEBUG;
            return this;
        }

        /**
         * Same seconds-to-milliseconds truncation as the instance setter.
         */
        public Builder setDuplicatedAuthenticationInterval(float interval) {
            // The float-to-int cast here clamps large values and maps NaN to 0 in the same way as
            // the instance setter, so 0.25 gives 250.
            mAuthenticateSource.mDuplicatedAuthenticationInterval = (int) (interval * 1000);
            return this;
        }

        public Builder setEventLogCircularDeletingEnabled(boolean enabled) {
            mAuthenticateSource.mEventLogCircularDeletingEnabled = enabled;
            return this;
        }

        public Builder setEventPictureCircularDeletingEnabled(boolean enabled) {
            mAuthenticateSource.mEventPictureCircularDeletingEnabled = enabled;
            return this;
        }

        public Builder setFaceIdentificationEnabled(boolean enabled) {
            mAuthenticateSource.mFaceIdentificationEnabled = enabled;
            return this;
        }

        public Builder setFingerprintIdentificationEnabled(boolean enabled) {
            mAuthenticateSource.mFingerprintIdentificationEnabled = enabled;
            return this;
        }

        public Builder setCardVerificationEnabled(boolean enabled) {
            mAuthenticateSource.mCardVerificationEnabled = enabled;
            return this;
        }

        public Builder setAccessControlMode(int accessControlLevel) {
            // The parameter is called a level but is stored in mAccessControlMode, the field read
            // by getAccessControlMode.
            mAuthenticateSource.mAccessControlMode = accessControlLevel;
            return this;
        }

        public Builder setWiegandOutDataType(int wiegandOutDataType) {
            mAuthenticateSource.mWiegandOutDataType = wiegandOutDataType;
            return this;
        }

        public Builder setLivenessEnabled(boolean enabled) {
            mAuthenticateSource.mLivenessEnabled = enabled;
            return this;
        }

        public Builder setLivenessScore(float score) {
            mAuthenticateSource.mLivenessScore = score;
            return this;
        }

        public Builder setPrintEventLogEnabled(boolean printEventLogEnabled) {
            mAuthenticateSource.mPrintEventLogEnabled = printEventLogEnabled;
            return this;
        }

        /**
         * Seconds are turned into milliseconds and truncated, so 1.5 gives 1500.
         */
        public Builder setPrintInterval(float interval) {
            // Uses the same cast as the interval setters, so values too large for an int clamp to
            // Integer.MAX_VALUE, and 0.0009 truncates to 0 milliseconds.
            mAuthenticateSource.mPrintInterval = (int) (interval * 1000);
            return this;
        }

        public Builder setWhitelistEnabled(boolean enabled) {
            mAuthenticateSource.mWhitelistEnabled = enabled;
            return this;
        }

        public Builder setCardCombinationVerificationType(int type) {
            // Replaces the 0x1001 default with the given int as it is. The value is not parsed as
            // hex here, so passing 1001 stores decimal 1001, not 4097.
            mAuthenticateSource.mCardCombinationVerificationType = type;
            return this;
        }

        /**
         * Replaces the target. Anything set on the builder before this call is lost with the old
         * instance, and setters called afterwards modify the given source itself.
         */
        public Builder withSource(AuthenticateSource source) {
            // A null argument is accepted. build() then returns null, and any later Builder setter
            // throws NullPointerException, because it dereferences the field.
            mAuthenticateSource = source;
            return this;
        }

        public AuthenticateSource build() {
            // Does no validation or copying. It returns the live instance, so it gives the same
            // object each time until withSource swaps the target.
            return mAuthenticateSource;
        }
    }
}
