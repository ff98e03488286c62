/*
 * Wires AccountSecurityAuthenticationActivity2 to its layout: each annotated field gets the view
 * with its id, and the next and navigation buttons forward clicks to the activity's onClick. All
 * binding happens in the constructor; unbind() later nulls those fields and removes both click
 * listeners, and may be called only once.
 */
package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.accounts.R;

public class AccountSecurityAuthenticationActivity2_ViewBinding implements Unbinder {
    private AccountSecurityAuthenticationActivity2 target;

    private View viewBtnNext;
    private View viewToolbarNavigation;

    @UiThread
    public AccountSecurityAuthenticationActivity2_ViewBinding(AccountSecurityAuthenticationActivity2 target) {
        // Without an explicit root, views are searched from the window's decor view, so the
        // activity's content view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccountSecurityAuthenticationActivity2_ViewBinding(final AccountSecurityAuthenticationActivity2 target, View source) {
        this.target = target;

        // Each lookup throws with a message naming the field when the id is missing from the
        // layout or the view has another type, so a layout change shows up at bind time.
        target.mHintView = Utils.findRequiredViewAsType(source, R.id.hint_view, "field 'mHintView'", TextView.class);
        target.mQuestion1 = Utils.findRequiredViewAsType(source, R.id.question1, "field 'mQuestion1'", TextView.class);
        target.mQuestion2 = Utils.findRequiredViewAsType(source, R.id.question2, "field 'mQuestion2'", TextView.class);
        target.mQuestion3 = Utils.findRequiredViewAsType(source, R.id.question3, "field 'mQuestion3'", TextView.class);
        target.mAnswer1 = Utils.findRequiredViewAsType(source, R.id.answer1, "field 'mAnswer1'", EditText.class);
        target.mAnswer2 = Utils.findRequiredViewAsType(source, R.id.answer2, "field 'mAnswer2'", EditText.class);
        target.mAnswer3 = Utils.findRequiredViewAsType(source, R.id.answer3, "field 'mAnswer3'", EditText.class);

        viewBtnNext = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
        // The debouncing listener filters rapid repeated clicks before forwarding, and both
        // buttons share the activity's single onClick, which tells them apart by view id.
        viewBtnNext.setOnClickListener(new DebouncingOnClickListener() {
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
        AccountSecurityAuthenticationActivity2 target = this.target;
        // A second unbind throws instead of silently passing, since target is cleared on the first
        // call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mHintView = null;
        target.mQuestion1 = null;
        target.mQuestion2 = null;
        target.mQuestion3 = null;
        target.mAnswer1 = null;
        target.mAnswer2 = null;
        target.mAnswer3 = null;

        // Listeners are removed so the views no longer hold a reference back to the activity.
        viewBtnNext.setOnClickListener(null);
        viewBtnNext = null;
        viewToolbarNavigation.setOnClickListener(null);
        viewToolbarNavigation = null;
    }
}
