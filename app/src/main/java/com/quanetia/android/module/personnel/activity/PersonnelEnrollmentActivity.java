/*
 * Runs a four-step person enrollment wizard: basic info, fingerprint, face, then a completion
 * step. mState holds the current step, and changeState keeps the fragment in the container, the
 * progress bar and the button visibility in line with it. Previous and Next move one step at a
 * time, and each forward move copies that step's results from its fragment into the presenter. The
 * presenter saves the person when Finish or Continue to add is pressed. Fragments report
 * enrollment progress through the navigation listener callbacks, which show or hide the nav panel
 * on the UI thread.
 */
package com.quanetia.android.module.personnel.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.stateprogressbar.StateProgressBar;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.personnel.R2;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollmentContract;
import com.quanetia.android.module.personnel.fragment.PersonnelBasicInfoFragment;
import com.quanetia.android.module.personnel.fragment.PersonnelCompleteFragment;
import com.quanetia.android.module.personnel.fragment.PersonnelFaceFragment;
import com.quanetia.android.module.personnel.fragment.PersonnelFingerprintFragment;
import com.quanetia.android.module.personnel.presenter.PersonnelEnrollmentPresenter;
import com.quanetia.android.util.ScreenUtils;

public class PersonnelEnrollmentActivity extends ZKBioIdActivity
        implements PersonnelEnrollmentContract.View, EnrollmentNavigationListener {
    /**
     * Marks that no step has been shown yet, so the first changeState call always goes ahead.
     */
    private static final int STATE_NONE = -1;

    private static final int STATE_BASIC_INFO = 0;

    private static final int STATE_FINGERPRINT = 1;

    private static final int STATE_FACE = 2;

    private static final int STATE_COMPLETE = 3;

    // Upper limit of persons that may be stored on the device
    private static final int MAX_PERSON_COUNT = 10000;

    /**
     * Bound in onCreate by ButterKnife.bind, so any use must come after that call.
     */
    @BindView(R2.id.state_progress_bar)
    StateProgressBar mStateProgressBar;

    /**
     * Nullable because the binding looks this view up without requiring it, so a layout may leave
     * it out; every use checks for null.
     */
    @Nullable
    @BindView(R2.id.bottom_panel)
    View mBottomPanel;

    @Nullable
    @BindView(R2.id.nav_button_panel)
    View mNavButtonPanel;

    @BindView(R2.id.btn_previous)
    View mPreviousButton;

    @BindView(R2.id.btn_next)
    View mNextButton;

    @BindView(R2.id.btn_continue_to_add)
    View mContinueToAddButton;

    @BindView(R2.id.btn_finish)
    View mFinishButton;

    private PersonnelEnrollmentContract.Presenter mPresenter;

    /**
     * Starts at STATE_NONE; initData moves it to STATE_BASIC_INFO during onCreate.
     */
    private int mState = STATE_NONE;

    /**
     * Uses replace, so only one step fragment is ever in the container. The tag is the class
     * simple name, and onNextButtonClick uses the same tag to find the fragment again.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    private void startFragment(ZKFragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each step creates a new fragment instance, so going back to a step does not restore what it
     * showed before.
     */
    private void switchFragment() {
        switch (mState) {
            case STATE_BASIC_INFO:
                mStateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                startFragment(PersonnelBasicInfoFragment.newInstance(),
                        PersonnelBasicInfoFragment.class.getSimpleName());
                break;

            case STATE_FINGERPRINT:
                mStateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                startFragment(PersonnelFingerprintFragment.newInstance(),
                        PersonnelFingerprintFragment.class.getSimpleName());
                break;

            case STATE_FACE:
                mStateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                startFragment(PersonnelFaceFragment.newInstance(), PersonnelFaceFragment.class.getSimpleName());
                break;

            case STATE_COMPLETE:
                mStateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                // Reads the PIN from the presenter's person info, so the presenter must exist
                // before this step is reached; initData creates it before resetState.
                startFragment(PersonnelCompleteFragment.newInstance(mPresenter.getPersonInfo().getPin()),
                        PersonnelCompleteFragment.class.getSimpleName());
                // Marks every state done once the wizard reaches its last step.
                mStateProgressBar.setAllStatesCompleted(true);
                break;

            default:
                break;
        }
    }

    /**
     * The panels are checked for null because the layout may not contain them.
     */
    private void updateButtonState() {
        switch (mState) {
            case STATE_BASIC_INFO:
                // Landscape keeps the hidden Previous button's space (INVISIBLE), so Next does not
                // shift; portrait drops it (GONE).
                mPreviousButton.setVisibility(ScreenUtils.isLandscape(this) ? View.INVISIBLE : View.GONE);
                mNextButton.setVisibility(View.VISIBLE);
                mContinueToAddButton.setVisibility(View.GONE);
                mFinishButton.setVisibility(View.GONE);
                if (mBottomPanel != null) {
                    mBottomPanel.setVisibility(View.GONE);
                }
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.VISIBLE);
                }
                break;

            case STATE_FINGERPRINT:
                mPreviousButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
                mContinueToAddButton.setVisibility(View.GONE);
                mFinishButton.setVisibility(View.GONE);
                if (mBottomPanel != null) {
                    mBottomPanel.setVisibility(View.GONE);
                }
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.VISIBLE);
                }
                break;

            case STATE_FACE:
                mPreviousButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
                mContinueToAddButton.setVisibility(View.GONE);
                mFinishButton.setVisibility(View.GONE);
                if (mBottomPanel != null) {
                    mBottomPanel.setVisibility(View.GONE);
                }
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.VISIBLE);
                }
                break;

            // Only the last step shows Continue to add and Finish and hides Next; the bottom panel
            // appears only here.
            case STATE_COMPLETE:
                mPreviousButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.GONE);
                mContinueToAddButton.setVisibility(View.VISIBLE);
                mFinishButton.setVisibility(View.VISIBLE);
                if (mBottomPanel != null) {
                    mBottomPanel.setVisibility(View.VISIBLE);
                }
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Skips the change if the state is the same, so the fragment is not replaced again. Example:
     * on start mState is -1, changeState(0) sets 0, shows the basic info fragment and sets the
     * buttons. A second changeState(0) returns at once.
     */
    private void changeState(int newState) {
        if (mState == newState) {
            return;
        }

        mState = newState;
        switchFragment();
        updateButtonState();
    }

    /**
     * Puts the wizard back on its first step.
     */
    private void resetState() {
        changeState(STATE_BASIC_INFO);
    }

    /**
     * Moves back one step. On STATE_BASIC_INFO and STATE_NONE this does nothing.
     */
    private void onPreviousButtonClick() {
        switch (mState) {
            case STATE_FINGERPRINT:
                changeState(STATE_BASIC_INFO);
                break;

            case STATE_FACE:
                changeState(STATE_FINGERPRINT);
                break;

            case STATE_COMPLETE:
                changeState(STATE_FACE);
                break;

            default:
                break;
        }
    }

    /**
     * Each case reads the current step's fragment by the tag used in switchFragment, then hands
     * its data to the presenter before moving on. This works only once that fragment's commit has
     * run.
     */
    private void onNextButtonClick() {
        switch (mState) {
            case STATE_BASIC_INFO:
                // Stays on this step when the presenter rejects the basic info.
                if (!mPresenter.validateBasicInfo()) {
                    break;
                }
                changeState(STATE_FINGERPRINT);
                break;

            case STATE_FINGERPRINT:
                PersonnelFingerprintFragment fragment = (PersonnelFingerprintFragment) getSupportFragmentManager()
                        .findFragmentByTag(PersonnelFingerprintFragment.class.getSimpleName());
                // Keeps only the templates the fragment reports as enrolled.
                mPresenter.setFingerprintTemplates(fragment.filterEnrolledTemplates());
                changeState(STATE_FACE);
                break;

            case STATE_FACE:
                PersonnelFaceFragment faceFragment = (PersonnelFaceFragment) getSupportFragmentManager()
                        .findFragmentByTag(PersonnelFaceFragment.class.getSimpleName());
                // Hides the face panel before leaving the step; the templates and photos are read
                // next.
                faceFragment.hidePanel();
                mPresenter.setFaceTemplates(faceFragment.getFaceTemplates());
                mPresenter.setPhotoList(faceFragment.getPhotoList());
                changeState(STATE_COMPLETE);
                break;

            default:
                break;
        }
    }

    /**
     * By the time this runs, onClick has already tried to save the current person.
     */
    private void onContinueToAddButtonClick() {
        recreateActivity();
    }

    /**
     * At the person limit this shows a notice and returns, so the activity stays open. Otherwise
     * it tries to save, shows a success or failure toast, and closes with RESULT_OK whether or not
     * the save worked.
     */
    private void onFinishButtonClick() {
        if (mPresenter.getPersonTotalCount() >= MAX_PERSON_COUNT) {
            ToastUtils.showInfo(this, getString(R.string.personnel_error_reached_maximum_personnel_count,
                    String.valueOf(MAX_PERSON_COUNT)));
            return;
        }
        if (mPresenter.insertPerson()) {
            showOk(getString(R.string.personnel_save_success));
        } else {
            showError(getString(R.string.personnel_save_failure));
        }
        setResult(RESULT_OK);
        finish();
    }

    private void initViews() {
        // Sets the step labels shown under the progress bar from a string array resource.
        mStateProgressBar.setSpb_stateDescriptionArray(R.array.personnel_enrollment_state_description);
    }

    /**
     * The presenter must be created before resetState, because the view callbacks and the later
     * steps call into it.
     */
    private void initData() {
        mPresenter = new PersonnelEnrollmentPresenter(this);
        mPresenter.start();

        resetState();
    }

    /**
     * The order matters: the layout must be set before binding, and binding must happen before
     * initViews uses mStateProgressBar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_enrollment);
        ButterKnife.bind(this);

        initViews();
        initData();

        // Makes RESULT_CANCELED the default result, so leaving without Finish or Continue to add
        // reports a cancel. Those paths set RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    /**
     * Stops the presenter before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        mPresenter.stop();
        super.onDestroy();
    }

    /**
     * One handler for all four buttons, dispatched by view ID.
     */
    @OnClick({R2.id.btn_previous, R2.id.btn_next, R2.id.btn_continue_to_add, R2.id.btn_finish})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_previous) {
            onPreviousButtonClick();
        } else if (id == R.id.btn_next) {
            onNextButtonClick();
        } else if (id == R.id.btn_continue_to_add) {
            // At the person limit this closes with RESULT_OK without saving. Otherwise it tries to
            // save, then starts over through onContinueToAddButtonClick whether or not the save
            // worked.
            if (mPresenter.getPersonTotalCount() >= MAX_PERSON_COUNT) {
                ToastUtils.showInfo(this, getString(R.string.personnel_error_reached_maximum_personnel_count,
                        String.valueOf(MAX_PERSON_COUNT)));
                setResult(RESULT_OK);
                finish();
                return;
            }
            if (mPresenter.insertPerson()) {
                showOk(getString(R.string.personnel_save_success));
            } else {
                showError(getString(R.string.personnel_save_failure));
            }
            onContinueToAddButtonClick();
        } else if (id == R.id.btn_finish) {
            onFinishButtonClick();
        }
    }

    /**
     * Posts the toast to the UI thread, so the presenter may call this from any thread. showError
     * and showOk work the same way.
     */
    @Override
    public void showInfo(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(PersonnelEnrollmentActivity.this, message);
            }
        });
    }

    @Override
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(PersonnelEnrollmentActivity.this, message);
            }
        });
    }

    @Override
    public void showOk(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showOk(PersonnelEnrollmentActivity.this, message);
            }
        });
    }

    /**
     * Left empty because initData creates the presenter itself.
     */
    @Override
    public void setPresenter(PersonnelEnrollmentContract.Presenter presenter) {

    }

    /**
     * Exposes the presenter that initData creates, so other classes can read the enrollment data.
     */
    public PersonnelEnrollmentContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Shows the nav buttons again when a fingerprint is selected. The prepared and completed
     * callbacks hide them while enrollment is under way.
     */
    @Override
    public void onSelectFingerprint() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onEnrollFingerprintPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onEnrollFingerprintCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onEnrollFace() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onEnrollFacePrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNavButtonPanel != null) {
                    mNavButtonPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Moves on to the completion step automatically, just as if Next had been pressed on the face
     * step.
     */
    @Override
    public void onEnrollFaceCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNextButtonClick();
            }
        });
    }

    /**
     * Gives the activity itself as the Context the contract asks for.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
