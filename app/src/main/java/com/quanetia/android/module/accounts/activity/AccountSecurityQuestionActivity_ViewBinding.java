/*
 * Looks up the three question spinners and three answer fields of an
 * AccountSecurityQuestionActivity under a root view and stores them in the activity's fields.
 * Clicks on the commit button and the toolbar navigation view are routed to the activity's
 * onClick. unbind undoes all of this once, clearing the fields and detaching both listeners.
 */
package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.spinner.MaterialSpinner;
import com.quanetia.android.module.accounts.R;

public class AccountSecurityQuestionActivity_ViewBinding implements Unbinder {
    private AccountSecurityQuestionActivity target;

    private View view2131493049;
    private View view2131493234;

    @UiThread
    public AccountSecurityQuestionActivity_ViewBinding(AccountSecurityQuestionActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set or the required lookups below throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccountSecurityQuestionActivity_ViewBinding(final AccountSecurityQuestionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error message.
        target.mQuestion1 = Utils.findRequiredViewAsType(source, R.id.question1, "field 'mQuestion1'", MaterialSpinner.class);
        target.mQuestion2 = Utils.findRequiredViewAsType(source, R.id.question2, "field 'mQuestion2'", MaterialSpinner.class);
        target.mQuestion3 = Utils.findRequiredViewAsType(source, R.id.question3, "field 'mQuestion3'", MaterialSpinner.class);
        target.mAnswer1 = Utils.findRequiredViewAsType(source, R.id.answer1, "field 'mAnswer1'", EditText.class);
        target.mAnswer2 = Utils.findRequiredViewAsType(source, R.id.answer2, "field 'mAnswer2'", EditText.class);
        target.mAnswer3 = Utils.findRequiredViewAsType(source, R.id.answer3, "field 'mAnswer3'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onClick'");
        // Kept only so unbind can detach this listener later.
        view2131493049 = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the previous
        // click's re-enable has run, so one tap cannot trigger onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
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
        // Clearing target first makes a second unbind throw instead of silently running again.
        AccountSecurityQuestionActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
        }

        target.mQuestion1 = null;
        target.mQuestion2 = null;
        target.mQuestion3 = null;
        target.mAnswer1 = null;
        target.mAnswer2 = null;
        target.mAnswer3 = null;

        // Detaching the listener before dropping the reference stops the view from keeping the
        // activity reachable through the anonymous listener.
        view2131493049.setOnClickListener(null);
        view2131493049 = null;
        view2131493234.setOnClickListener(null);
        view2131493234 = null;
    }
}
