/*
 * Runs live face enrollment inside a parent PersonnelFaceFragment, with a camera preview, a
 * progress bar, and cancel, retry and OK buttons. Camera frames go to the
 * PersonnelEnrollFacePresenter through a callback it supplies. The presenter drives the view back
 * through drawFaceGraphic, updateEnrollProgress and the show* methods. Lifecycle calls map onto
 * the presenter in pairs: initialize and release with the view, start and stop with onStart and
 * onStop, and a delayed enrollment request in onResume that onPause cancels before suspending. On
 * success the templates and photos are handed to the parent, which also receives cancel and
 * completion.
 */
package com.quanetia.android.module.personnel.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.biometric.recognizer.LiveFace;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.R2;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollFaceContract;
import com.quanetia.android.module.personnel.presenter.PersonnelEnrollFacePresenter;

public class PersonnelEnrollFaceFragment extends ZKBioIdFragment implements PersonnelEnrollFaceContract.View {

	@BindView(R2.id.cameraview)
	CameraView mCameraView;
	@BindView(R2.id.iv_person_photo)
	ImageView mPersonPhoto;
	@BindView(R2.id.progress_bar)
	ProgressBar mProgressView;
	@BindView(R2.id.tv_enroll_status)
	TextView mEnrollView;
	@BindView(R2.id.btn_cancel)
	Button mCancelButton;
	@BindView(R2.id.btn_retry)
	Button mRetryButton;
	@BindView(R2.id.btn_ok)
	Button mOkButton;

	@BindView(R2.id.enroll_btn_panel)
	View mButtonPanel;
	@BindView(R2.id.enroll_camera_panel)
	View mCameraPanel;
	@BindView(R2.id.photo_panel)
	View mPhotoPanel;

	/**
	 * A no-argument Handler uses the looper of the thread that constructs the fragment, so the
	 * enrollment request and the face-clearing task both run there.
	 */
	private Handler mHandler = new Handler();
	private int mPhotoThumbnailWidth;
	private int mPhotoThumbnailHeight;

	private PersonnelEnrollFaceContract.Presenter mPresenter;

	/**
	 * Holds the last scheduled face-clearing task so that the next detection can cancel it.
	 */
	private Runnable mClearFaceRunnable;

	/**
	 * Calls into mPresenter when it fires. onPause removes it so it cannot run after the presenter
	 * is suspended.
	 */
	private Runnable mEnrollmentRunnable = new Runnable() {
		@Override
		public void run() {
			mPresenter.requestEnrollment();
		}
	};

	public static PersonnelEnrollFaceFragment newInstance() {
		return new PersonnelEnrollFaceFragment();
	}

	public PersonnelEnrollFaceFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.personnel_fragment_enroll_face, container, false);
		ButterKnife.bind(this, root);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The presenter is created and initialized before the camera callback is requested from it
		// and before onStart calls start.
		mPresenter = new PersonnelEnrollFacePresenter(this);
		mPresenter.initializeEnrollment();

		mPhotoThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_width);
		mPhotoThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_height);

		// With a maximum of 100, progress values act as percentages.
		mProgressView.setMax(100);

		mCameraView.setPilotEnabled(false);
		mCameraView.setCallback(mPresenter.getCameraCallback());

		// Starts with only the camera and the cancel button showing; OK, retry and the captured
		// photo appear after a successful enrollment.
		mButtonPanel.setVisibility(View.VISIBLE);
		mCameraPanel.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		mOkButton.setVisibility(View.GONE);
		mRetryButton.setVisibility(View.GONE);
		mPhotoPanel.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {

		mPresenter.releaseEnrollment();
		mPresenter = null;

		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		mPresenter.start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The enrollment request waits 300 ms after resume, and a pause within that window cancels
		// it.
		mHandler.postDelayed(mEnrollmentRunnable, 300);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mCameraView.onScreenOrientationChanged();
	}

	@Override
	public void onPause() {
		// The pending request is removed before enrollment is suspended, so a request posted in
		// onResume cannot start enrollment afterwards.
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
	public void drawFaceGraphic(final Rect faceBounds, boolean faceInDetectionArea) {
		// Wraps the bounds in a LiveFace so the camera view can draw them, along with whether the
		// face lies in the detection area.
		final LiveFace liveFace = new LiveFace();
		liveFace.setBounds(faceBounds);
		mCameraView.updateFace(liveFace, faceInDetectionArea);

		// The face is cleared 100 ms after the last drawn one, so the box disappears once
		// detections stop arriving.
		mHandler.removeCallbacks(mClearFaceRunnable);
		mClearFaceRunnable = new Runnable() {
			@Override
			public void run() {
				mCameraView.clearFace();
			}
		};
		mHandler.postDelayed(mClearFaceRunnable, 100);
	}

	@Override
	public boolean isInDetectionArea(Rect faceBounds) {
		return mCameraView.isFaceInDetectionArea(faceBounds);
	}

	@Override
	public void updateEnrollProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Positive values animate from the current progress to the new one over 500 ms,
				// for example from 20 to 60. Zero or below is set at once, which
				// showPrepareEnrollment relies on to reset the bar.
				if (progress > 0) {
					ObjectAnimator mProgressBarAnimator = ObjectAnimator.ofInt(mProgressView, "progress", mProgressView.getProgress(), progress);
					mProgressBarAnimator.setDuration(500);
					mProgressBarAnimator.start();
				} else {
					mProgressView.setProgress(progress);
				}
			}
		});
	}

	/**
	 * Returns the screen to the capture state set in onViewCreated, with the progress reset to
	 * zero.
	 */
	@Override
	public void showPrepareEnrollment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateEnrollProgress(0);
				mEnrollView.setVisibility(View.VISIBLE);
				mButtonPanel.setVisibility(View.VISIBLE);
				mCameraPanel.setVisibility(View.VISIBLE);
				mCancelButton.setVisibility(View.VISIBLE);
				mOkButton.setVisibility(View.GONE);
				mRetryButton.setVisibility(View.GONE);
				mPhotoPanel.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void showSuccessfullyEnrollFace() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Swaps the camera for the captured photo and shows all three buttons, so the user
				// can accept, retry or cancel.
				mEnrollView.setVisibility(View.INVISIBLE);
				mButtonPanel.setVisibility(View.VISIBLE);
				mCameraPanel.setVisibility(View.GONE);

				mPhotoPanel.setVisibility(View.VISIBLE);
				mCancelButton.setVisibility(View.VISIBLE);
				mOkButton.setVisibility(View.VISIBLE);
				mRetryButton.setVisibility(View.VISIBLE);

				((PersonnelFaceFragment) getParentFragment()).setFaceTemplates(mPresenter.getEnrollTemplates());
				((PersonnelFaceFragment) getParentFragment()).setPhotoList(mPresenter.getFacePhotoList());
				// The parent must be a PersonnelFaceFragment or the casts above throw. The first
				// face photo becomes the thumbnail, so the photo list must not be empty here.
				mPersonPhoto.setImageBitmap(extractThumbnail(BitmapHelper.asBitmap(mPresenter.getFacePhotoList().get(0))));
			}
		});
	}

	/**
	 * OPTIONS_RECYCLE_INPUT recycles the converted input bitmap, so only the returned thumbnail
	 * may be used afterwards.
	 */
	private Bitmap extractThumbnail(Bitmap bitmap) {
		return ThumbnailUtils.extractThumbnail(bitmap, mPhotoThumbnailWidth, mPhotoThumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Reports true when there is no host activity, when the activity is finishing, or when this
	 * fragment is not visible.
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
		return !isVisible();
	}

	/**
	 * This view always reports no edited pin and never reports being in edit mode.
	 */
	@Override
	public String getEditedPin() {
		return null;
	}

	@Override
	public boolean isInEditMode() {
		return false;
	}

	@Override
	public void showFaceHasEnrolledMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showInfo(getContext(), R.string.personnel_message_face_has_enrolled);
			}
		});
	}

	/**
	 * Cancel and OK hand control back to the parent fragment, while retry is passed to the
	 * presenter.
	 */
	@OnClick({R2.id.btn_cancel, R2.id.btn_retry, R2.id.btn_ok})
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.btn_cancel) {
			((PersonnelFaceFragment) getParentFragment()).onEnrollFaceCancelled();
			return;
		}

		if (id == R.id.btn_retry) {
			mPresenter.retryEnrollment();
			return;
		}

		if (id == R.id.btn_ok) {
			((PersonnelFaceFragment) getParentFragment()).onEnrollFaceCompleted();
		}
	}

	@Override
	public void setPresenter(PersonnelEnrollFaceContract.Presenter presenter) {
	}
}
