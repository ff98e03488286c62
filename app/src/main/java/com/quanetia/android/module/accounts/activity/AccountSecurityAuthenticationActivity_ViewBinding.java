/*
 * Binds AccountSecurityAuthenticationActivity's three question fields to EditText views and
 * forwards clicks on the ok and navigation buttons to its onClick. The constructor does all
 * lookups and listener setup; unbind() clears them and throws if called twice.
 */
package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.accounts.R;

public class AccountSecurityAuthenticationActivity_ViewBinding implements Unbinder {
    private AccountSecurityAuthenticationActivity target;

    private View viewBtnOk;
    private View viewToolbarNavigation;

    @UiThread
    public AccountSecurityAuthenticationActivity_ViewBinding(AccountSecurityAuthenticationActivity target) {
        // Defaults the search root to the window's decor view, which holds the content only after
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccountSecurityAuthenticationActivity_ViewBinding(final AccountSecurityAuthenticationActivity target, View source) {
        this.target = target;

        // The question fields are bound as editable text views; a missing id or a view of another
        // type throws during binding.
        target.mQuestion1 = Utils.findRequiredViewAsType(source, R.id.question1, "field 'mQuestion1'", EditText.class);
        target.mQuestion2 = Utils.findRequiredViewAsType(source, R.id.question2, "field 'mQuestion2'", EditText.class);
        target.mQuestion3 = Utils.findRequiredViewAsType(source, R.id.question3, "field 'mQuestion3'", EditText.class);

        viewBtnOk = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
        // Clicks pass through a debouncing listener, so quick repeats are filtered before onClick
        // sees them.
        viewBtnOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        viewToolbarNavigation = Utils.findRequiredView(source, R.id.toolbar_navigation, "method 'onClick'");
        viewToolbarNavigation.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountSecurityAuthenticationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first so any repeat call hits the exception above.
        this.target = null;
        target.mQuestion1 = null;
        target.mQuestion2 = null;
        target.mQuestion3 = null;

        // Detaching both listeners drops their references to the activity.
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewToolbarNavigation.setOnClickListener(null);
        viewToolbarNavigation = null;
    }
}
