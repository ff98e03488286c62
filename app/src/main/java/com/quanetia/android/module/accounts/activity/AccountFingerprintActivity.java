package com.quanetia.android.module.accounts.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountFingerprintContract;
import com.quanetia.android.module.accounts.presenter.AccountFingerprintPresenter;

public class AccountFingerprintActivity extends ZKBioIdActivity implements AccountFingerprintContract.View {
	private static final String TAG = AccountFingerprintActivity.class.getSimpleName();

	/**
	 * The mode values are compared in initViews, setActivityTitle, showAuthResult and
	 * onPrepareOptionsMenu; any other value leaves the layout's default visibility and title.
	 */
	public static final int MODE_ENROLL = 0;
	public static final int MODE_ENENROLL = 1;
	public static final int MODE_ENENROLL_AUTH = 2;
	public static final int MODE_DELETE_AUTH = 3;
	public static final String EXTRA_MODE = "extra_key_mode";
	public static final String EXTRA_AUTH_RESULT = "extra_key_auth";
	public static final String EXTRA_FINGERPRINT = "extra_key_fingerprint";
	/**
	 * In the shown code these values go to setResult as result codes: 200 after an operation and
	 * 201 after a delete-mode authentication.
	 */
	public static final int REQUEST_CODE_OPERATE = 200;
	public static final int REQUEST_CODE_AUTH = REQUEST_CODE_OPERATE + 1;
	@BindView(R.id.account_auth_tips)
	TextView mAuthTipsView;
	@BindView(R.id.finger_name)
	EditTextArrowRowView mNameView;
	@BindView(R.id.account_auth_text)
	TextView mAuthView;
	@BindView(R.id.account_enroll_text)
	TextView mEnrollView;
	@BindView(R.id.pd_enroll_fingerprint_progress)
	ProgressBar mProgressbar;
	@BindView(R.id.iv_fingerprint_image)
	CircleImageView mCircleImageView;
	@BindView(R.id.toolbar)
	Toolbar mToolbar;

	private AccountFingerprintContract.Presenter mPresenter;
	private int mMode;
	/**
	 * 0 means no existing fingerprint, which is the intent default; a nonzero id is loaded and
	 * later passed to delete and updateOrSave.
	 */
	private long fingerprintId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_fingerprint_activity);
		ButterKnife.bind(this);
		mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_ENROLL);
		mPresenter = new AccountFingerprintPresenter(this);

		initViews();

		// Enrollment starts in authentication form only for the two *_AUTH modes.
		mPresenter.initializeEnrollment(mMode == MODE_ENENROLL_AUTH || mMode == MODE_DELETE_AUTH);

		fingerprintId = getIntent().getLongExtra(EXTRA_FINGERPRINT, 0);

		if (fingerprintId != 0) {
			mPresenter.loadFingerprint(fingerprintId);
		}

		setResult(Activity.RESULT_CANCELED);
	}

	private void initViews() {
		setActivityTitle();
		if (mMode == MODE_ENROLL || mMode == MODE_ENENROLL) {
			mNameView.setVisibility(View.VISIBLE);
			mAuthTipsView.setVisibility(View.GONE);
			mAuthView.setVisibility(View.GONE);
			mEnrollView.setVisibility(View.VISIBLE);
		} else if (mMode == MODE_ENENROLL_AUTH || mMode == MODE_DELETE_AUTH) {
			mNameView.setVisibility(View.GONE);
			mAuthTipsView.setVisibility(View.VISIBLE);
			mAuthView.setVisibility(View.VISIBLE);
			mEnrollView.setVisibility(View.GONE);
		}
		// A maximum of 100 matches the progress == 100 check and the 66 threshold for the done
		// button.
		mProgressbar.setMax(100);
	}

	private void setActivityTitle() {
		if (mMode == MODE_ENROLL) {
			setTitle(R.string.account_add_fingerprint);
		} else if (mMode == MODE_ENENROLL) {
			setTitle(R.string.re_enroll);
		} else if (mMode == MODE_ENENROLL_AUTH || mMode == MODE_DELETE_AUTH) {
			setTitle(R.string.account_security_authentication);
		}
	}

	@Override
	public void showName(final String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty or null name leaves the field's current value.
				if (!TextUtils.isEmpty(name)) {
					mNameView.setValue(name, false);
				}
			}
		});
	}

	@Override
	public void showFingerprintImage(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCircleImageView.setImageBitmap(bitmap);
			}
		});
	}

	@Override
	public void updateEnrollProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A positive value animates from the current progress to the new one over 500 ms;
				// 0 or a negative value is set at once, which is how a restart resets the bar.
				if (progress > 0) {
					ObjectAnimator animator = ObjectAnimator.ofInt(mProgressbar, "progress",
							new int[]{mProgressbar.getProgress(), progress});
					animator.setDuration(500);
					animator.start();
				} else {
					mProgressbar.setProgress(progress);
				}
				if (progress == 100) {
					// Rebuilding the menu makes onPrepareOptionsMenu check the done button's
					// visibility again.
					invalidateOptionsMenu();
				}
			}
		});
	}

	@Override
	public void showOperateResult(final boolean isSuccess) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSuccess) {
					ToastUtils.showOk(AccountFingerprintActivity.this.getContext(), getString(R.string.success));
				} else {
					ToastUtils.showError(AccountFingerprintActivity.this.getContext(), getString(R.string.failure));
				}
				// The activity finishes with code 200 and no data, whether the operation succeeded
				// or failed.
				setResult(REQUEST_CODE_OPERATE);
				finish();
			}
		});
	}

	@Override
	public void showAuthResult(final boolean isSuccess) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// do auth result logics
				if (isSuccess) {
					ToastUtils.showOk(AccountFingerprintActivity.this.getContext(), getString(R.string.ok));
					if (mMode == MODE_DELETE_AUTH) {
						Intent data = new Intent();
						// The delete outcome goes under EXTRA_AUTH_RESULT, the id under the
						// literal key "fingerprint", and the mode under EXTRA_MODE.
						data.putExtra(EXTRA_AUTH_RESULT, mPresenter.delete(fingerprintId));
						data.putExtra("fingerprint", fingerprintId);
						data.putExtra(EXTRA_MODE, mMode);
						setResult(REQUEST_CODE_AUTH, data);
						finish();
					} else {
						// Switches to re-enroll mode: the views are rebuilt, enrollment restarts
						// without authentication, and the image and progress are cleared.
						mMode = MODE_ENENROLL;
						initViews();
						mPresenter.releaseEnrollment();
						mPresenter.initializeEnrollment(false);
						showFingerprintImage(null);
						mProgressbar.setProgress(0);
						mProgressbar.invalidate();
					}
				} else {
					// A failed authentication finishes with the RESULT_CANCELED preset in
					// onCreate.
					ToastUtils.showError(AccountFingerprintActivity.this.getContext(), getString(R.string.failure));
					finish();
				}
			}
		});
	}

	@Override
	public void showFingerprintHasEnrolledMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showInfo(AccountFingerprintActivity.this, R.string.account_fingerprint_enrolled);
			}
		});
	}

	@Override
	public long getEnrolledId() {
		return fingerprintId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edittext_detail_item, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_done);
		// Example: progress 66 in MODE_ENROLL shows the button; progress 100 in MODE_DELETE_AUTH
		// keeps it hidden.
		item.setVisible(this.mProgressbar.getProgress() >= 66 && mMode != MODE_DELETE_AUTH && mMode != MODE_ENENROLL_AUTH);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (R.id.action_done == id) {
			//保存指纹名称
			String name = mNameView.getValue();
			// The id is 0 for a new enrollment; the presenter decides from it whether to update or
			// save.
			mPresenter.updateOrSave(fingerprintId, name);
		}
		// Returns true for every item without calling the superclass.
		return true;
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
		// The superclass is destroyed first, then enrollment is released and the presenter
		// dropped.
		super.onDestroy();
		mPresenter.releaseEnrollment();
		mPresenter = null;
	}

	@Override
	public void setPresenter(AccountFingerprintContract.Presenter presenter) {

	}

	@Override
	public Context getContext() {
		return this;
	}

}
