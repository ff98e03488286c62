/*
 * Finds the seven views of the fingerprint screen and assigns them to the activity's fields,
 * throwing if any view is missing or has the wrong type. No click listeners are bound here. unbind
 * nulls all seven fields and may run only once.
 */
package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.module.accounts.R;

public class AccountFingerprintActivity_ViewBinding implements Unbinder {
	private AccountFingerprintActivity target;
	
	@UiThread
	public AccountFingerprintActivity_ViewBinding(AccountFingerprintActivity target) {
		// Searches from the window's decor view, so the ids are looked up across the whole
		// activity layout.
		this(target, target.getWindow().getDecorView());
	}
	
	@UiThread
	public AccountFingerprintActivity_ViewBinding(AccountFingerprintActivity target, View source) {
		this.target = target;
		
		// The string argument names the field in the exception raised when a lookup fails.
		target.mAuthTipsView = Utils.findRequiredViewAsType(source, R.id.account_auth_tips, "field 'mAuthTipsView'", TextView.class);
		target.mNameView = Utils.findRequiredViewAsType(source, R.id.finger_name, "field 'mNameView'", EditTextArrowRowView.class);
		target.mAuthView = Utils.findRequiredViewAsType(source, R.id.account_auth_text, "field 'mAuthView'", TextView.class);
		target.mEnrollView = Utils.findRequiredViewAsType(source, R.id.account_enroll_text, "field 'mEnrollView'", TextView.class);
		target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.pd_enroll_fingerprint_progress, "field 'mProgressbar'", ProgressBar.class);
		target.mCircleImageView = Utils.findRequiredViewAsType(source, R.id.iv_fingerprint_image, "field 'mCircleImageView'", CircleImageView.class);
		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		// The target is cleared before the fields, so a repeat call throws instead of nulling the
		// fields twice.
		AccountFingerprintActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		
		target.mAuthTipsView = null;
		target.mNameView = null;
		target.mAuthView = null;
		target.mEnrollView = null;
		target.mProgressbar = null;
		target.mCircleImageView = null;
		target.mToolbar = null;
		
	}
}
