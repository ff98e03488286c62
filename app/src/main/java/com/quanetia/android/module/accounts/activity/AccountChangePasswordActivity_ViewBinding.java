package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.accounts.R;

/**
 * Finds the change-password screen's views, stores them in the activity's fields and routes clicks
 * on the OK button and toolbar navigation to the activity's onClick. Each required lookup throws
 * if its view is missing or has the wrong type, and the error message names the field. unbind
 * clears the fields and the listeners, and a second call to it throws.
 */
public class AccountChangePasswordActivity_ViewBinding implements Unbinder {
	private AccountChangePasswordActivity target;
	
	/**
	 * Kept so unbind can detach the click listeners from these two views.
	 */
	private View viewBtnOk;
	private View viewToolbarNavigation;
	
	@UiThread
	public AccountChangePasswordActivity_ViewBinding(AccountChangePasswordActivity target) {
		// Uses the window's decor view as the root, so every id is searched in the whole activity
		// layout.
		this(target, target.getWindow().getDecorView());
	}
	
	@UiThread
	public AccountChangePasswordActivity_ViewBinding(final AccountChangePasswordActivity target,
													 View source) {
		this.target = target;
		
		View view;
		target.mOldPasswordEditor = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'mOldPasswordEditor'", EditText.class);
		target.mNewPasswordEditor = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'mNewPasswordEditor'", EditText.class);
		target.mConfirmNewPasswordEditor = Utils.findRequiredViewAsType(source, R.id.et_confirm_new_password, "field 'mConfirmNewPasswordEditor'", EditText.class);
		target.mInnerView = Utils.findRequiredView(source, R.id.inner_view, "field 'mInnerView'");
		// A single lookup serves both the mBtnOk field and the click binding.
		view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mBtnOk' and method 'onClick'");
		target.mBtnOk = Utils.castView(view, R.id.btn_ok, "field 'mBtnOk'", TextView.class);
		viewBtnOk = view;
		// The debouncing listener drops rapid repeat clicks, so a double tap does not submit the
		// password change twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
		// Toolbar navigation is bound only for clicks and has no field in the activity.
		view = Utils.findRequiredView(source, R.id.toolbar_navigation, "method 'onClick'");
		viewToolbarNavigation = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}
	
	@Override
	@CallSuper
	public void unbind() {
		// Nulling target first makes any later unbind call fail with the IllegalStateException.
		AccountChangePasswordActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		
		target.mOldPasswordEditor = null;
		target.mNewPasswordEditor = null;
		target.mConfirmNewPasswordEditor = null;
		target.mInnerView = null;
		target.mBtnOk = null;
		target.mScrollView = null;
		
		// Removing the listeners breaks the link from the views back to the activity's onClick.
		viewBtnOk.setOnClickListener(null);
		viewBtnOk = null;
		viewToolbarNavigation.setOnClickListener(null);
		viewToolbarNavigation = null;
		
	}
}
