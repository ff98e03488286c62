/*
 * Runs credential and biometric authentication sessions on one background thread. Each public
 * authenticate method first checks that init has stored a context and settings. It then decides,
 * from the proceeding action type, the verify type and group priorities, whether to continue,
 * ignore or cancel the session already in progress, loads an action group and its input into the
 * shared AuthenticateCache, and submits a fresh AuthenticateRunnable. The runnable steps through
 * the cache's actions and reports progress, completion, termination, errors and cancellation to
 * the callback given to init. A separate fingerprint section builds an administrator template from
 * three mutually matching captures and checks later captures against the stored administrator
 * templates.
 */
package com.quanetia.android.module.workbench.policy;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.dao.AdminFingerprintDao;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.QRCodeCTIDInfo;
import com.quanetia.android.module.workbench.model.QRCodeUserInfo;
import com.quanetia.android.module.workbench.model.WorkbenchCtidInfo;
import com.quanetia.android.module.workbench.model.WorkbenchQrcodeInfo;
import com.quanetia.android.module.workbench.model.WorkbenchVisitorInfo;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.SwipeIdCardAction;
import com.quanetia.android.module.workbench.policy.action.VerifyFingerprintAction;
import com.quanetia.android.module.workbench.policy.actiongroup.CardPlusFaceVerificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.CardPlusFpPlusFaceVerificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.CardPlusFpVerificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.CardVerificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.CtidVerificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.FaceIdentificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.FingerprintIdentificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.IdCardVerificationActionGroup;
import com.quanetia.android.module.workbench.policy.actiongroup.VisitorVerificationActionGroup;
import com.quanetia.android.module.workbench.util.LightManager;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton holding one authentication session: public methods run on caller threads while
 * doAuthenticate runs on the executor thread, and both read and write the same cache, runnable and
 * future fields.
 */
public final class AuthenticateManager {

    private static final String TAG = AuthenticateManager.class.getSimpleName();

    public static final String ACTION_ALARM_LIGHT_ON = "com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_ON";
    public static final String ACTION_ALARM_LIGHT_OFF = "com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_OFF";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile AuthenticateManager sInstance;

    /**
     * Held softly, so the context can be cleared under memory pressure; checkInitialized treats a
     * cleared reference the same as no context and every authenticate method then returns false.
     */
    private SoftReference<Context> mContextRef;

    /**
     * Created in init with one thread, so submitted runnables run strictly one after another;
     * destroy shuts it down and sets it to null.
     */
    private ExecutorService mExecutor = null;

    /**
     * Future of the runnable most recently submitted; null after a cancel, and both
     * isActionTaskDone and isAuthenticationCancelled treat null as finished.
     */
    private Future<?> mAuthenticateTask = null;
    /**
     * Shared session state: settings source, callback, verify type, action list and captured
     * input. Created by init, replaced settings come from updateConfig, and destroy closes it and
     * sets it to null.
     */
    private volatile AuthenticateCache mAuthenticateInfo;
    /**
     * The only runnable allowed to act on the cache; an older runnable whose id differs from this
     * one is treated as killed by isRunnableKilled and stops at its next check.
     */
    private volatile AuthenticateRunnable mAuthenticateRunnable;

    private AuthenticateManager() {

    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the lock stops two threads that both saw null from creating two instances.
     */
    public static AuthenticateManager getInstance() {
        if(sInstance == null) {
            synchronized (AuthenticateManager.class) {
                if(sInstance == null) {
                    sInstance = new AuthenticateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only between init and destroy while the context is still reachable; every
     * public authenticate method calls it first and returns false when it fails.
     */
    private boolean checkInitialized() {
        if(mContextRef == null || mContextRef.get() == null) {
            Log.e(TAG, "The context is not specified.");
            return false;
        }

        if(mAuthenticateInfo == null) {
            Log.e(TAG, "The authenticate info is unavailable");
            return false;
        }

        if(mAuthenticateInfo.mSource == null) {
            Log.e(TAG, "The authenticate source is unavailable");
            return false;
        }

        return true;

    }

    /**
     * Treats two cards as the same person only when id, name, validity and birth date all match
     * ignoring case. A null saved card counts as different; a null field on the read metadata
     * throws NullPointerException because equalsIgnoreCase is called on it.
     */
    private boolean isEqual(CitizenIdentityCard savedCitizenIdentityCard, IdCardMetadata idCardMetadata) {
        if(savedCitizenIdentityCard == null) {
            return false;
        }

        return idCardMetadata.getId().equalsIgnoreCase(savedCitizenIdentityCard.getIdentityNumber()) &&
                idCardMetadata.getName().equalsIgnoreCase(savedCitizenIdentityCard.getName()) &&
                idCardMetadata.getValidityTime().equalsIgnoreCase(savedCitizenIdentityCard.getPeriodOfValidity()) &&
                idCardMetadata.getBirth().equalsIgnoreCase(savedCitizenIdentityCard.getBirthDate());

    }

    /**
     * A null stored card never matches, not even a null new card, so the first card of a session
     * is never treated as a repeat.
     */
    private boolean isEqual(String card, String card1) {
        return card != null && card.equals(card1);

    }

    /**
     * Used to ignore a repeated CTID request: both name and identity number must match ignoring
     * case, and a null stored value counts as a mismatch.
     */
    private boolean isEqual(WorkbenchCtidInfo ctidInfo, String name, String identityNumber) {
        if(ctidInfo == null) {
            return false;
        }

        if(ctidInfo.getName() == null || !ctidInfo.getName().equalsIgnoreCase(name)) {
            return false;
        }

        if(ctidInfo.getIdentityNumber() == null || !ctidInfo.getIdentityNumber().equalsIgnoreCase(identityNumber)) {
            return false;
        }

        return true;
    }

    /**
     * Same repeat test for QR CTID data, comparing the authorization data and business number
     * ignoring case; a null stored value never matches.
     */
    private boolean isEqual(WorkbenchQrcodeInfo qrcodeInfo, String auth, String businessNumber) {
        if(qrcodeInfo == null) {
            return false;
        }

        if(qrcodeInfo.getAuth() == null || !qrcodeInfo.getAuth().equalsIgnoreCase(auth)) {
            return false;
        }

        if(qrcodeInfo.getBusinessNumber() == null || !qrcodeInfo.getBusinessNumber().equalsIgnoreCase(businessNumber)) {
            return false;
        }

        return true;
    }

    /**
     * Two visitor records match only when neither is null and equals reports them equal.
     */
    private boolean isEqual(WorkbenchVisitorInfo visitorInfo1, WorkbenchVisitorInfo visitorInfo2) {
        if(visitorInfo1 == null || visitorInfo2 == null) {
            return false;
        }

        if(visitorInfo1.equals(visitorInfo2)) {
            return true;
        }

        return false;
    }


    /**
     * Reads every threshold and switch afresh from persisted settings, so init and updateConfig
     * both pick up the current values. Each call builds a new source without the callback; callers
     * attach it through withSource.
     */
    private AuthenticateSource createDefaultAuthenticateSource(Context context) {
        // The interval is read as index 0 for the light start time and index 1 for the end time in
        // the builder below.
        int[] lightTimeInterval = SettingManager.getDefault().getLightTimeInterval(context);

        // Bind device ID
        String deviceId = SettingManager.getDefault().getDeviceId(context);

        // The configured detect level indexes the analyzer's threshold table; for example level 1
        // picks livenessThresholds[1]. When the analyzer supplies no table the score stays 0, and
        // a level outside the table throws ArrayIndexOutOfBoundsException.
        float[] livenessThresholds = FaceAnalyzer.getInstance().getDefaultLivenessThresholds();
        float livenessThreshold = 0;
        if(livenessThresholds != null) {
            int pos = SettingManager.getDefault().getProperty(context,
                    "pref_key_liveness_detect_level", SettingManager.DEFAULT_LIVENESS_DETECT_LEVEL);
            livenessThreshold = livenessThresholds[pos];
        }

        // Face, fingerprint and card switches are each the AND of the device capability and the
        // user setting, so either one off disables the feature; liveness likewise needs analyzer
        // support and the setting.
        return new AuthenticateSource.Builder()
                .setFaceIdentificationThreshold(SettingManager.getDefault().getProperty(context,
                        "pref_key_face_identification_threshold", SettingManager.DEFAULT_FACE_IDENTIFICATION_THRESHOLD))
                .setDeviceId(deviceId)
                .setFaceVerificationThreshold(SettingManager.getDefault().getProperty(context,
                        "pref_key_face_verification_threshold", SettingManager.DEFAULT_FACE_VERIFICATION_THRESHOLD))
                .setFaceIdVerifyThreshold(SettingManager.getDefault().getProperty(context,
                        "pref_key_face_id_verify_threshold", SettingManager.DEFAULT_FACE_ID_VERIFY_THRESHOLD))
                .setFaceContinuousFailTimes(SettingManager.getDefault().getProperty(context,
                        "pref_key_face_continuous_fail_times", SettingManager.DEFAULT_FACE_CONTINUOUS_FAIL_TIMES))
                .setFaceContinuousSuccessTimes(SettingManager.getDefault().getProperty(context,
                        "pref_key_face_continuous_success_times", SettingManager.DEFAULT_FACE_CONTINUOUS_SUCCESS_TIMES))
                .setFpContinuousFailTimes(SettingManager.getDefault().getProperty(context,
                        "pref_key_fp_continuous_fail_times", SettingManager.DEFAULT_FP_CONTINUOUS_FAIL_TIMES))
                .setFpContinuousSuccessTimes(SettingManager.getDefault().getProperty(context,
                        "pref_key_fp_continuous_success_times", SettingManager.DEFAULT_FP_CONTINUOUS_SUCCESS_TIMES))
                .setFpIdentificationThreshold(SettingManager.getDefault().getProperty(context,
                        "pref_key_fp_identification_threshold", SettingManager.DEFAULT_FP_IDENTIFICATION_THRESHOLD))
                .setFpVerificationThreshold(SettingManager.getDefault().getProperty(context,
                        "pref_key_fp_verification_threshold", SettingManager.DEFAULT_FP_VERIFICATION_THRESHOLD))
                .setLightStartTime(lightTimeInterval[0])
                .setLightEndTime(lightTimeInterval[1])
                .setPersistFailedEventLog(SettingManager.getDefault().getProperty(context,
                        "pref_key_persist_failed_event_log", true))
                .setIdCardVerificationMode(SettingManager.getDefault().getProperty(context,
                        "pref_key_idcard_verification_mode", SettingManager.DEFAULT_IDCARD_VERIFICATION_MODE))
                .setDistanceDetectEnabled(DeviceConfig.getDefault().isDistanceDetectEnabled(context))
                .setCAEnabled(SettingManager.getDefault().getProperty(context, "pref_key_ca_enabled",
                        false))
                .setDebugEnabled(SettingManager.getDefault().getProperty(context, "pref_key_debug_mode",
                        false))
                .setDuplicatedAuthenticationInterval(SettingManager.getDefault().getProperty(context,
                        "pref_key_duplicated_punch_interval", SettingManager.DEFAULT_DUPLICATED_PUNCH_INTERVAL))
                .setEventLogCircularDeletingEnabled(SettingManager.getDefault().getProperty(context,
                        "pref_key_event_log_circular_deleting_enabled", false))
                .setEventPictureCircularDeletingEnabled(SettingManager.getDefault().getProperty(context,
                        "pref_key_event_picture_circular_deleting_enabled", true))
                .setFaceIdentificationEnabled(DeviceConfig.getDefault().isFaceIdentificationEnabled(context)
                        && SettingManager.getDefault().isFaceIdentificationEnabled(context))
                .setFingerprintIdentificationEnabled(DeviceConfig.getDefault().isFingerprintIdentificationEnabled(context)
                        && SettingManager.getDefault().isFingerprintIdentificationEnabled(context))
                .setCardVerificationEnabled(DeviceConfig.getDefault().isCardVerificationEnabled(context)
                        && SettingManager.getDefault().isCardVerificationEnabled(context))
                .setLivenessEnabled(FaceAnalyzer.getInstance().isLivenessSupported()
                        && SettingManager.getDefault().getProperty(context, "pref_key_liveness_detect_enabled",
                        true))
                .setLivenessScore(livenessThreshold)
                .setAccessControlMode(SettingManager.getDefault().getProperty(context,
                        "pref_key_access_control_mode", SettingManager.DEFAULT_ACCESS_CONTROL_MODE))
                .setNeverSavingEventLog(SettingManager.getDefault().getProperty(context,
                        " pref_key_never_saving_event_log", false))
                .setPrintEventLogEnabled(SettingManager.getDefault().getProperty(context,
                        "pref_key_print_event_log", false))
                .setPrintInterval(SettingManager.getDefault().getProperty(context,
                        "pref_key_print_interval", SettingManager.DEFAULT_PRINT_INTERVAL))
                .setWhitelistEnabled(SettingManager.getDefault().getProperty(context,
                        "pref_key_whitelist_enabled", false))
                .setCardCombinationVerificationType(SettingManager.getDefault().getProperty(context,
                        "pref_key_card_combination_verification_type", SettingManager.DEFAULT_CARD_COMBINATION_VERIFICATION_TYPE))
                .setWiegandOutDataType(SettingManager.getDefault().getProperty(context,
                        "pref_key_wiegand_out_data_type", SettingManager.DEFAULT_WIEGAND_OUT_DATA_TYPE))
                .build();
    }

    /**
     * Must be called before any authenticate method. Creates the worker executor, builds the
     * settings source with the callback attached, and stores the callback in the cache too, since
     * the cache's copy is the one the run loop and entry points call.
     */
    public void init(Context context, AuthenticateCallback callback) {
        mContextRef = new SoftReference<Context>(context);
        mExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Authenticate", 10));
        AuthenticateSource authenticateSource = new AuthenticateSource.Builder()
                .withSource(createDefaultAuthenticateSource(context))
                .setAuthenticateCallback(callback)
                .build();
        // A new cache replaces any earlier one, so nothing from a previous session carries over.
        mAuthenticateInfo = new AuthenticateCache();
        mAuthenticateInfo.mSource = authenticateSource;
        mAuthenticateInfo.mCallback = callback;
    }

    /**
     * Rebuilds the settings but keeps the callback from init, then reschedules the light alarm
     * with the new start and end times; before init it does nothing.
     */
    public void updateConfig(Context context) {
        if(mAuthenticateInfo == null) {
            return;
        }

        AuthenticateSource authenticateSource = new AuthenticateSource.Builder()
                .withSource(createDefaultAuthenticateSource(context))
                .setAuthenticateCallback(mAuthenticateInfo.mCallback)
                .build();
        mAuthenticateInfo.mSource = authenticateSource;
        LightManager.setAlarm(context, mAuthenticateInfo.mSource.getLightStartTime(), mAuthenticateInfo.mSource.getLightEndTime());
    }

    /**
     * Consulted only by authenticateFace. mLocked is set when the run loop finishes the action
     * list or a group terminates, and while it holds, new faces are accepted only in the
     * entity-action case handled there; an UNKNOWN verify type counts as unlocked.
     */
    private boolean checkAuthenticateLocked() {

        //如果是比对关闭状态，不处理人脸
        if(mAuthenticateInfo.mVerifyType == VerifyType.UNKNOWN)return false;

        return mAuthenticateInfo != null && mAuthenticateInfo.mLocked.get();
    }

    /**
     * A session counts as running when the cache reports one in progress or the last submitted
     * task has not finished; isIdle returns the negation.
     */
    private boolean isAuthenticationRunning() {
        return  !mAuthenticateInfo.isNull() && (mAuthenticateInfo.isRunning() || !isActionTaskDone());
    }

    private boolean isAuthenticationCancelled() {
        return mAuthenticateTask == null || mAuthenticateTask.isCancelled();
    }

    /**
     * A null future counts as done, so a new run may be submitted after a cancel.
     */
    private boolean isActionTaskDone() {
        return mAuthenticateTask == null || mAuthenticateTask.isDone();
    }

    /**
     * Order matters. Killing the runnable first makes the worker return at its next
     * isRunnableKilled check instead of reporting a result; cancel(false) does not interrupt an
     * action already executing. onCancelled receives the verify type before reset runs, and
     * cleanupActions comes before reset.
     */
    private void cancelCurrentAuthentication() {
        if(mAuthenticateRunnable != null) {
            mAuthenticateRunnable.kill();
            mAuthenticateRunnable = null;
        }
        if(mAuthenticateInfo != null) {
            mAuthenticateInfo.cancel();
        }
        if(mAuthenticateTask != null) {
            mAuthenticateTask.cancel(false);
            mAuthenticateTask = null;
        }

        if(mAuthenticateInfo != null) {
            if(mAuthenticateInfo.mCallback != null) {
                mAuthenticateInfo.mCallback.onCancelled(mAuthenticateInfo.mVerifyType);
            }

            mAuthenticateInfo.cleanupActions();
            mAuthenticateInfo.reset();
        }
    }

    /**
     * Returns true when nothing is running or the running session was cancelled. With tryCancel
     * false the running session is always cancelled; otherwise only when its priority is less than
     * or equal to the new one. For example, running 5 and new 5 cancels, running 7 and new 5
     * returns false.
     */
    private boolean tryCancelIfRunning(int priority, boolean tryCancel) {
        if(!isAuthenticationRunning()) {
            return true;
        }

        if(!tryCancel || mAuthenticateInfo.getCurrentAuthenticationPriority() <= priority) {
            cancelCurrentAuthentication();
            return true;
        }
        return false;
    }

    /**
     * NONE when there is no current action, so callers' comparisons with FACE, FP or ENTITY fail
     * and the input is not treated as awaited.
     */
    private Action.Type getProceedingActionType() {
        Action action = mAuthenticateInfo.getCurrentAction();
        return action != null ? action.getType() : Action.Type.NONE;
    }

    /**
     * Falls back to NONCOERCIVE when the cache has no current action.
     */
    private Action.Level getProceedingActionLevel() {
        Action action = mAuthenticateInfo.getCurrentAction();
        return action != null ? action.getLevel() : Action.Level.NONCOERCIVE;
    }

    /**
     * A runnable counts as killed when it is null, was flagged by kill or by finishing, or has
     * been superseded by startAuthenticate installing a runnable with another id.
     */
    private boolean isRunnableKilled(AuthenticateRunnable runnable) {
        return runnable == null || runnable.isKilled() || !runnable.equals(mAuthenticateRunnable);
    }

    /**
     * Runs after a non-coercive action fails: executes the remaining coercive actions in turn
     * until none is left, then locks and reports completion. It exits quietly when the runnable is
     * superseded, the session or action is cancelled, or the verify type is UNKNOWN or invalid.
     */
    private void handleCoerciveActionIfExists(AuthenticateRunnable runnable) throws InterruptedException {
        while(true) {
            if(isRunnableKilled(runnable)) {
                return;
            }

            if(mAuthenticateInfo.isCancelled()) {
                return;
            }

            if(mAuthenticateInfo.mVerifyType == VerifyType.UNKNOWN) {
                return;
            }

            if(!mAuthenticateInfo.validateVerifyType()) {
                return;
            }

            // Null here means every remaining coercive action has been handled, which is the only
            // path to onCompleted inside this loop.
            Action action = mAuthenticateInfo.getCurrentCoerciveAction();
            if(action == null) {
                if(isRunnableKilled(runnable)) {
                    return;
                }
                // Locked before onCompleted so that faces arriving while the callback runs are
                // refused by authenticateFace.
                mAuthenticateInfo.mLocked.set(true);
                if(mAuthenticateInfo.mCallback != null) {
                    mAuthenticateInfo.mCallback.onCompleted(mAuthenticateInfo.mVerifyType, mAuthenticateInfo.getStatus());
                }

                mAuthenticateInfo.reset();
                return;
            }

            if(action != null && action.isCancelled()) {
                return;
            }

            try {
                // Any state other than the three handled below leaves the current action in place,
                // so it is executed again after the 10 ms pause.
                Action.State state = action.execute(mContextRef.get(),  mAuthenticateInfo);
                if(isRunnableKilled(runnable)) {
                    return;
                }

                if(state == Action.State.SUCCEEDED) {
                    mAuthenticateInfo.moveToNextAction();
                    mAuthenticateInfo.mCallback.onProgress(action,
                            mAuthenticateInfo.mVerifyType, mAuthenticateInfo.getCurrentAuthenticationProgress());
                }

                // A failed coercive action is still passed over, so the loop goes on with the next
                // one instead of stopping.
                if(state == Action.State.FAILED) {
                    mAuthenticateInfo.moveToNextAction();
                    mAuthenticateInfo.mCallback.onProgress(action,
                            mAuthenticateInfo.mVerifyType, mAuthenticateInfo.getCurrentAuthenticationProgress());
                }

                if (state == Action.State.PENDING) {
                    // A pending action is retried after 100 ms, plus the 10 ms pause at the end of
                    // the loop.
                    ThreadHelper.sleep(100);
                }
            } catch (Exception e) {
                // The stack trace is printed only when debug mode was read from settings;
                // otherwise just the message is logged.
                if(mAuthenticateInfo.mSource.DEBUG) {
                    e.printStackTrace();
                } else {
                    Log.e(TAG, "Error:" + e.getMessage());
                }
                if(isRunnableKilled(runnable)) {
                    return;
                }
                // Advancing past the throwing action stops the loop from retrying it forever; the
                // error is reported and the remaining coercive actions still run.
                mAuthenticateInfo.moveToNextAction();
                if(mAuthenticateInfo.mCallback != null) {
                    mAuthenticateInfo.mCallback.onError(action, e.getMessage());
                }
            }

            ThreadHelper.sleep(10);
        }

    }

    /**
     * Runs actions while each one succeeds. SUCCEEDED goes on at once to the next action; PENDING
     * ends the run but leaves the action current, so the next submitted run, for example after a
     * new frame, resumes it. FAILED hands over to the coercive phase, and TERMINATED locks and
     * ends the session.
     */
    private void doAuthenticate(AuthenticateRunnable runnable) {
        Action.State state = null;
        do {
            if(isRunnableKilled(runnable)) {
                return;
            }

            if(mAuthenticateInfo.isCancelled()) {
                return;
            }
            if(mAuthenticateInfo.mVerifyType == VerifyType.UNKNOWN) {
                return;
            }
            if(!mAuthenticateInfo.validateVerifyType()) {
                return;
            }

            // A null action here means every action succeeded: the cache is locked, completion is
            // reported with the cache's status, and the session is reset.
            Action action = mAuthenticateInfo.getCurrentAction();
            if(action == null) {
                if(isRunnableKilled(runnable)) {
                    return;
                }
                mAuthenticateInfo.mLocked.set(true);
                if(mAuthenticateInfo.mCallback != null) {
                    mAuthenticateInfo.mCallback.onCompleted(mAuthenticateInfo.mVerifyType, mAuthenticateInfo.getStatus());
                }

                mAuthenticateInfo.reset();
                return;
            }

            // A cancelled action ends the run without any callback; cancelCurrentAuthentication
            // has already sent onCancelled.
            if(action != null && action.isCancelled()) {
                return;
            }

            try {
                state = action.execute(mContextRef.get(), mAuthenticateInfo);
                if (isRunnableKilled(runnable)) {
                    return;
                }
                if (state == Action.State.SUCCEEDED) {
                    mAuthenticateInfo.moveToNextAction();
                    mAuthenticateInfo.mCallback.onProgress(action,
                            mAuthenticateInfo.mVerifyType, mAuthenticateInfo.getCurrentAuthenticationProgress());

                }

                // Control never returns to this loop after a failure: handleCoerciveActionIfExists
                // either completes the session or exits early.
                if (state == Action.State.FAILED) {
                    mAuthenticateInfo.moveToNextAction();
                    mAuthenticateInfo.mCallback.onProgress(action,
                            mAuthenticateInfo.mVerifyType, mAuthenticateInfo.getCurrentAuthenticationProgress());
                    handleCoerciveActionIfExists(runnable);

                    return;
                }

                // A terminated group skips the coercive actions entirely and reports onTerminate
                // instead of onCompleted.
                if (state == Action.State.TERMINATED) {
                    if (isRunnableKilled(runnable)) {
                        return;
                    }

                    if (action != null && action.isCancelled()) {
                        return;
                    }

                    // Locking before onTerminate keeps authenticateFace from starting over while
                    // the terminate callback runs.
                    mAuthenticateInfo.mLocked.set(true);
                    if (mAuthenticateInfo.mCallback != null) {
                        mAuthenticateInfo.mCallback.onTerminate(mAuthenticateInfo.mVerifyType);
                    }

                    mAuthenticateInfo.cleanupActions();
                    mAuthenticateInfo.reset();

                    return;
                }
            } catch (Exception e) {
                // If execute throws, state keeps its value from the previous iteration, so after
                // an earlier success the do-while goes round once more after the reset below.
                if (mAuthenticateInfo.mSource.DEBUG) {
                    e.printStackTrace();
                } else {
                    Log.e(TAG, "Error:" + e.getMessage());
                }

                if (isRunnableKilled(runnable)) {
                    return;
                }

                // Error and reset happen only if this runnable is still the current one, so a
                // superseded run cannot clear the newer session's state.
                if (mAuthenticateInfo != null && mAuthenticateInfo.mCallback != null) {
                    mAuthenticateInfo.mCallback.onError(action, e.getMessage());
                }

                mAuthenticateInfo.reset();
            }

            // Short pause before the next action or before the loop ends.
            ThreadHelper.sleep(10);
        } while (state == Action.State.SUCCEEDED);
    }

    /**
     * Installing the new runnable before submitting makes any earlier runnable still on the
     * executor fail isRunnableKilled and stop. Because the executor has one thread, the new
     * runnable starts only after the earlier one returns.
     */
    private void startAuthenticate() {
        mAuthenticateRunnable = null;
        mAuthenticateRunnable = new AuthenticateRunnable();
        mAuthenticateTask = null;
        mAuthenticateTask = mExecutor.submit(mAuthenticateRunnable);
    }

    /**
     * Clearing the stale flag tells actions this frame is new; the card-combination methods set it
     * back to true when a card is read.
     */
    private void specifyAuthenticateImage(byte[] imageBgr24, int imageWidth, int imageHeight) {
        mAuthenticateInfo.setPreviewFrameBuf(imageBgr24);
        mAuthenticateInfo.mPreviewFrameWidth = imageWidth;
        mAuthenticateInfo.mPreviewFrameHeight = imageHeight;
        mAuthenticateInfo.mIsPreviewImageStale = false;
    }

    private void specifyIdPhoto(byte[] photoBuf, int photoLength) {
        mAuthenticateInfo.setIdPhotoBuf(photoBuf, photoLength);
    }

    private void specifyIdBgrPhoto(byte[] photoBuf, int photoLength) {
        mAuthenticateInfo.setIdPhotoBgrBuf(photoBuf, photoLength);
    }

    /**
     * The card's fingerprint template is kept only when the card holds one and the verification
     * mode includes fingerprint; copyOf trims the buffer to the declared length, e.g. 512 bytes of
     * a 1024-byte array.
     */
    private void specifyIdCardMetadata(IdCardMetadata idCardMetadata) {
        mAuthenticateInfo.setCitizenIdentityCard(EntityUtils.asCitizenIdentityCard(idCardMetadata));
        specifyIdPhoto(idCardMetadata.getPhotoData(), idCardMetadata.getPhotoLength());
        specifyIdBgrPhoto(idCardMetadata.getBgrPhotoData(), idCardMetadata.getBgrPhotoLength());

        if(idCardMetadata.getFpLength() > 0) {
            if(shouldVerifyIdFingerprint(mAuthenticateInfo.mSource.getIdCardVerificationMode())) {
                mAuthenticateInfo.setIdVerifiedFingerprintTemplate(Arrays.copyOf(idCardMetadata.getFpData(), idCardMetadata.getFpLength()));
            }
        }
    }

    /**
     * Returns true when the frame was taken and a run submitted. While a task is still executing
     * the frame is dropped, not queued. A running session accepts the frame only when its
     * proceeding action expects a face; with no session, face identification starts if enabled.
     */
    public boolean authenticateFace(byte[] imageBgr24, int imageWidth, int imageHeight) {
        if(!checkInitialized()) {
            return false;
        }

        if(checkAuthenticateLocked()) {
            // A locked authentication only resumes for an entity action that waits for a fresh preview image
            if(mAuthenticateInfo.mIsPreviewImageStale && getProceedingActionType() == Action.Type.ENTITY) {
                specifyAuthenticateImage(imageBgr24, imageWidth, imageHeight);
                startAuthenticate();
                return true;
            }
            return false;
        }

        if(!isActionTaskDone()) {
            return false;
        }

        // A running authentication is only continued when its proceeding action expects a face.
        boolean authenticateEnabled = isAuthenticationRunning();
        if(authenticateEnabled && getProceedingActionType() != Action.Type.FACE) {
            return false;
        }

        // Face identification starts only from idle; a session of another type is never cancelled
        // by a face frame.
        if(!authenticateEnabled && mAuthenticateInfo.mSource.isFaceIdentificationEnabled()) {
            mAuthenticateInfo.setupActions(VerifyType.TYPE_FACE, new FaceIdentificationActionGroup());
            authenticateEnabled = true;
        }

        if(!authenticateEnabled) {
            return false;
        }

        specifyAuthenticateImage(imageBgr24, imageWidth, imageHeight);
        startAuthenticate();
        return true;
    }

    /**
     * Continues a session whose proceeding action expects a fingerprint. Otherwise it cancels a
     * running session of equal or lower priority than fingerprint identification and starts one,
     * if enabled. A sample that arrives while a fingerprint action is still executing is dropped.
     */
    public boolean authenticateFingerprint(byte[] fingerImageBuf, int imageWidth, int imageHeight, byte[] acquiredFingerprintTemplate) {
        if(!checkInitialized()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean needProccessing = wasRunning && getProceedingActionType() == Action.Type.FP;
        if(!needProccessing) {
            if(wasRunning && !tryCancelIfRunning(FingerprintIdentificationActionGroup.PRIORITY, true)) {
                return false;
            }

            if (!mAuthenticateInfo.mSource.isFingerprintIdentificationEnabled()) {
                return false;
            } else {
                FingerprintIdentificationActionGroup actionGroup = new FingerprintIdentificationActionGroup();
                mAuthenticateInfo.setupActions(VerifyType.TYPE_FP, actionGroup);
            }
        } else {
            if(needProccessing && !isActionTaskDone()) {
                return false;
            }
        }

        // The sample replaces any earlier one and is marked fresh; onFingerprintCaptured is sent
        // before the run is submitted.
        mAuthenticateInfo.setFingerImageBuf(fingerImageBuf);
        mAuthenticateInfo.mFingerImageWidth = imageWidth;
        mAuthenticateInfo.mFingerImageHeight = imageHeight;
        mAuthenticateInfo.setAcquiredFingerprintTemplate(acquiredFingerprintTemplate);
        mAuthenticateInfo.mIsFingerImageStale = false;
        mAuthenticateInfo.mCallback.onFingerprintCaptured();

        startAuthenticate();

        return true;
    }

    /**
     * Takes a match result computed outside this class for the ID card's fingerprint. It is
     * accepted only when no task is executing and the proceeding action is a fingerprint one. The
     * score is scaled by 1/100, so 87 becomes 0.87.
     */
    public boolean authenticateIdCardFingerprint(byte[] fingerImageBuf, int imageWidth, int imageHeight,
                                                 boolean isMatch, int matchScore) {
        if(!checkInitialized()) {
            return false;
        }

        boolean needProccessing = isActionTaskDone() && getProceedingActionType() == Action.Type.FP;
        if(!needProccessing) {
            return false;
        }

        mAuthenticateInfo.setIdCardFingerprintVerificationStatus(isMatch ? AuthenticateStatus.SUCCEEDED : AuthenticateStatus.FAILED);
        mAuthenticateInfo.setFingerprintSimilarity(matchScore*1.0f/100);

        // A null image keeps whatever finger image the cache already has; only the match status
        // and similarity are updated.
        if(fingerImageBuf != null) {
            mAuthenticateInfo.setFingerImageBuf(fingerImageBuf);
            mAuthenticateInfo.mFingerImageWidth = imageWidth;
            mAuthenticateInfo.mFingerImageHeight = imageHeight;
            mAuthenticateInfo.mIsFingerImageStale = false;
        }

        startAuthenticate();

        return true;
    }

    /**
     * Dispatches on the configured card combination type; only when none of the three combination
     * types is set does the plain card flow below run.
     */
    public boolean authenticateCard(String card) {
        if(!checkInitialized()) {
            return false;
        }

        int cardCombinationVerificationType = mAuthenticateInfo.mSource.getCardCombinationVerificationType();
        if( cardCombinationVerificationType == VerifyType.TYPE_CARD_FACE) {
            return authenticateCardPlusFace(card);
        }else if(cardCombinationVerificationType == VerifyType.TYPE_CARD_FP) {
            return authenticateCardPlusFp(card);
        }else if(cardCombinationVerificationType == VerifyType.TYPE_CARD_FP_FACE) {
            return authenticateCardPlusFpPlusFace(card);
        }

        if(!mAuthenticateInfo.mSource.isCardVerificationEnabled()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CARD;
        // A repeated read of the same card during a card session is ignored, which stops one card
        // held on the reader from restarting the session; a different card restarts it.
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getCard(), card)) {
                return false;
            }
            cancelCurrentAuthentication();
        } else {
            // tryCancel is false here, so a plain card read cancels any other running session
            // whatever its priority.
            if(wasRunning && !tryCancelIfRunning(CardVerificationActionGroup.PRIORITY, false)) {
                return false;
            }
        }


        // Group setup, card storage and the onCardRead callback all happen before the run is
        // submitted, so the first action already sees the card.
        CardVerificationActionGroup actionGroup = new CardVerificationActionGroup();
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CARD, actionGroup);

        mAuthenticateInfo.setCard(card);
        mAuthenticateInfo.mCallback.onCardRead(VerifyType.TYPE_CARD, card);

        SoundPlayer.play(mContextRef.get(), R.raw.beep2, 50);

        startAuthenticate();

        return true;
    }

    /**
     * 卡加人脸
     * @param card
     * @return
     */
    public boolean authenticateCardPlusFace(String card) {
        // Starts a card-then-face session. The same card during a running card-plus-face session
        // is ignored; another running session is cancelled only when its priority is not above
        // this group's.
        if(!checkInitialized()) {
            return false;
        }

        if(!mAuthenticateInfo.mSource.isCardVerificationEnabled()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CARD_FACE;
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getCard(), card)) {
                return false;
            }
            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(CardPlusFaceVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        CardPlusFaceVerificationActionGroup actionGroup = new CardPlusFaceVerificationActionGroup();
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CARD_FACE, actionGroup);

        mAuthenticateInfo.setCard(card);
        // Both stale flags are set so that neither a face frame nor a fingerprint captured before
        // this card read is used by the new session.
        mAuthenticateInfo.setIsFingerImageStale(true);
        mAuthenticateInfo.setIsPreviewImageStale(true);
        mAuthenticateInfo.mCallback.onCardRead(VerifyType.TYPE_CARD_FACE, card);

        SoundPlayer.play(mContextRef.get(), R.raw.beep2, 50);

        startAuthenticate();

        return true;
    }

    /**
     * 卡加指纹
     * @param card
     * @return
     */
    public boolean authenticateCardPlusFp(String card) {
        // Card-then-fingerprint variant of the same flow: same-card repeats are ignored and other
        // sessions are cancelled only by priority.
        if(!checkInitialized()) {
            return false;
        }

        if(!mAuthenticateInfo.mSource.isCardVerificationEnabled()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CARD_FP;
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getCard(), card)) {
                return false;
            }
            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(CardPlusFpVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        CardPlusFpVerificationActionGroup actionGroup = new CardPlusFpVerificationActionGroup();
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CARD_FP, actionGroup);

        mAuthenticateInfo.setCard(card);
        mAuthenticateInfo.setIsFingerImageStale(true);
        mAuthenticateInfo.setIsPreviewImageStale(true);
        mAuthenticateInfo.mCallback.onCardRead(VerifyType.TYPE_CARD_FP, card);

        SoundPlayer.play(mContextRef.get(), R.raw.beep2, 50);

        startAuthenticate();

        return true;
    }

    /**
     * 卡加指纹加人脸
     * @param card
     * @return
     */
    public boolean authenticateCardPlusFpPlusFace(String card) {
        // Card, fingerprint and face variant; it follows the same repeat, priority and stale-flag
        // rules as the two methods above.
        if(!checkInitialized()) {
            return false;
        }

        if(!mAuthenticateInfo.mSource.isCardVerificationEnabled()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CARD_FP_FACE;
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getCard(), card)) {
                return false;
            }
            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(CardPlusFpPlusFaceVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        CardPlusFpPlusFaceVerificationActionGroup actionGroup = new CardPlusFpPlusFaceVerificationActionGroup();
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CARD_FP_FACE, actionGroup);

        mAuthenticateInfo.setCard(card);
        mAuthenticateInfo.setIsFingerImageStale(true);
        mAuthenticateInfo.setIsPreviewImageStale(true);
        mAuthenticateInfo.mCallback.onCardRead(VerifyType.TYPE_CARD_FP_FACE, card);

        SoundPlayer.play(mContextRef.get(), R.raw.beep2, 50);

        startAuthenticate();

        return true;
    }

    /**
     * Returns true when the card data was taken and a run submitted. If an ID card session is
     * waiting at its swipe action, the card is stored and that session resumes. If the same card
     * is read again mid-session it is ignored, and a different card replaces the session. Any
     * other running session is cancelled only by priority.
     */
    public boolean authenticateIdCard(IdCardMetadata idCardMetadata) {
        if(!checkInitialized()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_IDCARD;
        if(sameVerifyTypeRunning) {
            Action action = mAuthenticateInfo.getCurrentAction();

            // When the idcard information has not been specified.
            if(action != null && action instanceof SwipeIdCardAction) {

                // When the previous and the current idcard are different.
                if(!isEqual(mAuthenticateInfo.getCitizenIdentityCard(), idCardMetadata)) {
                    // An unchanged card is not stored again, but the waiting session still
                    // resumes; this path sends no onIdCardRead callback.
                    specifyIdCardMetadata(idCardMetadata);
                }

                SoundPlayer.play(mContextRef.get(), R.raw.beep2, 50);
                startAuthenticate();
                return true;
            } else {

                // When the previous and the current idcard are identical.
                if(isEqual(mAuthenticateInfo.getCitizenIdentityCard(), idCardMetadata)) {
                    return false;
                }

                // When the idcard differs and the running authentication has another priority, it must be cancellable.
                if(mAuthenticateInfo.getCurrentAuthenticationPriority() != 1000
                        && !tryCancelIfRunning(IdCardVerificationActionGroup.PRIORITY, true)) {
                    return false;
                }

                cancelCurrentAuthentication();
            }
        } else {
            if(wasRunning && !tryCancelIfRunning(IdCardVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        // Mode and whitelist switch come from the settings current at this moment, so an
        // updateConfig call afterwards does not change a session already set up.
        IdCardVerificationActionGroup actionGroup = new IdCardVerificationActionGroup(
                mAuthenticateInfo.mSource.getIdCardVerificationMode(), mAuthenticateInfo.mSource.isWhitelistEnabled());
        mAuthenticateInfo.setupActions(VerifyType.TYPE_IDCARD, actionGroup);

        // The card data is stored before onIdCardRead, so the callback and the first action both
        // see the new card.
        specifyIdCardMetadata(idCardMetadata);
        mAuthenticateInfo.mCallback.onIdCardRead(idCardMetadata);

        SoundPlayer.play(mContextRef.get(), R.raw.beep2, 50);

        startAuthenticate();

        return true;
    }

    /**
     * 身份证号验证(只比对姓名和证件号)
     * @param name
     * @param idNumber
     * @return
     */
    public boolean authenticateByCtid(String name, String idNumber) {
        // Builds a CTID session from a name and identity number only. A repeat of the same pair
        // during a CTID session is ignored; a different pair restarts it. Note that create takes
        // the number first and the name second.
        if(!checkInitialized()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CTID;
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getCtidInfo(), name, idNumber)) {
                return false;
            }

            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(CtidVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        CtidVerificationActionGroup actionGroup = new CtidVerificationActionGroup(false);
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CTID, actionGroup);

        WorkbenchCtidInfo ctidInfo = WorkbenchCtidInfo.create(idNumber, name);
        mAuthenticateInfo.setCtidInfo(ctidInfo);
        mAuthenticateInfo.mCallback.onCtidAuthenticated(ctidInfo);

        SoundPlayer.play(mContextRef.get(), R.raw.sound_look_camera);

        startAuthenticate();

        return true;
    }

    /**
     * 访客身份证号验证(比对姓名和证件号)
     * @param visitorInfo
     * @return
     */
    public boolean authenticateVisitorByCtid(WorkbenchVisitorInfo visitorInfo) {
        // Visitor form of the CTID flow; the repeat test uses the visitor's name and number, and
        // the visitor record is stored alongside the CTID info for later actions.
        if(!checkInitialized()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CTID;
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getCtidInfo(), visitorInfo.getVisitorName(), visitorInfo.getVisitorIdentityNumber())) {
                return false;
            }

            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(CtidVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        CtidVerificationActionGroup actionGroup = new CtidVerificationActionGroup(false);
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CTID, actionGroup);

        WorkbenchCtidInfo ctidInfo = WorkbenchCtidInfo.create(visitorInfo.getVisitorIdentityNumber(), visitorInfo.getVisitorName());
        mAuthenticateInfo.setCtidInfo(ctidInfo);
        mAuthenticateInfo.setVisitorInfo(visitorInfo);
        mAuthenticateInfo.mCallback.onVisitorAuthenticated(visitorInfo, VerifyType.TYPE_CTID);

        SoundPlayer.play(mContextRef.get(), R.raw.sound_look_camera);

        startAuthenticate();

        return true;
    }

    /**
     * 访客身份证件验证，验证流程同本地身份证(根据配置信息，走正常流程)
     * @param visitorInfo
     * @return
     */
    public boolean authenticateVisitorByIdCard(WorkbenchVisitorInfo visitorInfo, IdCardMetadata idCardMetadata) {
        // Visitor ID card session, which shares TYPE_IDCARD with authenticateIdCard. Repeats are
        // detected with Objects.equals on the visitor record, where two nulls count as equal.
        // Without card data the callback and swipe sound ask for the card; with card data no
        // visitor callback is sent here.
        if(!checkInitialized()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_IDCARD;
        if(sameVerifyTypeRunning) {
            if(Objects.equals(mAuthenticateInfo.getVisitorInfo(), visitorInfo)) {
                return false;
            }

            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(VisitorVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }


        VisitorVerificationActionGroup actionGroup = new VisitorVerificationActionGroup(
                mAuthenticateInfo.mSource.getIdCardVerificationMode(), mAuthenticateInfo.mSource.isWhitelistEnabled());
        mAuthenticateInfo.setupActions(VerifyType.TYPE_IDCARD, actionGroup);

        mAuthenticateInfo.setVisitorInfo(visitorInfo);

        if(idCardMetadata != null) {
            specifyIdCardMetadata(idCardMetadata);
        } else {
            // No entity information, notice callback before authentication
            mAuthenticateInfo.mCallback.onVisitorAuthenticated(visitorInfo, VerifyType.TYPE_IDCARD);
            SoundPlayer.play(mContextRef.get(), R.raw.sound_swipe_id_card);
        }

        startAuthenticate();

        return true;
    }

    /**
     * 二维码验证(只比对姓名和证件号)
     * @param qrCodeUserInfo
     * @return
     */
    public boolean authenticateQRCodeUserInfoByCtid(QRCodeUserInfo qrCodeUserInfo) {
        // QR flow carrying a name and identity number; it shares the CTID repeat rule and the
        // group flag false with authenticateByCtid.
        if(!checkInitialized()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CTID;
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getCtidInfo(), qrCodeUserInfo.getName(), qrCodeUserInfo.getIdentityNumber())) {
                return false;
            }

            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(CtidVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        CtidVerificationActionGroup actionGroup = new CtidVerificationActionGroup(false);
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CTID, actionGroup);

        WorkbenchCtidInfo ctidInfo = WorkbenchCtidInfo.create(qrCodeUserInfo.getIdentityNumber(), qrCodeUserInfo.getName());
        mAuthenticateInfo.setCtidInfo(ctidInfo);
        mAuthenticateInfo.mCallback.onQRCodeUserInfoAuthenticated(qrCodeUserInfo, VerifyType.TYPE_CTID);

        SoundPlayer.play(mContextRef.get(), R.raw.sound_look_camera);

        startAuthenticate();

        return true;
    }

    /**
     * 二维码验证(直接比对二维码存储的授权ID 和 业务编号)
     * @param qrCodeCTIDInfo
     * @return
     */
    public boolean authenticateQRCodeByCtid(QRCodeCTIDInfo qrCodeCTIDInfo) {
        // QR flow carrying authorization data and a business number; a repeat is judged on those
        // two fields, and the group is built with the flag true instead of false.
        if(!checkInitialized()) {
            return false;
        }

        boolean wasRunning = isAuthenticationRunning();
        boolean sameVerifyTypeRunning = wasRunning && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_CTID;
        if(sameVerifyTypeRunning) {
            if(isEqual(mAuthenticateInfo.getmQrcodeInfo(), qrCodeCTIDInfo.getAuthData(), qrCodeCTIDInfo.getBusinessNumber())) {
                return false;
            }

            cancelCurrentAuthentication();
        } else {
            if(wasRunning && !tryCancelIfRunning(CtidVerificationActionGroup.PRIORITY, true)) {
                return false;
            }
        }

        CtidVerificationActionGroup actionGroup = new CtidVerificationActionGroup(true);
        mAuthenticateInfo.setupActions(VerifyType.TYPE_CTID, actionGroup);

        WorkbenchQrcodeInfo qrcodeInfo = WorkbenchQrcodeInfo.create(qrCodeCTIDInfo.getAuthData(), qrCodeCTIDInfo.getBusinessNumber());
        mAuthenticateInfo.setmQrcodeInfo(qrcodeInfo);
        mAuthenticateInfo.mCallback.onQRCodeAuthenticated(qrCodeCTIDInfo, VerifyType.TYPE_CTID);

        SoundPlayer.play(mContextRef.get(), R.raw.sound_look_camera);

        startAuthenticate();

        return true;
    }

    /**
     * Returns 0 before init or after destroy.
     */
    public int getProceedingVerifyType() {
        return mAuthenticateInfo != null ? mAuthenticateInfo.mVerifyType : 0;
    }

    /**
     * True while a session with a known verify type is at an action that expects a face.
     */
    public boolean isVerifyOrIdentifyFace() {
        return mAuthenticateInfo != null && mAuthenticateInfo.mVerifyType != VerifyType.UNKNOWN && getProceedingActionType() == Action.Type.FACE;
    }

    /**
     * True while an ID card session is at its fingerprint action, the state in which
     * authenticateIdCardFingerprint accepts a result.
     */
    public boolean isVerifyIdCardFingerprint() {

        return mAuthenticateInfo != null && mAuthenticateInfo.mVerifyType == VerifyType.TYPE_IDCARD &&
                getProceedingActionType() == Action.Type.FP;
    }

    public boolean isFaceIdentificationEnabled() {
        return mAuthenticateInfo != null && mAuthenticateInfo.mSource.isFaceIdentificationEnabled();
    }

    public boolean isIdle() {
        return !isAuthenticationRunning();
    }

    /**
     * Falls back to the settings default when there is no cache.
     */
    public int getIdCardVerificationMode() {
        return mAuthenticateInfo != null ? mAuthenticateInfo.mSource.getIdCardVerificationMode() : SettingManager.DEFAULT_IDCARD_VERIFICATION_MODE;
    }

    /**
     * Switches the light on only when asked and the current time is inside the configured window,
     * otherwise forces it off, then schedules the alarm again with the current start and end
     * times.
     */
    public void updateLightAlarm(Context context, boolean alarmOn) {
        if(mAuthenticateInfo == null || mAuthenticateInfo.mSource == null) {
            return;
        }
        if(alarmOn && LightManager.isTimeInRange(context)) {
            mAuthenticateInfo.mCallback.lightOn();
        } else {
            mAuthenticateInfo.mCallback.forceLightOff();
        }

        LightManager.setAlarm(context, mAuthenticateInfo.mSource.getLightStartTime(),
                mAuthenticateInfo.mSource.getLightEndTime());
    }

    public void cancel() {
        this.cancelCurrentAuthentication();
    }

    /**
     * Cancels the alarm while the context is still held, interrupts the worker with shutdownNow,
     * cancels the session, which sends onCancelled, and only then drops the context and closes the
     * cache; a close error is printed and the cache is still set to null.
     */
    public void destroy() {
        if(mContextRef != null && mContextRef.get() != null) {
            LightManager.cancelAlarm(mContextRef.get());
        }

        if(mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }

        cancelCurrentAuthentication();

        mContextRef = null;


        if(mAuthenticateInfo != null) {
            try {
                mAuthenticateInfo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mAuthenticateInfo = null;
        }
    }

    /**
     * Carries a random id so that isRunnableKilled can tell whether this runnable is still the one
     * startAuthenticate installed last.
     */
    private class AuthenticateRunnable implements Runnable {
        private volatile boolean isKilled = false;
        private String id = UUID.randomUUID().toString();

        public AuthenticateRunnable() {

        }

        public String getId() {
            return  id;
        }

        public void kill() {
            isKilled = true;
        }

        public boolean isKilled() {
            return isKilled;
        }

        @Override
        public void run() {
            // A runnable killed before the executor reached it does no work.
            if(isKilled) {
                return;
            }
            doAuthenticate(this);
            // Marked killed after the loop returns, so a finished runnable also counts as killed.
            isKilled = true;
        }

        /**
         * Equality is by id alone; two runnables are equal only when they hold the same UUID
         * string.
         */
        @Override
        public boolean equals(Object other) {
            if(other == null) {
                return false;
            }

            if(!(other instanceof AuthenticateRunnable)) {
                return false;
            }

            AuthenticateRunnable runnable = (AuthenticateRunnable)other;
            if(id != null && id.equals(runnable.id)) {
                return true;
            }

            return false;
        }
    }

    /**
     * True only for the two ID card modes that include a fingerprint step; specifyIdCardMetadata
     * uses it to decide whether to keep the card's template.
     */
    private boolean shouldVerifyIdFingerprint(int verificationMode) {
        if(verificationMode == SettingManager.IDCARD_VERIFICATION_MODE_FACE_FP || verificationMode == SettingManager.IDCARD_VERIFICATION_MODE_FP_FACE) {
            return true;
        }

        return false;
    }

    //region 指纹注册及登录

    private byte[] mCurrentEnrollTemplate;

    /** 暂存指纹模板，需要录入3个 */
    private ArrayList<byte[]> mTemporaryTemplates;

    /**
     * Counts mismatches: enrollment clears the collected templates after 5, and login clears them
     * after every mismatch.
     */
    private AtomicInteger mFailureCounter;

    /**
     * Future of the latest enrol or login job; new sensor events are dropped while it is still
     * running.
     */
    private Future<?> mEnrollTask;

    /**
     * Copies of the latest event's image and template, written on the caller thread and read by
     * the job thread; buffers are reused between events.
     */
    private byte[] mFingerprintImageBuf;
    private int mFingerprintImageWidth;
    private int mFingerprintImageHeight;
    private byte[] mAcquiredFingerprintTemplate;

    /**
     * 注册指纹，采集指纹信息，会提取模板，共采集3次
     * @param event
     */
    public void enrollFingerPrint(FingerprintSensorEvent event) {
        // Created on first use by either enrollment or login; both share the same list, counter
        // and task.
        if (mTemporaryTemplates == null) {
            mTemporaryTemplates = new ArrayList<>();
            mFailureCounter = new AtomicInteger(0);
        }

        // Events arriving while a job is running are dropped, not queued.
        if (mEnrollTask != null && !mEnrollTask.isDone()) {
            // do nothing
        } else {

            byte[] fingerImageBuf = event.getFingerImageBuf();
            // The buffer is sized by the first image only, so every later image must be no longer
            // than that one or arraycopy throws IndexOutOfBoundsException.
            if (mFingerprintImageBuf == null) {
                mFingerprintImageBuf = new byte[fingerImageBuf.length];
            }
            System.arraycopy(fingerImageBuf, 0, mFingerprintImageBuf, 0, fingerImageBuf.length);
            mFingerprintImageWidth = event.getFingerImageWidth();
            mFingerprintImageHeight = event.getFingerImageHeight();
            byte[] temp = event.getAcquiredFingerprintTemplate();
            if (temp != null) {
                // The template buffer is replaced when the length changes; null means the sensor
                // gave no template and the job extracts one from the image.
                if (mAcquiredFingerprintTemplate == null || mAcquiredFingerprintTemplate.length != temp.length) {
                    mAcquiredFingerprintTemplate = new byte[temp.length];
                }
                System.arraycopy(temp, 0, mAcquiredFingerprintTemplate, 0, temp.length);
            } else {
                mAcquiredFingerprintTemplate = null;
            }

            // Each event gets its own one-thread executor; shutdown right after submit lets that
            // thread end once the job completes.
            ExecutorService executorService = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("EnrollFingerprint", 10));
            mEnrollTask = executorService.submit(new Runnable() {
                @Override
                public void run() {
                    previewFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight);
                    enrollFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight, mAcquiredFingerprintTemplate);
                }
            });
            executorService.shutdown();
        }
    }

    /**
     * 指纹图像预览
     * @param fingerImageBuf
     * @param width
     * @param height
     */
    private void previewFingerprint(byte[] fingerImageBuf, int width, int height) {

        // The preview reaches listeners as a grey-scale bitmap inside an onResponse call with the
        // login response code, paired with a new VerifyFingerprintAction.
        final Bitmap bitmap = ImageConverter.createGreyScaleBitmap(fingerImageBuf, width, height);
        if (mAuthenticateInfo != null && mAuthenticateInfo.mCallback != null) {
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_FINGER_LOGIN, bitmap);
            mAuthenticateInfo.mCallback.onResponse(new VerifyFingerprintAction(), mAuthenticateInfo.mVerifyType, response);
        }

    }

    /**
     * 指纹录入
     * @param fingerImageBuf
     * @param imageWidth
     * @param imageHeight
     * @param acquiredFingerprintTemplate
     */
    private void enrollFingerprint(byte[] fingerImageBuf, int imageWidth, int imageHeight, byte[] acquiredFingerprintTemplate) {
        // Uses the sensor's template when present and extracts one from the image otherwise; if
        // extraction gives null the attempt ends with no sound and no progress update.
        byte[] fingerTemplate;
        int[] score = new int[1];

        if (acquiredFingerprintTemplate == null) {
            fingerTemplate = FingerprintRecognizer.getInstance().extractTemplate(fingerImageBuf, imageWidth, imageHeight, score);
        } else {
            fingerTemplate = Arrays.copyOf(acquiredFingerprintTemplate, acquiredFingerprintTemplate.length);
            score[0] = 100;
        }

        if (fingerTemplate == null) {
            return;
        }

        try {
            // A new template must match every template already kept; the first capture is always
            // kept because the list is empty.
            if (verifyTemplate(fingerTemplate)) {
                SoundPlayer.play(mContextRef.get(), R.raw.beep, 20);
                mTemporaryTemplates.add(fingerTemplate);
            } else {
                SoundPlayer.play(mContextRef.get(), R.raw.sound_press_finger_again, 500);
            }

            // With three kept templates the recognizer picks the best one; if it returns null the
            // third capture is used.
            if (mTemporaryTemplates.size() == 3) {
                mCurrentEnrollTemplate = FingerprintRecognizer.getInstance().getBestTemplate(
                        mTemporaryTemplates.get(0), mTemporaryTemplates.get(1), mTemporaryTemplates.get(2));
                if (mCurrentEnrollTemplate == null) {
                    mCurrentEnrollTemplate = mTemporaryTemplates.get(2);
                }
            }
        } finally {
            // Progress is sent on every attempt that reaches here, rejected ones included; for
            // example two kept templates give 2*100/3 = 66.
            updateProgress(false);
            if (mTemporaryTemplates.size() == 3) {
                AdminFingerprintDao adminFingerprintDao = new AdminFingerprintDao(mContextRef.get());
                AdminFingerprint adminFingerprint = new AdminFingerprint();
                adminFingerprint.setName(mContextRef.get().getString(R.string.workbench_account_admin_fingerprint));
                adminFingerprint.setData(mCurrentEnrollTemplate);
                try {

                    // An insert failure is only printed; the collected templates are cleared
                    // either way, so the three captures must be taken again.
                    adminFingerprintDao.insertIfNotExists(adminFingerprint);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                resetTemporaryCache();
            }
        }
     }

    /**
     * 对比采集到的3个指纹模板
     * @param template
     * @return
     */
    private boolean verifyTemplate(byte[] template) {
        // The threshold comes from settings and defaults to 50; a score of 0 or less against any
        // kept template counts as a mismatch.
        boolean matched = true;

        int exceededThreshold = SettingManager.getDefault().getProperty(mContextRef.get(), "pref_key_fp_enrollment_threshold", 50);
        for(byte[] existTemplate : mTemporaryTemplates) {
            int score = FingerprintRecognizer.getInstance().verify(template, existTemplate, exceededThreshold);
            if(score <= 0) {
                matched = false;
                break;
            }
        }

        // After the fifth mismatch the collected templates are discarded, so enrollment starts
        // again from zero.
        if(!matched) {
            if(mFailureCounter.incrementAndGet() >= 5) {
                resetTemporaryCache();
            }
        }

        return matched;
    }

    /**
     * Clears the mismatch count, the kept templates and the chosen template; fields that were
     * never created are left alone.
     */
    public void resetTemporaryCache() {
        if (mFailureCounter != null) {
            mFailureCounter.set(0);
        }
        if (mTemporaryTemplates != null) {
            mTemporaryTemplates.clear();
        }

        if (mCurrentEnrollTemplate != null) {
            mCurrentEnrollTemplate = null;
        }
    }

    /**
     * preset true reports 100 at once; otherwise progress is kept/3 scaled to 100, and 3 is forced
     * to exactly 100, which 3*100/3 already gives.
     */
    private void updateProgress(boolean preset) {
        int acquiredIndex = preset ? 3 : mTemporaryTemplates.size();
        int progress = acquiredIndex * 100 / 3;
        if (acquiredIndex == 3) {
            progress = 100;
        }

        if(mAuthenticateInfo != null && mAuthenticateInfo.mCallback != null) {
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_FINGER_LOGIN_PROGRESS, progress, true);
            mAuthenticateInfo.mCallback.onResponse(new VerifyFingerprintAction(), mAuthenticateInfo.mVerifyType, response);
        }
    }

    /**
     * 指纹登录验证，会比对录入过的管理员指纹
     * @param event
     */
    public void loginFingerprint(FingerprintSensorEvent event) {
        // Login reuses enrollment's capture buffers, task and counter, so an enrollment job still
        // running also blocks login events.
        if (mTemporaryTemplates == null) {
            mTemporaryTemplates = new ArrayList<>();
            mFailureCounter = new AtomicInteger(0);
        }

        if (mEnrollTask != null && !mEnrollTask.isDone()) {
            // do nothing
        } else {

            byte[] fingerImageBuf = event.getFingerImageBuf();
            if (mFingerprintImageBuf == null) {
                mFingerprintImageBuf = new byte[fingerImageBuf.length];
            }
            System.arraycopy(fingerImageBuf, 0, mFingerprintImageBuf, 0, fingerImageBuf.length);
            mFingerprintImageWidth = event.getFingerImageWidth();
            mFingerprintImageHeight = event.getFingerImageHeight();
            byte[] temp = event.getAcquiredFingerprintTemplate();
            if (temp != null) {
                if (mAcquiredFingerprintTemplate == null || mAcquiredFingerprintTemplate.length != temp.length) {
                    mAcquiredFingerprintTemplate = new byte[temp.length];
                }
                System.arraycopy(temp, 0, mAcquiredFingerprintTemplate, 0, temp.length);
            } else {
                mAcquiredFingerprintTemplate = null;
            }

            ExecutorService executorService = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("EnrollFingerprint", 10));
            mEnrollTask = executorService.submit(new Runnable() {
                @Override
                public void run() {
                    previewFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight);
                    verifyFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight, mAcquiredFingerprintTemplate);
                }
            });
            executorService.shutdown();
        }
    }

    /**
     *  使用从传感器采集的指纹模板与数据库中的比对
     *
     * @param fingerImageBuf 指纹图像数据
     * @param imageWidth 指纹图像宽度
     * @param imageHeight 指纹图像高度
     */
    private void verifyFingerprint(byte[] fingerImageBuf, int imageWidth, int imageHeight, byte[] acquiredFingerprintTemplate) {
        // Loads all stored administrator templates; the beep in finally plays on every path,
        // including an empty table or a failed extraction. Only a match sends progress 100.
        AdminFingerprintDao adminFingerprintDao = new AdminFingerprintDao(mContextRef.get());

        boolean matched = false;
        try {
            List fingerList = adminFingerprintDao.loadAll();
            if (ListUtils.isEmpty(fingerList)) {
                return;
            }

            if (fingerList.size() <= 0) {
                return;
            }

            byte[] fingerTemplate;
            int[] score = new int[1];
            if (acquiredFingerprintTemplate == null) {
                fingerTemplate = FingerprintRecognizer.getInstance().extractTemplate(fingerImageBuf, imageWidth, imageHeight, score);
            } else {
                fingerTemplate = Arrays.copyOf(acquiredFingerprintTemplate, acquiredFingerprintTemplate.length);
                score[0] = 100;
            }

            if (fingerTemplate == null) {
                return;
            }

            matched = verifyFingerprint(fingerList, fingerTemplate);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            SoundPlayer.play(mContextRef.get(), R.raw.beep, 20);
        }

        if(matched) {
            updateProgress(true);
        }
    }

    /**
     * 比对采集到的指纹模板
     * @param fingerList
     * @param capturedTemp
     * @return
     */
    private boolean verifyFingerprint(List<byte[]> fingerList, byte[] capturedTemp) {
        // Succeeds on the first stored template with a positive score against the capture, using
        // the same threshold setting as enrollment.
        boolean matchScore = false;

        int exceededThreshold = SettingManager.getDefault().getProperty(mContextRef.get(), "pref_key_fp_enrollment_threshold", 50);
        for (byte[] item : fingerList) {
            int score = FingerprintRecognizer.getInstance().verify(capturedTemp, item, exceededThreshold);
            if (score > 0) {
                matchScore = true;
                break;
            }
        }

        if (!matchScore) {
            // The counter reaches 1 on the first mismatch, so every mismatch clears the cache and
            // sends progress 0 with a false flag.
            if (mFailureCounter.incrementAndGet() >= 1) {
                resetTemporaryCache();
                if(mAuthenticateInfo != null && mAuthenticateInfo.mCallback != null) {
                    AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_FINGER_LOGIN_PROGRESS, 0, false);
                    mAuthenticateInfo.mCallback.onResponse(new VerifyFingerprintAction(), mAuthenticateInfo.mVerifyType, response);
                }
            }
        }

        return matchScore;
    }

    //endregion

}
