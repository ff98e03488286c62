/*
 * Runs face enrollment for one person by showing a camera view, handing camera frames to a
 * presenter and returning the enrolled templates, photo list and photo URI to the caller when OK
 * is pressed. The presenter is created and initialized in onCreate, started in onStart, asked to
 * enroll 300 ms after each onResume, suspended in onPause, stopped in onStop and released in
 * onDestroy. The presenter reports back through the contract's view methods, which move their UI
 * work onto the main thread with runOnUiThread. The result is preset to cancelled, so only the OK
 * button returns RESULT_OK.
 */
package com.quanetia.android.module.personnel.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.biometric.recognizer.LiveFace;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollFaceContract;
import com.quanetia.android.module.personnel.presenter.PersonnelEnrollFacePresenter;

public class PersonnelEnrollFaceActivity extends ZKBioIdActivity implements PersonnelEnrollFaceContract.View {

    /**
     * Intent extra keys: the first two are read from the launching intent in onCreate, the last
     * two are written into the result intent in onClick.
     */
    public static final String EXTRA_IN_EDIT_MODE = "extra_key_in_edit_mode";
    public static final String EXTRA_EDITED_PIN = "extra_key_edited_pin";
    public static final String EXTRA_FACE_TEMPLATES = "extra_key_face_templates";
    public static final String EXTRA_FACE_PHOTO = "extra_key_facePhoto";

    @BindView(R.id.camera_view)
    CameraView mCameraView;

    @BindView(R.id.pb_enroll)
    ProgressBar mProgressView;

    @BindView(R.id.tv_enroll)
    TextView mEnrollView;

    @BindView(R.id.btn_ok)
    ImageView mOkButton;

    @BindView(R.id.btn_retry)
    ImageView mRetryButton;

    private PersonnelEnrollFaceContract.Presenter mPresenter;

    private boolean mIsInEditMode;

    private String mEditedPin;

    /**
     * Created when the activity is constructed, so it is bound to that thread's looper and posted
     * runnables run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Keeps the last posted clear task so that drawFaceGraphic can cancel it before posting the
     * next one.
     */
    private Runnable mClearFaceRunnable;
    /**
     * A single shared instance, so onPause can cancel exactly the runnable that onResume posted.
     */
    private Runnable mEnrollmentRunnable = new Runnable() {
        @Override
        public void run() {
            mPresenter.requestEnrollment();
        }
    };

    /**
     * Both buttons share this handler; retry hands control back to the presenter, while OK packs
     * the presenter's results and closes the screen.
     */
    @OnClick({R.id.btn_ok, R.id.btn_retry})
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btn_retry) {
            mPresenter.retryEnrollment();
        } else if (id == R.id.btn_ok) {
            // Attach some data
            Intent intent = new Intent();
            intent.putExtra(EXTRA_FACE_TEMPLATES, mPresenter.getEnrollTemplates());
            intent.putStringArrayListExtra(EXTRA_FACE_PHOTO, mPresenter.getFacePhotoList());
            // The photo URI travels as the intent's data rather than as an extra.
            intent.setData(mPresenter.generatePhotoUri());

            // Return result to caller
            setResult(RESULT_OK, intent);
            // Finish myself
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personnel_activity_enroll_face);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Missing extras give false for edit mode and null for the pin; the presenter reads both
        // later through isInEditMode and getEditedPin.
        mIsInEditMode = intent.getBooleanExtra(EXTRA_IN_EDIT_MODE, false);
        mEditedPin = intent.getStringExtra(EXTRA_EDITED_PIN);

        // The presenter must exist before the camera callback is wired below, because that
        // callback comes from the presenter.
        mPresenter = new PersonnelEnrollFacePresenter(this);
        mPresenter.initializeEnrollment();

        // Progress values from the presenter are measured against this 0 to 100 scale.
        mProgressView.setMax(100);

        // Initialize view
        mCameraView.setPilotEnabled(false);
        mCameraView.setCallback(mPresenter.getCameraCallback());

        // Preset so that leaving by back or any other path reports cancellation; onClick overrides
        // it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        // 检查权限
        if (!checkPermission(this, Manifest.permission.CAMERA)) {
            // Only requested when not already granted; the request is asynchronous and onCreate
            // carries on without waiting.
            requestPermission(this, Manifest.permission.CAMERA, 0x1c8);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

    }

    @Override
    public void onStart() {
        super.onStart();

        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start enrolling after 300ms
        mHandler.postDelayed(mEnrollmentRunnable, 300);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mCameraView.onScreenOrientationChanged();
    }

    @Override
    public void onPause() {
        // The pending start is cancelled before suspending, so a quick resume-then-pause cannot
        // call requestEnrollment after the presenter was suspended.
        mHandler.removeCallbacks(mEnrollmentRunnable);

        mPresenter.suspendEnrollment();

        super.onPause();
    }

    @Override
    public void onStop() {
        mPresenter.stop();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is cleared after release so the activity holds no reference to the released
        // presenter.
        mPresenter.releaseEnrollment();
        mPresenter = null;
    }

    @Override
    public void drawFaceGraphic(Rect bounds, boolean isGoodArea) {
        // Draw the face rectangle
        LiveFace good = new LiveFace();
        // The bounds are wrapped in a LiveFace because that is the type the camera view draws.
        good.setBounds(bounds);
        mCameraView.updateFace(good, isGoodArea);

        // The rectangle is cleared 100 ms after the last one. A face that stops being reported
        // disappears instead of staying drawn.
        mHandler.removeCallbacks(mClearFaceRunnable);
        // Each call cancels the previously posted clear and posts a fresh one, so the 100 ms
        // countdown restarts on every report.
        mClearFaceRunnable = new Runnable() {
            @Override
            public void run() {
                // Clear the graphics
                mCameraView.clearFace();
            }
        };
        mHandler.postDelayed(mClearFaceRunnable, 100);
    }

    @Override
    public boolean isInDetectionArea(Rect faceBounds) {
        return mCameraView.isFaceInDetectionArea(faceBounds);
    }

    /**
     * The presenter is built in onCreate, so the one passed here is not stored.
     */
    @Override
    public void setPresenter(PersonnelEnrollFaceContract.Presenter presenter) {
        // Ignore!
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateEnrollProgress(final int progress) {
        // View changes must run on the UI thread; runOnUiThread runs at once when already on it,
        // otherwise it posts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A positive value animates from the current progress over 500 ms, for example 40
                // to 60; zero or less is set directly so a reset shows immediately.
                if (progress > 0) {
                    ObjectAnimator animator = ObjectAnimator.ofInt(mProgressView, "progress",
                            mProgressView.getProgress(), progress);
                    animator.setDuration(500);
                    animator.start();
                } else {
                    mProgressView.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void showPrepareEnrollment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateEnrollProgress(0);
                // Both buttons stay disabled during enrollment and are enabled again only by
                // showSuccessfullyEnrollFace.
                mOkButton.setEnabled(false);
                mRetryButton.setEnabled(false);
            }
        });
    }

    @Override
    public void showSuccessfullyEnrollFace() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOkButton.setEnabled(true);
                mRetryButton.setEnabled(true);
            }
        });
    }

    @Override
    public void showFaceHasEnrolledMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(PersonnelEnrollFaceActivity.this,
                        R.string.personnel_message_face_has_enrolled);
            }
        });
    }

    @Override
    public String getEditedPin() {
        return mEditedPin;
    }

    @Override
    public boolean isInEditMode() {
        return mIsInEditMode;
    }
}
