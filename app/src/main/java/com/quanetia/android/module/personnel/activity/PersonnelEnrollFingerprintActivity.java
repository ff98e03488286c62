/*
 * Keeps a select-finger page and an enroll page in a list and swaps them in one container, with
 * mCurrentPage naming the page shown. A presenter created in onCreate owns the enrollment and
 * follows the lifecycle: initializeEnrollment with any templates passed in, start and stop with
 * onStart and onStop, and releaseEnrollment in onDestroy. Finger choices from the select page and
 * button presses from the enroll page reach the presenter through this activity. The presenter
 * answers through the View methods, which post their UI work with runOnUiThread so they can be
 * called from any thread.
 */
package com.quanetia.android.module.personnel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollFingerprintContract;
import com.quanetia.android.module.personnel.fragment.PersonnelEnrollFingerprintFragment;
import com.quanetia.android.module.personnel.fragment.PersonnelSelectFingerFragment;
import com.quanetia.android.module.personnel.presenter.PersonnelEnrollFingerprintPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fingerprint enrollment screen opened from PersonnelDetailActivity: the same select-finger and
 * enroll pages as the wizard's fingerprint step, hosted by an activity. Leaving it hands the
 * templates back under "extra_key_fingerprint_template".
 */
public class PersonnelEnrollFingerprintActivity extends ZKBioIdActivity
        implements PersonnelEnrollFingerprintContract.View, PersonnelSelectFingerFragment.Callback {

    /**
     * PIN of the person being edited; when absent, isInEnrollMode reports true.
     */
    public static final String EXTRA_PIN_IN_EDIT = "extra_key_pin_in_edit";
    public static final String EXTRA_PIN_IN_ENROLL = "extra_key_pin_in_enroll";
    /**
     * Carries the person's existing templates in as a Parcelable array.
     */
    public static final String EXTRA_FINGERPRINT_IN_EDIT = "extra_key_fingerprint_in_edit";
    public static final String EXTRA_FINGERPRINT_TEMPLATE = "extra_key_fingerprint_template";

    /**
     * Indexes into mPageList; they are correct only because onCreate adds the pages in this order.
     */
    private static final int PAGE_SELECT_FINGER = 0;
    private static final int PAGE_ENROLL_FINGER = 1;

    private PersonnelEnrollFingerprintContract.Presenter mPresenter;

    private List<Fragment> mPageList;
    private int mCurrentPage;
    /**
     * Last state applied by changeState, so a repeated state is ignored; it is 0 until the first
     * change.
     */
    private int mState = 0;

    private String mPinInEdit;

    /**
     * commitAllowingStateLoss lets the swap run even after the activity state has been saved, at
     * the cost of the change not being restored.
     */
    private void setupPage() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fingerprint_container, mPageList.get(mCurrentPage))
                .commitAllowingStateLoss();
    }

    /**
     * The cast relies on index 1 holding the enroll fragment, as onCreate sets up; this must not
     * be called after onDestroy clears the list.
     */
    private PersonnelEnrollFingerprintFragment getEnrollPage() {
        return (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_enroll_fingerprint);

        mPinInEdit = getIntent().getStringExtra(EXTRA_PIN_IN_EDIT);

        mPageList = new ArrayList<>();
        mPageList.add(PersonnelSelectFingerFragment.newInstance());
        mPageList.add(PersonnelEnrollFingerprintFragment.newInstance());
        mCurrentPage = PAGE_SELECT_FINGER;
        setupPage();

        // Arrays.copyOf with the FingerprintTemplate[] class builds a typed array from the
        // Parcelable[] that the intent returns, which a plain cast could not convert. A missing or
        // empty extra leaves templates null.
        FingerprintTemplate[] templates = null;
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra(EXTRA_FINGERPRINT_IN_EDIT);
        if (parcelables != null && parcelables.length > 0) {
            templates = Arrays.copyOf(parcelables, parcelables.length, FingerprintTemplate[].class);
        }

        mPresenter = new PersonnelEnrollFingerprintPresenter(this);
        mPresenter.initializeEnrollment(templates);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
    }

    @Override
    public void onStop() {
        mPresenter.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The presenter is released first, while the pages still exist.
        mPresenter.releaseEnrollment();
        if (mPageList != null) {
            mPageList.clear();
        }
        super.onDestroy();
    }

    /**
     * Leaving hands the templates back when any finger was added, updated or deleted.
     */
    @Override
    public void onBackPressed() {
        if (mPresenter.hasFingerEdited()) {
            Intent data = new Intent();
            data.putExtra(EXTRA_FINGERPRINT_TEMPLATE, filterEnrolledTemplates());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    /**
     * Same rule as the wizard's PersonnelFingerprintFragment: deleted templates stay only if
     * persisted, edited unpersisted ones are flagged created.
     */
    private FingerprintTemplate[] filterEnrolledTemplates() {
        // For example, given a deleted persisted template A, a deleted unpersisted B and an edited
        // unpersisted C, the result is [A, C] with C marked created. A null or empty array is
        // returned unchanged, so the extra may be null.
        FingerprintTemplate[] templates = mPresenter.getEnrolledTemplates();
        if (templates == null || templates.length == 0) {
            return templates;
        }
        List<FingerprintTemplate> templateList = new ArrayList<>();
        for (FingerprintTemplate template : templates) {
            if (template.isDeleted()) {
                if (template.isPersisted()) {
                    templateList.add(template);
                }
            } else {
                if (template.isEdited() && !template.isPersisted()) {
                    template.setCreated(true);
                }
                templateList.add(template);
            }
        }
        return templateList.toArray(new FingerprintTemplate[0]);
    }

    /**
     * Goes back to the select page before telling the presenter to cancel, and resets the enroll
     * page first so a later enrollment starts from an empty bar and prompt.
     */
    public void cancel() {
        getEnrollPage().resetProgressBar();
        mCurrentPage = PAGE_SELECT_FINGER;
        setupPage();
        mPresenter.cancelEnrollment();
    }

    public void retry() {
        mPresenter.retryEnrollment();
    }

    /**
     * Same page change as cancel, but the presenter is told to complete the enrollment instead.
     */
    public void confirm() {
        getEnrollPage().resetProgressBar();
        mCurrentPage = PAGE_SELECT_FINGER;
        setupPage();
        mPresenter.completeEnrollment();
    }

    /**
     * The index is not used here. The page is switched before prepareEnrollment, so
     * isEnrollmentReady already reports true during that call.
     */
    @Override
    public void onFingerEnroll(int index) {
        mCurrentPage = PAGE_ENROLL_FINGER;
        setupPage();
        mPresenter.prepareEnrollment();
    }

    @Override
    public void onFingerSelect(int index) {
        mPresenter.setEnrollFingerIndex(index);
    }

    /**
     * Passes the index to removeFingerIndex, then sets the enroll finger to INVALID_FINGER_INDEX,
     * so getLastSelectedFinger returns that value.
     */
    @Override
    public void onFingerUnselect(int index) {
        mPresenter.removeFingerIndex(index);
        mPresenter.setEnrollFingerIndex(PersonnelEnrollFingerprintPresenter.INVALID_FINGER_INDEX);
    }

    @Override
    public int getLastSelectedFinger() {
        return mPresenter.getEnrollFingerIndex();
    }

    /**
     * A finger counts only if one of its templates is not deleted; an index whose only template is
     * flagged deleted gives false, as does a null array.
     */
    @Override
    public boolean hasFingerEnrolled(int index) {
        FingerprintTemplate[] templates = mPresenter.getEnrolledTemplates();
        if (templates == null) {
            return false;
        }
        for (FingerprintTemplate template : templates) {
            if (template.getIndex() == index && !template.isDeleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns a new list, which is empty when the presenter has none.
     */
    @Override
    public List<FingerprintTemplate> getEnrolledTemplates() {
        List<FingerprintTemplate> templateList = new ArrayList<>();
        FingerprintTemplate[] templates = mPresenter.getEnrolledTemplates();
        if (templates != null) {
            templateList.addAll(Arrays.asList(templates));
        }
        return templateList;
    }

    @Override
    public void showSelectedFinger(final int fingerIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getEnrollPage().updateSelectedFingerHint(fingerIndex);
            }
        });
    }

    /**
     * The image is dropped when the enroll page is not attached, for example while the select page
     * is shown.
     */
    @Override
    public void showFingerprintImage(final Bitmap image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getEnrollPage().isAdded()) {
                    getEnrollPage().setFingerprintBitmap(image);
                }
            }
        });
    }

    @Override
    public void showScore(String score, int quality, int resultCode) {
    }

    /**
     * Progress is a percentage. With resetMessage, 0 or less shows the press prompt and 1 to 99
     * the continue prompt, while 100 or more leaves the text as it is; the bar is updated in every
     * case.
     */
    @Override
    public void updateEnrollProgress(final int progress, final boolean resetMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resetMessage) {
                    if (progress <= 0) {
                        getEnrollPage().updateProgressView(R.string.personnel_message_press_fingerprint);
                    } else if (progress < 100) {
                        getEnrollPage().updateProgressView(R.string.personnel_message_continue_to_press_fingerprint);
                    }
                }
                getEnrollPage().updateProgressBar(progress);
            }
        });
    }

    /**
     * Shared by the four message methods below, and runs on the UI thread like the other view
     * updates.
     */
    private void showMessage(final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getEnrollPage().updateProgressView(messageId);
            }
        });
    }

    @Override
    public void showSuccessfullyEnrollFingerprintMessage() {
        showMessage(R.string.personnel_message_successfully_enroll_fingerprint);
    }

    @Override
    public void showPoorQualityMessage() {
        showMessage(R.string.personnel_message_poor_quality_fingerprint);
    }

    @Override
    public void showNotSameFingerMessage() {
        showMessage(R.string.personnel_message_not_same_finger);
    }

    @Override
    public void showFingerprintHasEnrolledMessage() {
        showMessage(R.string.personnel_message_finger_has_enrolled);
    }

    @Override
    public String getPinInEdit() {
        return mPinInEdit;
    }

    @Override
    public boolean isInEnrollMode() {
        return mPinInEdit == null;
    }

    /**
     * True only while the enroll page is the current page.
     */
    @Override
    public boolean isEnrollmentReady() {
        return mCurrentPage == PAGE_ENROLL_FINGER;
    }

    /**
     * The repeat check runs inside the posted block, so states are compared in the order they
     * reach the UI thread. Prepare shows the panel and plays the press-finger sound, and complete
     * shows it again with retry and OK. Fingerprint-enrolled clears the select page's hint if that
     * page is attached; any other state only updates mState.
     */
    @Override
    public void changeState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mState == state) {
                    return;
                }
                mState = state;
                if (state == STATE_PREPARE_ENROLLMENT) {
                    getEnrollPage().showOrHideButtonPanel(true, state);
                    SoundPlayer.play(getContext(), R.raw.sound_press_finger);
                } else if (state == STATE_COMPLETE_ENROLLMENT) {
                    getEnrollPage().showOrHideButtonPanel(true, state);
                } else if (state == STATE_FINGERPRINT_ENROLLED) {
                    PersonnelSelectFingerFragment selectFingerFragment =
                            (PersonnelSelectFingerFragment) mPageList.get(PAGE_SELECT_FINGER);
                    if (selectFingerFragment.isAdded()) {
                        selectFingerFragment.resetSelectedFingerHint();
                    }
                }
            }
        });
    }

    /**
     * The activity itself serves as the context, including for SoundPlayer in changeState.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPresenter(PersonnelEnrollFingerprintContract.Presenter presenter) {
    }
}
