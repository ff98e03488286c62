/*
 * Lets the user change a password through three text fields and hands the typed strings to a
 * presenter, which decides whether the change succeeds. onCreate binds the views, sets up keyboard
 * scrolling, then creates and starts the presenter and passes it the operator type from the
 * intent. The result is preset to RESULT_CANCELED, so only a successful change returns RESULT_OK.
 * The presenter reports back through the show*Message methods, each of which posts its toast to
 * the UI thread. onDestroy stops the presenter and clears it.
 */
package com.quanetia.android.module.accounts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.gui.util.SoftInputUtils;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.accounts.contract.AccountChangePasswordContract;
import com.quanetia.android.module.accounts.presenter.AccountChangePasswordPresenter;
import com.quanetia.android.util.ScreenUtils;

public class AccountChangePasswordActivity extends ZKBioIdActivity
		implements AccountChangePasswordContract.View {
	/**
	 * Read in initData; if the caller leaves it out, -1 is passed to the presenter as the operator
	 * type.
	 */
	public static final String EXTRA_OPERATOR_TYPE = "extra_key_operatorType";
	@BindView(R.id.et_old_password)
	EditText mOldPasswordEditor;
	@BindView(R.id.et_new_password)
	EditText mNewPasswordEditor;
	@BindView(R.id.et_confirm_new_password)
	EditText mConfirmNewPasswordEditor;
	@BindView(R.id.inner_view)
	View mInnerView;
	@BindView(R.id.btn_ok)
	TextView mBtnOk;
	@BindView(R.id.scroll_view)
	ScrollView mScrollView;
	private AccountChangePasswordContract.Presenter mPresenter;
	/**
	 * Set by the posted runnable in setScrollParameters and clamped to zero or more.
	 */
	private int mPasswordEditorScrollOffset;
	
	/**
	 * Does nothing when the dummy-view dimension is zero or negative. Otherwise it measures the
	 * scroll offset after layout, then either turns off IME actions on certain device types or
	 * attaches a scroll-on-touch listener to all three fields. It runs again on every
	 * configuration change.
	 */
	private void setScrollParameters() {
		int dummyHeight = getResources().getDimensionPixelOffset(R.dimen.account_login_screen_dummy_view_height);
		if (dummyHeight > 0) {
			// Posting defers the measurement until after the next layout pass, when measured
			// heights and visible rects are filled in.
			mOldPasswordEditor.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					mOldPasswordEditor.getLocalVisibleRect(r);
					int factor = 1;
					// The visible height is weighted by 3 above the default density of 160 dpi and
					// by 1 otherwise.
					if (ScreenUtils.getScreenDensityDpi(AccountChangePasswordActivity.this) > DisplayMetrics.DENSITY_DEFAULT) {
						factor = 3;
					}
					// Example: inner height 1200, scroll view 800, visible field height 60 at
					// factor 3 gives 1200 - 800 - 180 = 220; a negative result becomes 0.
					mPasswordEditorScrollOffset = mInnerView.getMeasuredHeight() - mScrollView.getHeight() - r.height() * factor;
					if (mPasswordEditorScrollOffset < 0) {
						mPasswordEditorScrollOffset = 0;
					}
				}
			});
		} else {
			return;
		}
		// When the finger lifts, this waits 500 ms, scrolls to the bottom and gives focus back to
		// the touched field. It returns false so the field still handles the touch itself, such as
		// cursor placement.
		final View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScrollView.fullScroll(View.FOCUS_DOWN);
							view.requestFocus();
						}
					}, 500);
				}
				return false;
			}
		};
		// These devices get no action key on the keyboard and no touch listener, because the
		// return skips the listener setup.
		if (DeviceType.isId500() || DeviceType.isUnknown()) {
			mOldPasswordEditor.setImeOptions(EditorInfo.IME_NULL);
			mNewPasswordEditor.setImeOptions(EditorInfo.IME_NULL);
			mConfirmNewPasswordEditor.setImeOptions(EditorInfo.IME_NULL);
			return;
		}
		
		mOldPasswordEditor.setOnTouchListener(touchListener);
		mNewPasswordEditor.setOnTouchListener(touchListener);
		mConfirmNewPasswordEditor.setOnTouchListener(touchListener);

	}

	private void initView() {
		setScrollParameters();
	}
	
	private void initData() {
		// The presenter is built here rather than received, so setPresenter stays empty.
		mPresenter = new AccountChangePasswordPresenter(this);
		mPresenter.start();
		int operatorType = getIntent().getIntExtra(EXTRA_OPERATOR_TYPE, -1);
		mPresenter.setOperatorType(operatorType);
	}
	
	private void destroyData() {
		if (mPresenter != null) {
			mPresenter.stop();
			mPresenter = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_password_activity);
		ButterKnife.bind(this);
		initView();
		initData();
		// 初始化
		setResult(Activity.RESULT_CANCELED);
	}

	/**
	 * Both ids reach this method through the debouncing listeners set up in the view binding.
	 */
	@OnClick({R.id.btn_ok, R.id.toolbar_navigation})
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_ok) {
			// When changePassword returns false, the screen stays open with the fields as typed;
			// any error toast has to come from the presenter.
			if (mPresenter.changePassword(mOldPasswordEditor.getEditableText().toString(),
					mNewPasswordEditor.getEditableText().toString(),
					mConfirmNewPasswordEditor.getEditableText().toString())) {
				showSuccessMessage(R.string.account_message_change_password_success);
				// 隐藏软键盘
				SoftInputUtils.hideSoftInput(this);
				// Returns RESULT_OK with an empty Intent; the caller gets no data beyond the code.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		} else if (id == R.id.toolbar_navigation) {
			// Closing here keeps the RESULT_CANCELED set in onCreate.
			SoftInputUtils.hideSoftInput(this);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizes change with orientation, so the offset is measured again and the listeners or IME
		// options are applied again.
		setScrollParameters();
	}

	@Override
	public void onDestroy() {
		// The presenter is stopped before the superclass tears down the activity.
		destroyData();
		super.onDestroy();
	}

	@Override
	public void showInfoMessage(final int resId) {
		// Posts to the UI thread, so the presenter may call this from a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showInfo(AccountChangePasswordActivity.this, getString(resId));
			}
		});
	}

	@Override
	public void showErrorMessage(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showError(AccountChangePasswordActivity.this, getString(resId));
			}
		});
	}

	@Override
	public void showSuccessMessage(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showOk(AccountChangePasswordActivity.this, getString(resId));
			}
		});
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void setPresenter(AccountChangePasswordContract.Presenter presenter) {

	}
}
