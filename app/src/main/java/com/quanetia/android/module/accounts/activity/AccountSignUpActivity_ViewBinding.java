/*
 * Looks up the sign-up screen's nine views under a root view and stores them in the activity's
 * fields. Four of them route clicks to the activity's single onClick through debouncing listeners.
 * The operator row, login link and sign-up button are both a field and a click target; the toolbar
 * navigation view is only a click target. unbind may run once: it nulls every field and detaches
 * each listener.
 */
package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.accounts.R;

public class AccountSignUpActivity_ViewBinding implements Unbinder {
    private AccountSignUpActivity target;

    private View view2131493157;
    private View view2131493257;
    private View view2131492936;
    private View view2131493234;

    @UiThread
    public AccountSignUpActivity_ViewBinding(AccountSignUpActivity target) {
        // Searches from the decor view, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccountSignUpActivity_ViewBinding(final AccountSignUpActivity target, View source) {
        this.target = target;

        View view;
        // One required lookup serves both the field and the click listener; castView then checks
        // the type and throws with the field name on a mismatch.
        view = Utils.findRequiredView(source, R.id.rly_select_operator, "field 'mOperatorLayout' and method 'onClick'");
        target.mOperatorLayout = Utils.castView(view, R.id.rly_select_operator, "field 'mOperatorLayout'", RelativeLayout.class);
        // Stored only so unbind can remove the listener.
        view2131493157 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mOperatorView = Utils.findRequiredViewAsType(source, R.id.tv_operator, "field 'mOperatorView'", TextView.class);
        target.mPasswordEditor = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEditor'", EditText.class);
        target.mConfirmPasswordEditor = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'mConfirmPasswordEditor'", EditText.class);
        target.mArrowIcon = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mArrowIcon'", ImageView.class);
        // No cast is needed because mInnerView is declared as a plain View.
        target.mInnerView = Utils.findRequiredView(source, R.id.inner_view, "field 'mInnerView'");
        view = Utils.findRequiredView(source, R.id.tv_login, "field 'mLoginView' and method 'onClick'");
        target.mLoginView = Utils.castView(view, R.id.tv_login, "field 'mLoginView'", TextView.class);
        view2131493257 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.btn_sign_up, "field 'mSignUpButton' and method 'onClick'");
        target.mSignUpButton = Utils.castView(view, R.id.btn_sign_up, "field 'mSignUpButton'", Button.class);
        view2131492936 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The toolbar view has no field, so only its listener reference is kept.
        view = Utils.findRequiredView(source, R.id.toolbar_navigation, "method 'onClick'");
        view2131493234 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call finds target null and throws IllegalStateException.
        AccountSignUpActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
        }

        target.mOperatorLayout = null;
        target.mOperatorView = null;
        target.mPasswordEditor = null;
        target.mConfirmPasswordEditor = null;
        target.mArrowIcon = null;
        target.mInnerView = null;
        target.mLoginView = null;
        target.mScrollView = null;
        target.mSignUpButton = null;

        // Each listener is cleared before its reference is dropped, so the views no longer hold
        // the activity.
        view2131493157.setOnClickListener(null);
        view2131493157 = null;
        view2131493257.setOnClickListener(null);
        view2131493257 = null;
        view2131492936.setOnClickListener(null);
        view2131492936 = null;
        view2131493234.setOnClickListener(null);
        view2131493234 = null;
    }
}
