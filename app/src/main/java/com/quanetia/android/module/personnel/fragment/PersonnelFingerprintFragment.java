/*
 * Runs a two-page fingerprint enrollment flow: a finger-selection page and an enrollment page are
 * swapped into one container, while this fragment acts as the view for a fingerprint enrollment
 * presenter. When the view is created it builds both pages, shows the selection page, copies any
 * fingerprints already held by the host activity's enrollment presenter, and gives them to a new
 * presenter. Start, stop and view destruction are forwarded to that presenter. The presenter
 * reports back through the view methods, most of which post UI updates to the main thread and
 * reach the enroll page through the shared page list. Selection callbacks set or clear the finger
 * index, and cancel and confirm return to the selection page before ending the enrollment.
 */
package com.quanetia.android.module.personnel.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.activity.EnrollmentNavigationListener;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollmentActivity;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollFingerprintContract;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollmentContract;
import com.quanetia.android.module.personnel.presenter.PersonnelEnrollFingerprintPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fragment for fingerprint enrollment */
public class PersonnelFingerprintFragment extends ZKBioIdFragment
    implements PersonnelEnrollFingerprintContract.View, PersonnelSelectFingerFragment.Callback {

  private static final String TAG = "PersonnelFingerprintFragment";

  @BindView(R.id.fingerprint_container)
  FrameLayout mFragmentContainer;

  private PersonnelEnrollFingerprintContract.Presenter mPresenter;

  private static final int PAGE_SELECT_FINGER = 0;
  private static final int PAGE_ENROLL_FINGER = 1;

  /**
   * Last state applied by changeState, starting at 0; a repeated state is ignored there.
   */
  private int mState = 0;

  /**
   * Positions match PAGE_SELECT_FINGER and PAGE_ENROLL_FINGER, so the casts elsewhere depend on
   * the order in initPage.
   */
  private List<Fragment> mPageList;
  private int mCurrentPage;

  /**
   * Set only when the host activity implements the listener and cleared in onDetach, so every use
   * is null-checked.
   */
  private EnrollmentNavigationListener mEnrollmentNavigationListener;

  public static PersonnelFingerprintFragment newInstance() {
    return new PersonnelFingerprintFragment();
  }

  private void initPage() {
    // Starting at -1 makes the first nextPage land on index 0, the selection page.
    mCurrentPage = -1;
    mPageList = new ArrayList<>();

    mPageList.add(PersonnelSelectFingerFragment.newInstance());
    mPageList.add(PersonnelEnrollFingerprintFragment.newInstance());
  }

  /**
   * replace keeps only one page in the container, and commitAllowingStateLoss does not throw if
   * the host state was already saved, but such a transaction is not kept across state restore.
   */
  private void setupPage() {
    getChildFragmentManager()
        .beginTransaction()
        .replace(mFragmentContainer.getId(), mPageList.get(mCurrentPage))
        .commitAllowingStateLoss();
  }

  /**
   * There is no bounds check; cancel and confirm call it on page 1, moving back to 0, and the
   * listener is told the flow is back at finger selection.
   */
  private void previousPage() {
    mCurrentPage--;
    setupPage();

    if (mEnrollmentNavigationListener != null) {
      mEnrollmentNavigationListener.onSelectFingerprint();
    }
  }

  /**
   * There is no bounds check; onViewCreated moves from -1 to 0 and onFingerEnroll moves from 0 to
   * 1, so callers must keep the index within 0..1.
   */
  private void nextPage() {
    mCurrentPage++;
    setupPage();
  }

  private void destroyPage() {
    if (mPageList != null) {
      mPageList.clear();
      mPageList = null;
    }
  }

  private void resetEnrollProgressView() {
    PersonnelEnrollFingerprintFragment enrollFingerFragment =
        (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
    enrollFingerFragment.resetProgressBar();
  }

  public PersonnelEnrollmentContract.Presenter getEnrollmentPresenter() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return null;
    }

    if (!(activity instanceof PersonnelEnrollmentActivity)) {
      return null;
    }

    PersonnelEnrollmentActivity enrollmentActivity = (PersonnelEnrollmentActivity) activity;
    return enrollmentActivity.getPresenter();
  }

  /**
   * Null or empty arrays are returned unchanged. Otherwise a deleted template is kept only if
   * persisted, and every other template is kept; an edited, unpersisted one is also marked created
   * in place. Example: [deleted+persisted, deleted+unpersisted, edited+unpersisted] gives the
   * first and third, with the third now marked created.
   */
  public FingerprintTemplate[] filterEnrolledTemplates() {
    FingerprintTemplate[] templates = mPresenter.getEnrolledTemplates();
    if (templates == null || templates.length == 0) {
      return templates;
    } else {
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
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (getActivity() != null) {
      if (getActivity() instanceof EnrollmentNavigationListener) {
        mEnrollmentNavigationListener = (EnrollmentNavigationListener) getActivity();
      }
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.personnel_fragment_fingerprint, container, false);

    // Must bind before onViewCreated, because setupPage reads the container id from
    // mFragmentContainer.
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Pages must exist before nextPage indexes the list.
    initPage();

    // Display select finger page by default
    nextPage();

    // Stays null when there is no host presenter or it has no fingerprints, so
    // initializeEnrollment gets null rather than an empty array. The copy is a new array, but it
    // holds the same template objects.
    FingerprintTemplate[] fingerprintTemplates = null;
    PersonnelEnrollmentContract.Presenter presenter = getEnrollmentPresenter();
    if (presenter != null) {
      FingerprintTemplate[] templates = presenter.getEnrolledFingerprints();
      if (templates != null) {
        if (templates.length > 0) {
          fingerprintTemplates =
              Arrays.copyOf(
                  templates, templates.length, FingerprintTemplate[].class);
        }
      }
    }

    // The presenter is created here and kept in mPresenter; setPresenter does nothing.
    mPresenter = new PersonnelEnrollFingerprintPresenter(this);
    mPresenter.initializeEnrollment(fingerprintTemplates);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Runs after onViewCreated, so mPresenter already exists.
    mPresenter.start();
  }

  @Override
  public void onStop() {
    // The presenter is stopped before the superclass finishes stopping.
    mPresenter.stop();

    super.onStop();
  }

  @Override
  public void onDetach() {
    mEnrollmentNavigationListener = null;

    super.onDetach();
  }

  @Override
  public void onDestroyView() {
    // Pages and presenter are dropped with the view and rebuilt in the next onViewCreated.
    destroyPage();

    mPresenter.releaseEnrollment();
    mPresenter = null;

    super.onDestroyView();
  }

  @Override
  public void onFingerSelect(int fingerIndex) {
    mPresenter.setEnrollFingerIndex(fingerIndex);
  }

  @Override
  public void onFingerUnselect(int fingerIndex) {
    // Clears the stored data for that finger, then resets the current finger to
    // INVALID_FINGER_INDEX.
    mPresenter.removeFingerIndex(fingerIndex);
    mPresenter.setEnrollFingerIndex(PersonnelEnrollFingerprintPresenter.INVALID_FINGER_INDEX);
  }

  @Override
  public List<FingerprintTemplate> getEnrolledTemplates() {
    // Returns a new list on each call, never null, and it includes templates marked deleted.
    List<FingerprintTemplate> templateList = new ArrayList<>();

    FingerprintTemplate[] fingerprintTemplates = mPresenter.getEnrolledTemplates();
    if (fingerprintTemplates == null || fingerprintTemplates.length == 0) {
      return templateList;
    }

    for (FingerprintTemplate fingerprintTemplate : fingerprintTemplates) {
      templateList.add(fingerprintTemplate);
    }

    return templateList;
  }

  @Override
  public boolean hasFingerEnrolled(int fingerIndex) {
    // True only when a template with this index is not marked deleted; deleted duplicates of the
    // same index are skipped.
    FingerprintTemplate[] fingerprintTemplates = mPresenter.getEnrolledTemplates();
    if (fingerprintTemplates == null || fingerprintTemplates.length == 0) {
      return false;
    }

    for (FingerprintTemplate fingerprintTemplate : fingerprintTemplates) {
      if (fingerprintTemplate.getIndex() == fingerIndex) {
        if (fingerprintTemplate.isDeleted() == false) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public int getLastSelectedFinger() {
    return mPresenter.getEnrollFingerIndex();
  }

  @Override
  public void onFingerEnroll(int fingerIndex) {
    // The page moves to enrollment before prepareEnrollment, so isEnrollmentReady is already true
    // during that call.
    nextPage();

    mPresenter.prepareEnrollment();
  }

  @Override
  public void setPresenter(PersonnelEnrollFingerprintContract.Presenter presenter) {
  }

  @Override
  public void changeState(final int state) {
    // mState is read and written only inside the posted runnable, so duplicate states are filtered
    // in the order they are posted.
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            if (mState == state) {
              return;
            }

            mState = state;

            // Enrollment started
            if (state == STATE_PREPARE_ENROLLMENT) {
              PersonnelEnrollFingerprintFragment enrollFingerFragment =
                  (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
              enrollFingerFragment.showOrHideButtonPanel(true, state);
              // The press-finger sound plays only on entering the prepare state, because repeated
              // states return early above.
              SoundPlayer.play(getContext(), R.raw.sound_press_finger);

              if (mEnrollmentNavigationListener != null) {
                mEnrollmentNavigationListener.onEnrollFingerprintPrepared();
              }
            }

            // Enrollment completed
            if (state == STATE_COMPLETE_ENROLLMENT) {
              PersonnelEnrollFingerprintFragment enrollFingerFragment =
                  (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
              enrollFingerFragment.showOrHideButtonPanel(true, state);

              if (mEnrollmentNavigationListener != null) {
                mEnrollmentNavigationListener.onEnrollFingerprintCompleted();
              }
            }

            // Once a fingerprint is stored, the selection page's hint for the chosen finger is
            // reset.
            if (state == STATE_FINGERPRINT_ENROLLED) {
              PersonnelSelectFingerFragment selectFingerFragment =
                  (PersonnelSelectFingerFragment) mPageList.get(PAGE_SELECT_FINGER);
              selectFingerFragment.resetSelectedFingerHint();
            }
          }
        });
  }

  @Override
  public void showScore(String type, int score, int threshold) {
  }

  /**
   * A hidden fragment counts as finishing even while its activity is still running.
   */
  @Override
  public boolean isFinishing() {
    Activity activity = getActivity();
    if (activity == null) {
      return true;
    }

    if (activity.isFinishing()) {
      return true;
    }

    if (!isVisible()) {
      return true;
    }

    return false;
  }

  @Override
  public void showFingerprintImage(final Bitmap bm) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            PersonnelEnrollFingerprintFragment enrollFingerFragment =
                (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
            // Skips the update while the enroll page is not attached.
            if (enrollFingerFragment.isAdded()) {
              enrollFingerFragment.setFingerprintBitmap(bm);
            }
          }
        });
  }

  @Override
  public boolean isEnrollmentReady() {
    // True only while the enroll page is current.
    return mCurrentPage == PAGE_ENROLL_FINGER;
  }

  @Override
  public String getPinInEdit() {
    // There is no PIN entry on this page, so it returns null.
    return null;
  }

  @Override
  public void updateEnrollProgress(final int progress, final boolean resetMessage) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            PersonnelEnrollFingerprintFragment enrollFingerFragment =
                (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);

            // With resetMessage, progress 0 or below shows the press prompt, 1 to 99 shows the
            // continue prompt, and 100 or more leaves the message unchanged; the bar is set either
            // way, e.g. 50 shows continue with the bar at 50.
            if (resetMessage) {
              if (progress <= 0) {
                enrollFingerFragment.updateProgressView(R.string.personnel_message_press_fingerprint);
              } else if (progress > 0 && progress < 100) {
                enrollFingerFragment.updateProgressView(
                    R.string.personnel_message_continue_to_press_fingerprint);
              }

              enrollFingerFragment.updateProgressBar(progress);
            } else {
              enrollFingerFragment.updateProgressBar(progress);
            }
          }
        });
  }

  @Override
  public boolean isInEnrollMode() {
    // This view always runs in enroll mode.
    return true;
  }

  @Override
  public void showPoorQualityMessage() {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            PersonnelEnrollFingerprintFragment enrollFingerFragment =
                (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
            enrollFingerFragment.updateProgressView(R.string.personnel_message_poor_quality_fingerprint);
          }
        });
  }

  @Override
  public void showSuccessfullyEnrollFingerprintMessage() {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            PersonnelEnrollFingerprintFragment enrollFingerFragment =
                (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
            enrollFingerFragment.updateProgressView(
                R.string.personnel_message_successfully_enroll_fingerprint);
          }
        });
  }

  @Override
  public void showFingerprintHasEnrolledMessage() {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            PersonnelEnrollFingerprintFragment enrollFingerFragment =
                (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
            enrollFingerFragment.updateProgressView(R.string.personnel_message_finger_has_enrolled);
          }
        });
  }

  @Override
  public void showNotSameFingerMessage() {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            PersonnelEnrollFingerprintFragment enrollFingerFragment =
                (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
            enrollFingerFragment.updateProgressView(R.string.personnel_message_not_same_finger);
          }
        });
  }

  @Override
  public void showSelectedFinger(final int fingerIndex) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            PersonnelEnrollFingerprintFragment enrollFingerFragment =
                (PersonnelEnrollFingerprintFragment) mPageList.get(PAGE_ENROLL_FINGER);
            enrollFingerFragment.updateSelectedFingerHint(fingerIndex);
          }
        });
  }

  /**
   * Clears the progress bar, returns to the selection page and notifies the listener, then resets
   * the finger view only if that page is attached at this point, and finally cancels in the
   * presenter.
   */
  public void cancel() {
    resetEnrollProgressView();
    previousPage();

    PersonnelSelectFingerFragment selectFingerFragment =
        (PersonnelSelectFingerFragment) mPageList.get(PAGE_SELECT_FINGER);
    if (selectFingerFragment != null && selectFingerFragment.isAdded()) {
      selectFingerFragment.resetFingerView();
    }

    mPresenter.cancelEnrollment();
  }

  /**
   * Stays on the enroll page; the presenter restarts the capture.
   */
  public void retry() {
    mPresenter.retryEnrollment();
  }

  /**
   * Same page handling as cancel, but the selected finger view is kept and the presenter completes
   * the enrollment.
   */
  public void confirm() {
    resetEnrollProgressView();
    previousPage();

    mPresenter.completeEnrollment();
  }
}
