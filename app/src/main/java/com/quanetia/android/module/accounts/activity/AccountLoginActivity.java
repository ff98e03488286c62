/*
 * Runs the login screen, where an operator role is picked from a dropdown, a password is typed,
 * and the user logs in, signs up or resets the password. onCreate binds the views with
 * ButterKnife, sets up scrolling and keyboard handling, creates and starts an
 * AccountLoginPresenter, and clears the form with updateViews(null). The presenter reports back
 * through this class's contract View methods, and the message methods post their work onto the UI
 * thread. The result stays RESULT_CANCELED until a login succeeds; then it becomes RESULT_OK and
 * the screen finishes. The sign-up and reset screens are started for a result, and their outcomes
 * go back into the presenter or lead on to a further sign-up.
 */
package com.quanetia.android.module.accounts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.SoftInputUtils;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountLoginContract;
import com.quanetia.android.module.accounts.presenter.AccountLoginPresenter;
import com.quanetia.android.util.ScreenUtils;

@Route(path = "/accounts/activity_login")
public class AccountLoginActivity extends ZKBioIdActivity implements AccountLoginContract.View,
        AccountOperatorDialog.Callback {
    /**
     * Both the normal sign-up and the sign-up that follows a reset use REQUEST_CODE_SIGN_UP, so
     * their results are handled by the same branch in onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_UP = 100;
    private static final int REQUEST_CODE_RESET_PASSWORD = 101;
    @BindView(R.id.rly_select_operator)
    RelativeLayout mOperatorLayout;
    @BindView(R.id.tv_operator)
    TextView mOperatorView;
    @BindView(R.id.iv_arrow)
    ImageView mArrowIcon;
    @BindView(R.id.et_password)
    EditText mPasswordEditor;
    @BindView(R.id.tv_sign_up)
    TextView mSignUpView;
    @BindView(R.id.tv_reset_password)
    TextView mResetPassword;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.inner_view)
    View mInnerView;
    private AccountLoginContract.Presenter mPresenter;
    /**
     * Display names of the operator roles. updateViews indexes it by role number and
     * showNonexistentOperatorDialog indexes it by operator type. initData fills it before
     * updateViews first reads it.
     */
    private String[] mLoginOperators;
    /**
     * Set only inside the posted runnable in setScrollParameters, and clamped there so it is never
     * negative.
     */
    private int mPasswordEditorScrollOffset;
    /**
     * Kept so that onPause and onConfigurationChanged can dismiss the open dropdown. A new dialog
     * replaces it on each tap of the operator selector.
     */
    private AccountOperatorDialog mOperatorDialog;

    /**
     * Returns early when the dimension is zero or negative. In that case neither the offset is
     * measured nor the keyboard behaviour changed, because the IME and touch setup below is
     * skipped too.
     */
    private void setScrollParameters() {
        final Resources res = getResources();
        int resId = R.dimen.account_login_screen_dummy_view_height;
        final int height = res.getDimensionPixelOffset(resId);
        if (height <= 0) {
            return;
        }

        // Posted so the measurement runs after layout. Before layout, the measured heights would
        // still be zero.
        mPasswordEditor.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                mPasswordEditor.getLocalVisibleRect(rect);

                // Screens denser than the default density double the editor height
                int dp = 1;
                int densityDpi = ScreenUtils.getScreenDensityDpi(AccountLoginActivity.this);
                if (densityDpi > DisplayMetrics.DENSITY_DEFAULT) {
                    dp = 2;
                }
                // Worked example: an inner height of 1200, a scroll height of 800 and a visible
                // editor height of 60 on a denser-than-default screen give 1200 - 800 - 60*2 =
                // 280. If the content fits inside the scroll view, the result is negative and is
                // clamped to 0 below.
                mPasswordEditorScrollOffset = mInnerView.getMeasuredHeight()
                        - mScrollView.getHeight() - rect.height() * dp;
                if (mPasswordEditorScrollOffset < 0) {
                    mPasswordEditorScrollOffset = 0;
                }
            }
        });

        // On ID500 or unknown devices the editor only gets IME_NULL. Every other device gets the
        // delayed scroll-to-bottom touch handler instead.
        if (DeviceType.isId500() || DeviceType.isUnknown()) {
            mPasswordEditor.setImeOptions(EditorInfo.IME_NULL);
        } else {
            mPasswordEditor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    // When the finger lifts, the scroll view jumps to the bottom half a second
                    // later and focus goes back to the editor.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // scroll down later
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_DOWN);
                                v.requestFocus();
                            }
                        }, 500);
                    }
                    // Returning false leaves the touch unconsumed, so the EditText still handles
                    // it as usual (cursor placement, showing the keyboard).
                    return false;
                }
            });
        }
    }

    private void initViews() {
        setScrollParameters();
    }

    /**
     * Must run after initViews and before updateViews(null), because updateViews reads both
     * mLoginOperators and mPresenter.
     */
    private void initData() {
        Resources res = getResources();
        mLoginOperators = res.getStringArray(R.array.account_login_operator_entries);
        mPresenter = new AccountLoginPresenter(this);
        mPresenter.start();
    }

    /**
     * Called from onDestroy before super. The presenter is stopped and then nulled, so a repeated
     * call does not stop it twice.
     */
    private void destroyData() {
        mOperatorDialog = null;
        mLoginOperators = null;
        if (mPresenter != null) {
            mPresenter.stop();
            mPresenter = null;
        }
    }

    /**
     * operatorType is passed through unchanged. From the sign-up link it is 1 or -1, and from the
     * nonexistent-operator dialog it is the missing operator's type.
     */
    private void signUp(int operatorType) {
        Intent intent = new Intent(this, AccountSignUpActivity.class);
        intent.putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_OPERATOR_TYPE, operatorType);
        startActivityForResult(intent, REQUEST_CODE_SIGN_UP);
    }

    /**
     * Starts the security check for the currently selected operator type. A RESULT_OK from it
     * continues to a password-reset sign-up in onActivityResult.
     */
    private void resetPassword(int operatorType) {
        Intent intent = new Intent(this, AccountSecurityAuthenticationActivity2.class);
        intent.putExtra(AccountSecurityAuthenticationActivity2.EXTRA_OPERATOR_TYPE, operatorType);

        startActivityForResult(intent, REQUEST_CODE_RESET_PASSWORD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_activity);
        ButterKnife.bind(this);
        initViews();
        initData();
        // With a null operator the role label and password are cleared and the reset-password link
        // is hidden until the presenter supplies an operator.
        updateViews(null);

        // Default result, so leaving by back or by the toolbar reports cancellation. Only a
        // successful login in onClick switches it to RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed sign-up returns its operator type, which the presenter then selects. A
        // missing extra is read as -1.
        if (requestCode == REQUEST_CODE_SIGN_UP && resultCode == RESULT_OK) {
            int operatorType = data.getIntExtra(
                    AccountSignUpActivity.EXTRA_SIGN_UP_OPERATOR_TYPE, -1);
            mPresenter.setOperatorType(operatorType);
        }

        // After a successful security check, the sign-up screen is opened in reset-password and
        // sign-up-only mode for the current operator type. Its result comes back through the
        // sign-up branch above.
        if (requestCode == REQUEST_CODE_RESET_PASSWORD && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, AccountSignUpActivity.class);
            intent.putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_OPERATOR_TYPE,
                    mPresenter.getOperatorType());
            intent.putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_RESET_PASSWORD, true);
            intent.putExtra(AccountSignUpActivity.EXTRA_SIGN_UP_ONLY, true);

            startActivityForResult(intent, REQUEST_CODE_SIGN_UP);
        }
    }

    @OnClick({R.id.tv_sign_up, R.id.toolbar_navigation, R.id.btn_login,
            R.id.rly_select_operator, R.id.tv_reset_password})
    public void onClick(View v) {
        int resId = v.getId();
        // The screen only finishes if the presenter accepts the password. Otherwise it stays open
        // with the typed text kept.
        if (resId == R.id.btn_login) {
            String password = mPasswordEditor.getEditableText().toString();
            if (mPresenter.login(password)) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (resId == R.id.rly_select_operator) {
            // The arrow points up while the dropdown is open, and onDismiss turns it back down.
            mArrowIcon.setBackgroundResource(R.drawable.ic_up);
            mOperatorDialog = null;

            boolean userEnabled = mPresenter.isUserEnabled();
            String[] operators = mLoginOperators;
            int currentOperatorType = mPresenter.getOperatorType();
            // When users are disabled, the dropdown shows the sign-up entries and the type is
            // shifted down by one to index them. For example, type 2 shows as position 1 and type
            // 0 stays at 0. onSelect undoes the shift.
            if (currentOperatorType > 0 && !userEnabled) {
                currentOperatorType--;
            }
            if (!userEnabled) {
                Resources res = getResources();
                operators = res.getStringArray(R.array.account_sign_up_operator_entries);
            }

            AccountOperatorDialog dialog = new AccountOperatorDialog(mOperatorLayout,
                    operators, this, currentOperatorType);
            dialog.show();
            mOperatorDialog = dialog;
        } else if (resId == R.id.tv_sign_up) {
            // Passes 1 when the presenter allows admin sign-up, otherwise -1.
            int operatorType = mPresenter.isAdminSignUp() ? 1 : -1;
            signUp(operatorType);
        } else if (resId == R.id.tv_reset_password) {
            int operatorType = mPresenter.getOperatorType();
            resetPassword(operatorType);
        } else if (resId == R.id.toolbar_navigation) {
            // Hides the keyboard before the screen closes.
            SoftInputUtils.hideSoftInput(this);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The dropdown was built against the old layout, so it is closed, and the scroll offset is
        // measured again for the new configuration.
        if (mOperatorDialog != null) {
            mOperatorDialog.dismiss();
        }

        setScrollParameters();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the dropdown whenever the screen loses the foreground. onDismiss then resets the
        // arrow.
        if (mOperatorDialog != null) {
            mOperatorDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        destroyData();
        super.onDestroy();
    }

    @Override
    public void setPresenter(AccountLoginContract.Presenter presenter) {
    }

    /**
     * A role from 0 to length-1 selects its label; any other role, or a null operator, clears the
     * label. Only role 0 gets its stored password prefilled, and only roles 1 and 2 show the reset
     * link. Example: role 1 shows mLoginOperators[1], an empty password and a visible reset link.
     */
    @Override
    public void updateViews(Operator operator) {
        final int role = null != operator ? operator.getRole() : -1;
        if (role >= 0 && role < mLoginOperators.length) {
            mOperatorView.setText(mLoginOperators[role]);
        } else {
            mOperatorView.setText(null);
        }
        String password = null;
        if (null != operator && operator.getRole() == 0) {
            password = operator.getPassword();
        }
        mPasswordEditor.setText(password);

        // The sign-up link disappears once the presenter reports that both admin and superuser
        // sign-up apply.
        mSignUpView.setVisibility(mPresenter.isAdminAndSuperuserSignUp() ? View.GONE : View.VISIBLE);

        boolean isResetPassword = operator != null && (operator.getRole() == 2
                || operator.getRole() == 1);
        mResetPassword.setVisibility(isResetPassword ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNonexistentOperatorDialog(final int operatorType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String operator = mLoginOperators[operatorType];
                new ZKAlertDialog(AccountLoginActivity.this)
                        .Builder()
                        .setMessage(getString(R.string.account_nonexistent_operator_message,
                                operator))
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signUp(operatorType);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    @Override
    public void showInfoMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(AccountLoginActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void showErrorMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(AccountLoginActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void onDismiss() {
        mArrowIcon.setBackgroundResource(R.drawable.ic_down);
    }

    @Override
    public void onSelect(int index) {
        int operatorType = index;
        if (!mPresenter.isUserEnabled()) {
            operatorType++;
        }
        mPresenter.setOperatorType(operatorType);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
