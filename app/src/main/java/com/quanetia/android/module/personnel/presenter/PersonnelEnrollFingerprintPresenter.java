/*
 * Runs fingerprint enrollment for one person. Each usable sensor event is copied into presenter
 * fields and handed to a one-thread background task. That task previews the image and turns it
 * into a template. It then rejects the template if it identifies as a finger already enrolled
 * elsewhere, or if it does not match the samples taken so far. Three matching samples yield a best
 * template, which completeEnrollment stores in the per-finger list and saves in the recognizer
 * under TEMPLATE_PIN. initializeEnrollment must run first because it creates the lists and counter
 * the other methods use; releaseEnrollment nulls them again.
 */
package com.quanetia.android.module.personnel.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanetia.android.biometric.recognizer.FingerprintIdentifyResult;
import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollFingerprintContract;
import com.quanetia.android.module.personnel.provider.source.BiometricTemplateSource;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ThreadFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class PersonnelEnrollFingerprintPresenter extends PersonnelEnrollFingerprintContract.Presenter {
    /**
     * Marks "no finger selected": setEnrollFingerIndex maps it to the not-selected state, and
     * completeEnrollment and cancelEnrollment reset the selection to it.
     */
    public static final int INVALID_FINGER_INDEX = -1;
    private static final int DEFAULT_ENROLL_QUALITY = 10;
    /**
     * Recognizer id for this session's unsaved templates, kept apart from the person's pin so
     * checkTemplateEnrolled can tell session matches from matches against other people.
     */
    private static final String TEMPLATE_PIN = "q7#W77#e777#R7777";
    /**
     * Samples needed per finger; enrollFingerprint passes exactly indexes 0, 1 and 2 to
     * getBestTemplate, so that call must change with this value.
     */
    private static final int MAX_ENROLL_TEMPLATE_COUNT = 3;
    /**
     * Rejections allowed before the collected samples are thrown away; both the duplicate path and
     * the mismatch path count toward it.
     */
    private static final int MAX_VERIFY_FAILURE_TIMES = 5;

    private int mCurrentEnrollFingerIndex = INVALID_FINGER_INDEX;
    /**
     * One entry per finger index with created, edited, deleted and persisted flags; entries loaded
     * from storage carry no template bytes.
     */
    private List<FingerprintTemplate> mFingerprintTemplates;
    /**
     * Reused image buffer, allocated at the first event's length and overwritten by later events;
     * the background task reads this field directly.
     */
    private byte[] mFingerprintImageBuf;
    private int mFingerprintImageWidth;
    private int mFingerprintImageHeight;
    private byte[] mAcquiredFingerprintTemplate;
    /**
     * Current background task; while it is not done, new sensor events are dropped, so only one
     * sample is processed at a time.
     */
    private Future<?> mEnrollTask;
    /**
     * Samples accepted for the finger being enrolled, never more than MAX_ENROLL_TEMPLATE_COUNT
     * because further events are ignored once full.
     */
    private ArrayList<byte[]> mTemporaryTemplates;
    /**
     * Chosen template once three samples exist; completeEnrollment does nothing while this is
     * null.
     */
    private byte[] mCurrentEnrollTemplate;
    /**
     * Atomic because it is incremented on the background task and reset from the view's calls.
     */
    private AtomicInteger mFailureCounter;
    private PersonnelEnrollFingerprintContract.View mView;
    /**
     * Threshold from settings for sample-against-sample checks; mEnrollThreshold below is used
     * only for identify against all stored templates.
     */
    private int mVerifyThreshold;
    private int mEnrollThreshold;

    public PersonnelEnrollFingerprintPresenter(PersonnelEnrollFingerprintContract.View view) {
        mView = view;
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    /**
     * Adds a persisted entry for each stored template of the pin typed in the view; an empty pin
     * or no stored templates adds nothing. Requires mFingerprintTemplates to exist.
     */
    private void loadFingerprintTemplatesIfExists() {
        String pin = mView.getPinInEdit();

        if (TextUtils.isEmpty(pin)) {
            return;
        }

        List<BiometricTemplate> fingerprintTemplates = BiometricTemplateSource.loadFingerprintTemplates(getContext(), pin);

        if (fingerprintTemplates == null || fingerprintTemplates.isEmpty()) {
            return;
        }

        for (BiometricTemplate template : fingerprintTemplates) {
            // Only the finger index is kept; template bytes stay in storage, so these entries hold
            // a null template.
            FingerprintTemplate templateZK = new FingerprintTemplate(template.getIndex(), null);
            templateZK.setPersisted(true);
            mFingerprintTemplates.add(templateZK);
        }
    }

    /**
     * True only when a finger loaded from storage has been marked deleted in this session; a null
     * list gives false.
     */
    private boolean isFingerprintDeleted(int finger) {
        if (mFingerprintTemplates == null) {
            return false;
        }

        int size = mFingerprintTemplates.size();
        FingerprintTemplate template;

        for (int i = 0; i < size; i++) {
            template = mFingerprintTemplates.get(i);
            if (finger == template.getIndex() && template.isPersisted() && template.isDeleted()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counterpart for entries not from storage, i.e. fingers added in this session and then
     * removed.
     */
    private boolean isTemporaryFingerprintDeleted(int finger) {
        if (mFingerprintTemplates == null) {
            return false;
        }

        int size = mFingerprintTemplates.size();
        FingerprintTemplate template;

        for (int i = 0; i < size; i++) {
            template = mFingerprintTemplates.get(i);
            if (finger == template.getIndex() && !template.isPersisted() && template.isDeleted()) {
                return true;
            }
        }

        return false;
    }

    private void previewFingerprint(final byte[] fingerImageBuf, int fingerImageWidth, int fingerImageHeight) {
        // Preview fingerprint image.
        Bitmap fingerprintBitmap = ImageConverter.createGreyScaleBitmap(fingerImageBuf, fingerImageWidth, fingerImageHeight);

        mView.showFingerprintImage(fingerprintBitmap);
    }

    /**
     * Starts a fresh three-sample run for the same finger; the selected finger index is left as
     * is.
     */
    private void resetTemporaryCache() {
        mFailureCounter.set(0);
        mTemporaryTemplates.clear();
        mCurrentEnrollTemplate = null;
    }

    /**
     * Percent is count*100/3 in integer math: 1 sample gives 33, 2 give 66, 3 give 100. status
     * tells the view whether the last sample was accepted.
     */
    private void updateProgress(boolean status) {
        int count = mTemporaryTemplates.size();
        int progressPercent = count * 100 / MAX_ENROLL_TEMPLATE_COUNT;

        if (count == MAX_ENROLL_TEMPLATE_COUNT) {
            progressPercent = 100;
        }

        mView.updateEnrollProgress(progressPercent, status);
    }

    /**
     * Identifies the template against every recognizer template at mEnrollThreshold. A match
     * counts as a duplicate unless it belongs to the finger now being enrolled or to a finger
     * removed in this session, checked both for the typed pin and for TEMPLATE_PIN. Each duplicate
     * shows the score and counts as a failure.
     */
    private boolean checkTemplateEnrolled(byte[] template) {
        FingerprintIdentifyResult identifyResult = FingerprintRecognizer.getInstance().identify(template, mEnrollThreshold);
        // A result with an empty id means no match, so only a non-empty id counts as a hit.
        boolean hasEnrolledTwice = identifyResult != null && !TextUtils.isEmpty(identifyResult.getId());

        if (hasEnrolledTwice) {
            if (identifyResult.getId().equals(mView.getPinInEdit()) && identifyResult.getFingerIndex() == mCurrentEnrollFingerIndex) {
                return false;
            }

            if (identifyResult.getId().equals(mView.getPinInEdit()) && isFingerprintDeleted(identifyResult.getFingerIndex())) {
                return false;
            }

            if (identifyResult.getId().equalsIgnoreCase(TEMPLATE_PIN) && identifyResult.getFingerIndex() == mCurrentEnrollFingerIndex) {
                return false;
            }

            if (identifyResult.getId().equalsIgnoreCase(TEMPLATE_PIN) && isTemporaryFingerprintDeleted(identifyResult.getFingerIndex())) {
                return false;
            }

            mView.showScore(identifyResult.getId(), identifyResult.getFingerIndex(), identifyResult.getScore());

            int count = mFailureCounter.incrementAndGet();

            // On the fifth duplicate the samples are dropped and the progress bar goes back to
            // zero.
            if (count >= MAX_VERIFY_FAILURE_TIMES) {
                resetTemporaryCache();
                mView.updateEnrollProgress(0, true);
            }
        }

        return hasEnrolledTwice;
    }

    /**
     * The new sample must score above zero against every collected sample; with none collected it
     * always passes. For example, if the second of two comparisons returns 0 the sample is
     * rejected and one failure is counted; the fifth failure clears the samples.
     */
    private boolean verifyTemplate(byte[] template) {
        boolean result = true;

        int score;
        int threshold = mVerifyThreshold;
        byte[] compareTemplate;

        for (int i = 0, size = mTemporaryTemplates.size(); i < size; i++) {
            compareTemplate = mTemporaryTemplates.get(i);
            score = FingerprintRecognizer.getInstance().verify(template, compareTemplate, threshold);

            if (score <= 0) {
                result = false;
                break;
            }
        }

        if (!result) {
            int failures = mFailureCounter.incrementAndGet();
            if (failures >= MAX_VERIFY_FAILURE_TIMES) {
                // Reset temporary cache
                resetTemporaryCache();
            }
        }

        return result;
    }

    /**
     * Runs on the background task. It uses the sensor's own template when one came with the event,
     * otherwise extracts one from the image; a null template ends the attempt with no sound or
     * progress update.
     */
    private void enrollFingerprint(byte[] fingerImageBuf, int fingerImageWidth, int fingerImageHeight,
                                   byte[] acquiredTemplate) {
        byte[] template;
        int[] quality = new int[1];

        if (acquiredTemplate == null) {
            template = FingerprintRecognizer.getInstance().extractTemplate(fingerImageBuf, fingerImageWidth, fingerImageHeight, quality);
        } else {
            // Own copy, because later events overwrite mAcquiredFingerprintTemplate in place when
            // the length is unchanged.
            template = Arrays.copyOf(acquiredTemplate, acquiredTemplate.length);
            quality[0] = 100;
        }

        if (template == null) {
            return;
        }

        boolean result = true;

        // Duplicate check comes before sample comparison and returns early, so updateProgress in
        // the finally block is not reached for duplicates.
        if (checkTemplateEnrolled(template)) {
            mView.showFingerprintHasEnrolledMessage();
            SoundPlayer.play(getContext(), R.raw.sound_fingerprint_enrolled, 800);

            return;
        }

        try {
            if (verifyTemplate(template)) {
                SoundPlayer.play(mView.getContext(), R.raw.beep, 20);
                mTemporaryTemplates.add(template);
                result = true;
            } else {
                SoundPlayer.play(getContext(), R.raw.sound_press_finger_again, 500);
                mView.showNotSameFingerMessage();
                result = false;
            }

            // On the third accepted sample the recognizer picks the best of the three; if it
            // returns null the last sample is used instead.
            if (mTemporaryTemplates.size() == MAX_ENROLL_TEMPLATE_COUNT) {
                mCurrentEnrollTemplate = FingerprintRecognizer.getInstance().getBestTemplate(mTemporaryTemplates.get(0),
                        mTemporaryTemplates.get(1), mTemporaryTemplates.get(2));

                if (mCurrentEnrollTemplate == null) {
                    mCurrentEnrollTemplate = mTemporaryTemplates.get(MAX_ENROLL_TEMPLATE_COUNT - 1);
                }
            }
        } finally {
            // In finally so progress and completion still reach the view if a recognizer call
            // throws.
            updateProgress(result);

            if (mTemporaryTemplates.size() == MAX_ENROLL_TEMPLATE_COUNT) {
                mView.showSuccessfullyEnrollFingerprintMessage();
                mView.changeState(PersonnelEnrollFingerprintContract.View.STATE_COMPLETE_ENROLLMENT);
            }
        }
    }

    /**
     * Returns false when the event is ignored: no image, view finishing, enrollment not ready, a
     * task still running, or three samples already held. Otherwise it copies the event into
     * fields, starts the task, and returns true, including when an exception was caught.
     */
    @Override
    public boolean onFingerprintSensorEvent(FingerprintSensorEvent event) {
        try {
            // If the fingerprint image buffer does not exist, skip this event.
            if (event == null || event.getFingerImageBuf() == null) {
                return false;
            }

            if (mView.isFinishing()) {
                return false;
            }

            if (!mView.isEnrollmentReady()) {
                return false;
            }

            if (mEnrollTask != null && !mEnrollTask.isDone()) {
                return false;
            }

            if (mTemporaryTemplates.size() == MAX_ENROLL_TEMPLATE_COUNT) {
                return false;
            }

            byte[] fingerImageBuf = event.getFingerImageBuf();

            // Allocated once only; later events copy into the same array.
            if (mFingerprintImageBuf == null) {
                mFingerprintImageBuf = new byte[fingerImageBuf.length];
            }

            System.arraycopy(fingerImageBuf, 0, mFingerprintImageBuf, 0, fingerImageBuf.length);

            mFingerprintImageWidth = event.getFingerImageWidth();
            mFingerprintImageHeight = event.getFingerImageHeight();

            byte[] acquiredFingerprintTemplate = event.getAcquiredFingerprintTemplate();

            if (acquiredFingerprintTemplate != null) {
                // Template buffer is reallocated only when the incoming length differs; a missing
                // template clears it so the task extracts from the image.
                if (mAcquiredFingerprintTemplate == null || mAcquiredFingerprintTemplate.length != acquiredFingerprintTemplate.length) {
                    mAcquiredFingerprintTemplate = new byte[acquiredFingerprintTemplate.length];
                }

                System.arraycopy(acquiredFingerprintTemplate, 0, mAcquiredFingerprintTemplate, 0, acquiredFingerprintTemplate.length);
            } else {
                mAcquiredFingerprintTemplate = null;
            }

            // A new single-thread executor per accepted event; shutdown after submit lets its
            // thread end once the task finishes.
            ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory(
                    "EnrollFingerprint", Thread.MAX_PRIORITY));

            mEnrollTask = executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Preview fingerprint image.
                    previewFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight);

                    // Enroll fingerprint.
                    enrollFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight,
                            mAcquiredFingerprintTemplate);
                }
            });

            executor.shutdown();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Creates fresh state, clears old TEMPLATE_PIN entries and loads stored fingers for the typed
     * pin. It then merges caller entries: one whose index matches a loaded entry copies its flags
     * onto it, and the rest are appended. For example, with stored fingers 1 and 3 and caller
     * entries 3 (deleted) and 5 (created), the list becomes 1, 3 marked deleted, and 5.
     */
    @Override
    public void initializeEnrollment(FingerprintTemplate[] fingerprintTemplates) {
        mFingerprintTemplates = new ArrayList<>();
        mTemporaryTemplates = new ArrayList<>();
        mFailureCounter = new AtomicInteger(0);
        mVerifyThreshold = SettingManager.getDefault().getProperty(getContext(), SettingManager.FP_ENROLLMENT_THRESHOLD, SettingManager.DEFAULT_FP_ENROLLMENT_THRESHOLD);
        mEnrollThreshold = 70;

        // Delete old data in temporary storage.
        FingerprintRecognizer.getInstance().deleteTemplates(TEMPLATE_PIN);

        loadFingerprintTemplatesIfExists();

        // Initialize fingerprint templates for enrollment.
        if (fingerprintTemplates != null && fingerprintTemplates.length > 0) {
            List<FingerprintTemplate> copyList = new ArrayList<>(Arrays.asList(fingerprintTemplates));

            for (Iterator<FingerprintTemplate> iterator = copyList.iterator(); iterator.hasNext(); ) {
                FingerprintTemplate temp = iterator.next();

                int size = mFingerprintTemplates.size();
                FingerprintTemplate template;

                for (int i = 0; i < size; i++) {
                    template = mFingerprintTemplates.get(i);
                    if (temp.getIndex() == template.getIndex()) {
                        template.setCreated(temp.isCreated());
                        template.setDeleted(temp.isDeleted());
                        template.setEdited(temp.isEdited());
                        mFingerprintTemplates.set(i, template);
                        iterator.remove();
                    }
                }
            }

            if (!ListUtils.isEmpty(copyList)) {
                mFingerprintTemplates.addAll(copyList);
            }

            // Re-saves created fingers under TEMPLATE_PIN so duplicate checks see fingers enrolled
            // but not yet stored; runs only when the caller passed entries.
            for (FingerprintTemplate template : mFingerprintTemplates) {
                if (template.isCreated()) {
                    FingerprintRecognizer.getInstance().saveTemplate(TEMPLATE_PIN, template.getIndex(), template.getTemplate());
                }
            }
        }
    }

    /**
     * Clears samples, image and progress, then puts the view in the prepare state showing the
     * selected finger; retryEnrollment does exactly this.
     */
    @Override
    public void prepareEnrollment() {
        resetTemporaryCache();
        mView.showFingerprintImage(null);
        mView.updateEnrollProgress(0, true);
        mView.changeState(PersonnelEnrollFingerprintContract.View.STATE_PREPARE_ENROLLMENT);
        mView.showSelectedFinger(getEnrollFingerIndex());
    }

    @Override
    public void retryEnrollment() {
        prepareEnrollment();
    }

    /**
     * Drops all state, interrupts a running task and removes TEMPLATE_PIN entries; after this,
     * methods using the lists need initializeEnrollment again.
     */
    @Override
    public void releaseEnrollment() {
        mFingerprintImageBuf = null;
        mCurrentEnrollTemplate = null;
        mFailureCounter = null;
        mTemporaryTemplates = null;

        if (mFingerprintTemplates != null) {
            mFingerprintTemplates.clear();
            mFingerprintTemplates = null;
        }

        if (mEnrollTask != null && !mEnrollTask.isDone()) {
            mEnrollTask.cancel(true);
        }

        mEnrollTask = null;

        // Delete temporary data.
        FingerprintRecognizer.getInstance().deleteTemplates(TEMPLATE_PIN);
    }

    @Override
    public void setEnrollFingerIndex(int index) {
        mCurrentEnrollFingerIndex = index;

        // Switch the view state depending on whether a valid finger is selected.
        mView.changeState(index != INVALID_FINGER_INDEX
                ? PersonnelEnrollFingerprintContract.View.STATE_FINGERPRINT_SELECTED
                : PersonnelEnrollFingerprintContract.View.STATE_FINGERPRINT_NOT_SELECTED);
    }

    @Override
    public int getEnrollFingerIndex() {
        return mCurrentEnrollFingerIndex;
    }

    /**
     * Includes entries flagged deleted; callers read the flags to decide what to store or remove.
     */
    @Override
    public FingerprintTemplate[] getEnrolledTemplates() {
        return mFingerprintTemplates.toArray(new FingerprintTemplate[0]);
    }

    /**
     * Updates the entry for the selected finger and marks it edited, or appends a new created
     * entry. It saves the template under TEMPLATE_PIN so later fingers are checked against it,
     * then clears the selection and samples.
     */
    @Override
    public void completeEnrollment() {
        if (mCurrentEnrollTemplate == null) {
            return;
        }

        boolean found = false;
        FingerprintTemplate fingerprintTemplate;
        byte[] template = Arrays.copyOf(mCurrentEnrollTemplate, mCurrentEnrollTemplate.length);

        for (int i = 0, size = mFingerprintTemplates.size(); i < size; i++) {
            fingerprintTemplate = mFingerprintTemplates.get(i);

            if (fingerprintTemplate.getIndex() == mCurrentEnrollFingerIndex) {
                fingerprintTemplate.setTemplate(template);
                fingerprintTemplate.setEdited(true);
                mFingerprintTemplates.set(i, fingerprintTemplate);
                found = true;
                break;
            }
        }

        if (!found) {
            fingerprintTemplate = new FingerprintTemplate(mCurrentEnrollFingerIndex, template);
            fingerprintTemplate.setCreated(true);
            mFingerprintTemplates.add(fingerprintTemplate);
        }

        FingerprintRecognizer.getInstance().saveTemplate(TEMPLATE_PIN, mCurrentEnrollFingerIndex, template);

        mCurrentEnrollFingerIndex = INVALID_FINGER_INDEX;

        resetTemporaryCache();
        mView.changeState(PersonnelEnrollFingerprintContract.View.STATE_FINGERPRINT_ENROLLED);
    }

    /**
     * In enroll mode the TEMPLATE_PIN entry is deleted first. Then the first entry with this index
     * is marked deleted, and its recognizer entry is deleted again if it was created. An index not
     * in the list only triggers that first delete.
     */
    @Override
    public void removeFingerIndex(int index) {
        if (mView.isInEnrollMode()) {
            FingerprintRecognizer.getInstance().deleteTemplate(TEMPLATE_PIN, index);
        }

        for (int i = 0, size = mFingerprintTemplates.size(); i < size; i++) {
            FingerprintTemplate fingerprintTemplate = mFingerprintTemplates.get(i);

            if (index == fingerprintTemplate.getIndex()) {
                fingerprintTemplate.setDeleted(true);

                if (fingerprintTemplate.isCreated()) {
                    FingerprintRecognizer.getInstance().deleteTemplate(TEMPLATE_PIN, index);
                }

                mFingerprintTemplates.set(i, fingerprintTemplate);
                mView.changeState(PersonnelEnrollFingerprintContract.View.STATE_FINGERPRINT_ENROLLED);
                break;
            }
        }
    }

    /**
     * True if any entry is a live new finger, a stored finger deleted, or a stored finger
     * re-enrolled. A finger created and then deleted in the same session does not count.
     */
    @Override
    public boolean hasFingerEdited() {
        if (ListUtils.isEmpty(mFingerprintTemplates)) {
            return false;
        }

        for (int i = 0, size = mFingerprintTemplates.size(); i < size; i++) {
            FingerprintTemplate template = mFingerprintTemplates.get(i);

            if (template.isCreated() && !template.isPersisted() && !template.isDeleted()) {
                return true;
            } else if (template.isDeleted() && template.isPersisted()) {
                return true;
            } else if (template.isEdited() && template.isPersisted()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears only the selection; collected samples and view state are left unchanged.
     */
    @Override
    public void cancelEnrollment() {
        mCurrentEnrollFingerIndex = INVALID_FINGER_INDEX;
    }

    /**
     * No error handling here; every event is reported as not consumed.
     */
    @Override
    public boolean onErrorEvent(ErrorEvent event) {
        return false;
    }
}
