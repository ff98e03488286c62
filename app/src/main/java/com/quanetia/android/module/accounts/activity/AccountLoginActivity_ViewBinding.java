/*
 * Connects AccountLoginActivity to its layout for ButterKnife. The constructor looks up each
 * required view, stores it in the activity's fields, and gives five clickable views a debouncing
 * listener that forwards to the activity's onClick. The one-argument constructor searches the
 * window's decor view. unbind reverses all of this and can run only once, because a second call
 * throws.
 */
package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.accounts.R;

public class AccountLoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value here is how a repeated unbind is
   * detected.
   */
  private AccountLoginActivity target;

  /**
   * Clickable views are kept so unbind can remove their listeners. The login button and toolbar
   * navigation are held only here, since the activity has no field for them.
   */
  private View view2131493157;

  private View view2131493262;

  private View view2131493261;

  private View view2131492930;

  private View view2131493234;

  @UiThread
  public AccountLoginActivity_ViewBinding(AccountLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountLoginActivity_ViewBinding(final AccountLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.rly_select_operator, "field 'mOperatorLayout' and method 'onClick'");
    target.mOperatorLayout = Utils.castView(view, R.id.rly_select_operator, "field 'mOperatorLayout'", RelativeLayout.class);
    view2131493157 = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on the previous one, which
    // guards onClick against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views only get a field and no click binding.
    target.mOperatorView = Utils.findRequiredViewAsType(source, R.id.tv_operator, "field 'mOperatorView'", TextView.class);
    target.mPasswordEditor = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEditor'", EditText.class);
    target.mArrowIcon = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mArrowIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_sign_up, "field 'mSignUpView' and method 'onClick'");
    target.mSignUpView = Utils.castView(view, R.id.tv_sign_up, "field 'mSignUpView'", TextView.class);
    view2131493262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset_password, "field 'mResetPassword' and method 'onClick'");
    target.mResetPassword = Utils.castView(view, R.id.tv_reset_password, "field 'mResetPassword'", TextView.class);
    view2131493261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mInnerView = Utils.findRequiredView(source, R.id.inner_view, "field 'mInnerView'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    // The login button and toolbar navigation only get a click binding that forwards to onClick.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    view2131492930 = view;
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
    AccountLoginActivity target = this.target;
    // Throws on a second unbind, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set on the activity.
    target.mOperatorLayout = null;
    target.mOperatorView = null;
    target.mPasswordEditor = null;
    target.mArrowIcon = null;
    target.mSignUpView = null;
    target.mResetPassword = null;
    target.mInnerView = null;
    target.mScrollView = null;

    // Removing the listeners drops the views' references back to the activity through the
    // anonymous listener classes.
    view2131493157.setOnClickListener(null);
    view2131493157 = null;
    view2131493262.setOnClickListener(null);
    view2131493262 = null;
    view2131493261.setOnClickListener(null);
    view2131493261 = null;
    view2131492930.setOnClickListener(null);
    view2131492930 = null;
    view2131493234.setOnClickListener(null);
    view2131493234 = null;
  }
}
