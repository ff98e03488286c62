/*
 * Runs the operator sign-up screen, which doubles as a reset-password screen when launched with
 * the reset extra. initData reads the intent extras to choose the operator type, whether the login
 * link shows, and the mode. It also creates and starts the presenter that validates the password
 * pair. On success the chosen operator type is returned with RESULT_OK; any other exit leaves the
 * RESULT_CANCELED set in onCreate. The operator dialog shows types shifted by one, so list
 * position + 1 is the operator type. The password fields get either a delayed scroll-to-bottom on
 * touch or plain IME options, depending on the device type.
 */
package com.quanetia.android.module.accounts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.quanetia.android.module.accounts.contract.AccountSignUpContract;
import com.quanetia.android.module.accounts.presenter.AccountSignUpPresenter;
import com.quanetia.android.module.accounts.utils.AccountUtils;
import com.quanetia.android.util.ScreenUtils;

public class AccountSignUpActivity extends ZKBioIdActivity implements AccountSignUpContract.View,
        AccountOperatorDialog.Callback {

    /**
     * Int extra read at launch and also written into the result intent on success; -1 when the
     * caller omits it.
     */
    public static final String EXTRA_SIGN_UP_OPERATOR_TYPE = "extra_key_sign_up_operator_type";
    /**
     * Boolean extra; true hides the login link.
     */
    public static final String EXTRA_SIGN_UP_ONLY = "extra_key_sign_up_only";
    /**
     * Its mere presence switches the title to reset password; only a true value turns the button
     * into a reset-password action.
     */
    public static final String EXTRA_SIGN_UP_RESET_PASSWORD = "extra_key_sign_up_reset_password";

    @BindView(R.id.rly_select_operator)
    RelativeLayout mOperatorLayout;
    @BindView(R.id.tv_operator)
    TextView mOperatorView;
    @BindView(R.id.et_password)
    EditText mPasswordEditor;
    @BindView(R.id.et_confirm_password)
    EditText mConfirmPasswordEditor;
    @BindView(R.id.iv_arrow)
    ImageView mArrowIcon;
    @BindView(R.id.inner_view)
    View mInnerView;
    @BindView(R.id.tv_login)
    TextView mLoginView;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.btn_sign_up)
    Button mSignUpButton;

    private AccountOperatorDialog mOperatorDialog;
    private AccountSignUpContract.Presenter mPresenter;
    /**
     * Written in setScrollParameters; clamped to zero or more.
     */
    private int mPasswordEditorScrollOffset;
    private String[] mOperators;
    private boolean mResetPassword = false;

    /**
     * Does nothing unless the dummy view height dimension is positive for the current
     * configuration. It runs again on every configuration change.
     */
    private void setScrollParameters() {
        int dummyViewHeight = getResources().getDimensionPixelOffset(
                com.quanetia.android.module.accounts.R.dimen.account_login_screen_dummy_view_height);
        if (dummyViewHeight > 0) {
            // Posted so the measurement runs after layout, when measured heights and the visible
            // rect are filled in.
            mPasswordEditor.post(new Runnable() {
                @Override
                public void run() {
                    Rect mPasswordEditorRect = new Rect();
                    mPasswordEditor.getLocalVisibleRect(mPasswordEditorRect);
                    // Triple the editor height on screens denser than the default 160 dpi,
                    // otherwise use it once.
                    int factor = ScreenUtils.getScreenDensityDpi(AccountSignUpActivity.this) > DisplayMetrics.DENSITY_DEFAULT ? 3 : 1;
                    // Example: inner view 1200 px, scroll view 800 px, editor rect 60 px at factor
                    // 3 gives 1200 - 800 - 180 = 220.
                    mPasswordEditorScrollOffset = mInnerView.getMeasuredHeight() - mScrollView.getHeight() - mPasswordEditorRect.height() * factor;
                    if (mPasswordEditorScrollOffset < 0) {
                        mPasswordEditorScrollOffset = 0;
                    }
                }
            });

            // On finger lift, waits 500 ms, scrolls to the bottom and refocuses the touched
            // editor.
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_DOWN);
                                v.requestFocus();
                            }
                        }, 500);
                    }
                    // Returning false leaves the touch to the editor itself, so focus and cursor
                    // placement still happen.
                    return false;
                }
            };

            // ID500 or unknown devices get IME_NULL on both editors and no auto-scroll listener.
            if (DeviceType.isId500() || DeviceType.isUnknown()) {
                mPasswordEditor.setImeOptions(EditorInfo.IME_NULL);
                mConfirmPasswordEditor.setImeOptions(EditorInfo.IME_NULL);

            } else {
                mPasswordEditor.setOnTouchListener(listener);
                mConfirmPasswordEditor.setOnTouchListener(listener);
            }
        }
    }

    private void initView() {
        setScrollParameters();
    }

    /**
     * mOperators is loaded before the presenter is created and started, because updateViews
     * indexes it whenever the presenter calls it.
     */
    private void initData() {
        mOperators = getResources().getStringArray(
                com.quanetia.android.module.accounts.R.array.account_login_operator_entries);
        mPresenter = new AccountSignUpPresenter(this);
        mPresenter.start();

        Intent intent = getIntent();
        int typeId = intent.getIntExtra(EXTRA_SIGN_UP_OPERATOR_TYPE, -1);
        // Passed on even when it is -1; the label is set only for a real type.
        mPresenter.setOperatorType(typeId);
        if (typeId != -1) {
            mOperatorView.setText(AccountUtils.getAccountTitleResId(typeId));
        }
        boolean isSignUpOnly = intent.getBooleanExtra(EXTRA_SIGN_UP_ONLY, false);
        mLoginView.setVisibility(isSignUpOnly ? View.GONE : View.VISIBLE);

        // hasExtra rather than the value decides the title, so a false extra still shows the
        // reset-password title but keeps the sign-up action.
        if (intent.hasExtra(EXTRA_SIGN_UP_RESET_PASSWORD)) {
            setTitle(com.quanetia.android.module.accounts.R.string.account_reset_password);
            mResetPassword = intent.getBooleanExtra(EXTRA_SIGN_UP_RESET_PASSWORD, false);
            if (mResetPassword) {
                mSignUpButton.setText(com.quanetia.android.module.accounts.R.string.ok);
            }
        }
    }

    private void destroyData() {
        mOperatorDialog = null;
        mOperators = null;
        // Guards against a presenter that was never created or was already stopped.
        if(mPresenter != null) {
            mPresenter.stop();
            mPresenter = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quanetia.android.module.accounts.R.layout.account_sign_up_activity);
        // Binding must come before initView and initData, which use the bound views.
        ButterKnife.bind(this);

        initView();
        initData();
        // Default result so back, the login link and the toolbar all report cancellation.
        setResult(RESULT_CANCELED);
    }

    @OnClick({R.id.btn_sign_up, R.id.rly_select_operator, R.id.tv_login, R.id.toolbar_navigation})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up:
                // In reset mode the break inside this block skips the sign-up path entirely.
                if (mResetPassword) {
                    boolean resetOK = mPresenter.resetPassword(
                            mPasswordEditor.getEditableText().toString(),
                            mConfirmPasswordEditor.getEditableText().toString());
                    if (resetOK) {
                        Intent intent = new Intent();
                        // Both success paths return the presenter's current operator type so the
                        // caller knows which account was set.
                        intent.putExtra(EXTRA_SIGN_UP_OPERATOR_TYPE, mPresenter.getOperatorType());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                }

                boolean ok = mPresenter.signUp(
                        mPasswordEditor.getEditableText().toString(),
                        mConfirmPasswordEditor.getEditableText().toString()
                );
                if (ok) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SIGN_UP_OPERATOR_TYPE, mPresenter.getOperatorType());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.rly_select_operator:
                if (mResetPassword || mPresenter.isAdminSignUp() || mPresenter.isSuperuserSignUp()) {
                    // Operator type is fixed in these modes, no dialog
                    break;
                }
                // Arrow points up while the dialog is open; onDismiss turns it back down.
                mArrowIcon.setBackgroundResource(com.quanetia.android.module.accounts.R.drawable.ic_up);
                mOperatorDialog = null;
                String[] operators = getResources().getStringArray(
                        com.quanetia.android.module.accounts.R.array.account_sign_up_operator_entries);
                // The dialog is zero-based and operator types start at 1, so type 2 preselects row
                // 1; onSelect adds the 1 back.
                AccountOperatorDialog dialog = new AccountOperatorDialog(mOperatorLayout, operators, this, mPresenter.getOperatorType() - 1);
                dialog.show();
                mOperatorDialog = dialog;
                break;

            case R.id.tv_login:
                finish();
                break;

            case R.id.toolbar_navigation:
                // Hides the keyboard before leaving so it does not stay over the previous screen.
                SoftInputUtils.hideSoftInput(AccountSignUpActivity.this);
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOperatorDialog != null) {
            // The dialog is anchored to a layout that is about to change, so it is closed and the
            // scroll offset is recomputed for the new size.
            mOperatorDialog.dismiss();
        }
        setScrollParameters();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOperatorDialog != null) {
            mOperatorDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is stopped before the framework tears down the activity.
        destroyData();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPresenter(AccountSignUpContract.Presenter presenter) {
    }

    @Override
    public void updateViews(int operatorType) {
        // Indexes mOperators by the type itself, not type - 1. For example, type 2 shows
        // mOperators[2], and -1 or a too-large type clears the label. Both password fields are
        // always emptied.
        if (operatorType >= 0 && operatorType < mOperators.length) {
            mOperatorView.setText(mOperators[operatorType]);
        } else {
            mOperatorView.setText(null);
        }
        mPasswordEditor.setText(null);
        mConfirmPasswordEditor.setText(null);
    }

    @Override
    public void showInfoMessage(final int resId) {
        // Posted to the UI thread so the presenter may report from any thread; showErrorMessage
        // and showSuccessMessage do the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(AccountSignUpActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void showErrorMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(AccountSignUpActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void showSuccessMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showOk(AccountSignUpActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void onDismiss() {
        mArrowIcon.setBackgroundResource(com.quanetia.android.module.accounts.R.drawable.ic_down);
    }

    @Override
    public void onSelect(int position) {
        // Converts the zero-based dialog row back to an operator type, so row 0 becomes type 1.
        mPresenter.setOperatorType(position + 1);
    }
}
