/*
 * Shows a read-only summary of one person at the end of enrollment: the profile fields, the ID
 * card and person photos as thumbnails, and the counts of enrolled fingerprints and faces.
 * onViewCreated builds a PersonnelCompletePresenter around this view, locks every input, then asks
 * the presenter to load the person. The presenter answers through the show* callbacks, which push
 * values into the bound views. Both photo callbacks share the thumbnail size read in initViews.
 * The count badges are created lazily and dropped again in onDestroyView, and the host activity's
 * enrollment presenter is reached through getEnrollmentPresenter.
 */
package com.quanetia.android.module.personnel.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.view.EditTextRowView;
import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.gui.widget.BadgeView;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.R2;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollmentActivity;
import com.quanetia.android.module.personnel.contract.PersonnelBasicInfoContract;
import com.quanetia.android.module.personnel.contract.PersonnelCompleteContract;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollmentContract;
import com.quanetia.android.module.personnel.presenter.PersonnelCompletePresenter;

public class PersonnelCompleteFragment extends ZKBioIdFragment implements PersonnelCompleteContract.View {

	@BindView(R2.id.pin)
	EditTextRowView mPinView;
	@BindView(R2.id.name)
	EditTextRowView mNameView;
	@BindView(R2.id.gender)
	SpinnerRowView mGenderView;
	@BindView(R2.id.nation)
	SpinnerRowView mNationView;
	@BindView(R2.id.identity_number)
	EditTextRowView mIdentityNumberView;
	@BindView(R2.id.phone_number)
	EditTextRowView mPhoneNumberView;
	@BindView(R2.id.card_no)
	EditTextRowView mCardNoView;

	@BindView(R2.id.lly_fingerprint)
	View mEnrollFingerprintView;
	@BindView(R2.id.lly_face)
	View mEnrollFaceView;
	@BindView(R2.id.tv_enrolled_fingerprint_count)
	TextView mEnrolledFingerprintCount;
	@BindView(R2.id.tv_enrolled_face_count)
	TextView mEnrolledFaceCount;

	@BindView(R2.id.iv_idcard_photo)
	ImageView mIdCardPhoto;
	@BindView(R2.id.iv_person_photo)
	ImageView mPersonPhoto;
	@BindView(R2.id.tv_photo_hint)
	TextView mPhotoHint;
	@BindView(R2.id.tv_add_idcard_photo_hint)
	TextView mIdCardPhotoHint;
	@BindView(R2.id.tv_add_person_photo_hint)
	TextView mPersonPhotoHint;

	BadgeView mEnrolledFingerprintBadge;
	BadgeView mEnrolledFaceBadge;

	private PersonnelCompletePresenter mPresenter;

	private int mPhotoThumbnailWidth;
	private int mPhotoThumbnailHeight;

	/**
	 * Stores the pin in the arguments bundle under the key "pin", which the framework keeps when
	 * it recreates the fragment.
	 */
	public static PersonnelCompleteFragment newInstance(String pin) {
		PersonnelCompleteFragment fragment = new PersonnelCompleteFragment();
		Bundle args = new Bundle();
		args.putString("pin", pin);
		fragment.setArguments(args);
		return fragment;
	}

	public PersonnelCompleteFragment() {
	}

	/**
	 * Puts the screen in display-only mode: every row is made non-editable, and the enrollment and
	 * photo views are disabled. The general photo hint is GONE and frees its space, while the two
	 * per-photo hints are INVISIBLE and keep theirs, so the layout does not shift.
	 */
	private void setupUIs() {
		mPinView.setEditable(false);
		mNameView.setEditable(false);
		mGenderView.setEditable(false);
		mNationView.setEditable(false);
		mIdentityNumberView.setEditable(false);
		mPhoneNumberView.setEditable(false);
		mCardNoView.setEditable(false);
		mEnrollFingerprintView.setEnabled(false);
		mEnrollFaceView.setEnabled(false);
		mIdCardPhoto.setEnabled(false);
		mPersonPhoto.setEnabled(false);

		mPhotoHint.setVisibility(View.GONE);
		mIdCardPhotoHint.setVisibility(View.INVISIBLE);
		mPersonPhotoHint.setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes the face count first, then the fingerprint count. Each badge is built once and
	 * attached to its enrollment view; later calls only update its count. Both badges are then
	 * hidden, so the visible numbers come from the two text rows; for example, fpcount 3 fills the
	 * fingerprint format string with "3".
	 */
	private void setData(int facecount, int fpcount) {
		if (mEnrolledFingerprintBadge == null) {
			mEnrolledFingerprintBadge = new BadgeView(getContext());
			mEnrolledFingerprintBadge.setTargetView(mEnrollFingerprintView);
		}
		mEnrolledFingerprintBadge.setBadgeCount(fpcount);
		if (mEnrolledFaceBadge == null) {
			mEnrolledFaceBadge = new BadgeView(getContext());
			mEnrolledFaceBadge.setTargetView(mEnrollFaceView);
		}
		mEnrolledFaceBadge.setBadgeCount(facecount);

		mEnrolledFingerprintBadge.setVisibility(View.INVISIBLE);
		mEnrolledFaceBadge.setVisibility(View.INVISIBLE);

		mEnrolledFingerprintCount.setText(getString(R.string.personnel_enrolled_fingerprint_count_format, String.valueOf(fpcount)));
		mEnrolledFaceCount.setText(getString(R.string.personnel_enrolled_face_count_format, String.valueOf(facecount)));
	}

	/**
	 * Reads the thumbnail size from dimension resources. extractThumbnail depends on these two
	 * fields being set before any photo arrives.
	 */
	private void initViews() {
		mPhotoThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_width);
		mPhotoThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.personnel_detail_photo_min_height);

		setupUIs();
	}

	/**
	 * Crops and scales to the configured thumbnail size. OPTIONS_RECYCLE_INPUT recycles the passed
	 * bitmap, so a caller must not use it after this call.
	 */
	private Bitmap extractThumbnail(Bitmap bitmap) {
		return ThumbnailUtils.extractThumbnail(bitmap, mPhotoThumbnailWidth, mPhotoThumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	@Override
	public void setPresenter(PersonnelBasicInfoContract.Presenter presenter) {
	}

	/**
	 * Returns the enrollment presenter only when the fragment is attached to a
	 * PersonnelEnrollmentActivity. A detached fragment or any other host yields null.
	 */
	@Override
	public PersonnelEnrollmentContract.Presenter getEnrollmentPresenter() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		}
		if (activity instanceof PersonnelEnrollmentActivity) {
			return ((PersonnelEnrollmentActivity) activity).getPresenter();
		}
		return null;
	}

	@Override
	public void showBasicInfo(final Personnel person) {
		// A null person is ignored and leaves the rows as they are.
		if (person == null) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPinView.setValue(person.getPin());
				mNameView.setValue(person.getUserProfile().getName(), false);
				// Nation and gender reach the spinner rows as index strings; for example, gender 1
				// becomes "1".
				mNationView.setValue(NationUtils.getNationIndex(person.getUserProfile().getNationality()) + "", false);
				mGenderView.setValue(person.getUserProfile().getGender() + "", false);
				mIdentityNumberView.setValue(person.getUserProfile().getIdentityNumber(), false);
				mPhoneNumberView.setValue(person.getUserProfile().getPhone(), false);
				mCardNoView.setValue(person.getUserProfile().getCardNo(), false);
			}
		});
	}

	@Override
	public void showIdPhoto(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null bitmap leaves the current image in place.
				if (bitmap != null) {
					mIdCardPhoto.setImageBitmap(extractThumbnail(bitmap));
				}
			}
		});
	}

	/**
	 * Reports true when there is no host activity, when the activity is finishing, or when the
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

	@Override
	public void showPersonPhoto(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					mPersonPhoto.setImageBitmap(extractThumbnail(bitmap));
				}
			}
		});
	}

	@Override
	public void showBiometricCount(int fingerprintCount, int faceCount) {
		// Swaps the argument order to match setData, which takes the face count first.
		setData(faceCount, fingerprintCount);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View root;
		// Both layouts must contain every view bound by the binding class, because a missing
		// required view makes binding throw.
		if (DeviceType.isId5xx()) {
			root = inflater.inflate(R.layout.personnel_fragment_complete_500, container, false);
		} else {
			root = inflater.inflate(R.layout.personnel_fragment_complete, container, false);
		}
		ButterKnife.bind(this, root);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are prepared and the thumbnail size is read before the presenter loads the person,
		// so any photo it delivers can be scaled.
		mPresenter = new PersonnelCompletePresenter(this);
		initViews();
		mPresenter.loadPersonInfoIfExists();
		mPresenter.start();
	}

	@Override
	public void onDestroyView() {
		// The badges are cleared so that setData builds fresh ones on a recreated view. The
		// presenter is stopped and released; it is set here because onViewCreated always runs
		// first.
		mEnrolledFingerprintBadge = null;
		mEnrolledFaceBadge = null;
		mPresenter.stop();
		mPresenter = null;
		super.onDestroyView();
	}
}
