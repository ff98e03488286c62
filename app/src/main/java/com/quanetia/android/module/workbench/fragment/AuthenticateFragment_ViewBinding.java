/*
 * Connects AuthenticateFragment's mAuthenticateView field to the authenticate_view in a given root
 * and disconnects it again. The constructor fails if that view is missing or of the wrong type.
 * unbind clears both the field and the stored target, so a second unbind throws
 * IllegalStateException.
 */
package com.quanetia.android.module.workbench.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.WorkbenchAuthenticateView;

public final class AuthenticateFragment_ViewBinding implements Unbinder {
    private AuthenticateFragment target;

    @UiThread
    public AuthenticateFragment_ViewBinding(AuthenticateFragment target, View source) {
        this.target = target;

        target.mAuthenticateView = Utils.findRequiredViewAsType(source, R.id.authenticate_view, "field 'mAuthenticateView'", WorkbenchAuthenticateView.class);
    }

    @Override
    public void unbind() {
        AuthenticateFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mAuthenticateView = null;
    }
}
