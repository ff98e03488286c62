/*
 * Connects AccountManagementActivity to its layout for ButterKnife. The constructor finds each
 * required view and stores it in a field of the activity. These are four SwipeDragLayouts, seven
 * action text views, a count label, a RecyclerView, an add view and a support-tips label. Eight of
 * them (the seven action texts and the add view) get a debouncing listener that forwards to
 * target.onClick. unbind clears those fields, removes the eight listeners and may be called only
 * once.
 */
package com.quanetia.android.module.accounts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.accounts.R;

public class AccountManagementActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses it to reject a second call.
   */
  private AccountManagementActivity target;

  /**
   * Each of the eight clickable views is held so unbind can detach its listener. The fields are
   * set in the same order as the listeners are attached.
   */
  private View view2131493248;

  private View view2131493251;

  private View view2131493246;

  private View view2131493252;

  private View view2131493245;

  private View view2131493247;

  private View view2131493250;

  private View view2131492913;

  @UiThread
  public AccountManagementActivity_ViewBinding(AccountManagementActivity target) {
    // Searches the whole window by starting from the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountManagementActivity_ViewBinding(final AccountManagementActivity target,
      View source) {
    this.target = target;

    View view;
    // The four swipe layouts are only looked up and cast. None of them gets a click listener here.
    target.mSuperuserSwipeLayout = Utils.findRequiredViewAsType(source, R.id.sl_superuser, "field 'mSuperuserSwipeLayout'", SwipeDragLayout.class);
    target.mAdminSwipeLayout = Utils.findRequiredViewAsType(source, R.id.rly_admin, "field 'mAdminSwipeLayout'", SwipeDragLayout.class);
    target.mUserSwipeLayout = Utils.findRequiredViewAsType(source, R.id.rly_user, "field 'mUserSwipeLayout'", SwipeDragLayout.class);
    target.mSecurityQuestionSwipeLayout = Utils.findRequiredViewAsType(source, R.id.rly_security_question, "field 'mSecurityQuestionSwipeLayout'", SwipeDragLayout.class);
    // Each action view follows the same steps: a required lookup that throws if the id is absent,
    // a cast to TextView, storing it for unbind, then a debounced listener that forwards to
    // onClick.
    view = Utils.findRequiredView(source, R.id.tv_change_superuser_pwd, "field 'mChangeSuperuserPwdView' and method 'onClick'");
    target.mChangeSuperuserPwdView = Utils.castView(view, R.id.tv_change_superuser_pwd, "field 'mChangeSuperuserPwdView'", TextView.class);
    view2131493248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete_superuser, "field 'mDeleteSuperuserView' and method 'onClick'");
    target.mDeleteSuperuserView = Utils.castView(view, R.id.tv_delete_superuser, "field 'mDeleteSuperuserView'", TextView.class);
    view2131493251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_admin_pwd, "field 'mChangeAdminPwdView' and method 'onClick'");
    target.mChangeAdminPwdView = Utils.castView(view, R.id.tv_change_admin_pwd, "field 'mChangeAdminPwdView'", TextView.class);
    view2131493246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_enable_user, "field 'mEnableUser' and method 'onClick'");
    target.mEnableUser = Utils.castView(view, R.id.tv_enable_user, "field 'mEnableUser'", TextView.class);
    view2131493252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_security_question, "field 'mAddSecurityQuestion' and method 'onClick'");
    target.mAddSecurityQuestion = Utils.castView(view, R.id.tv_add_security_question, "field 'mAddSecurityQuestion'", TextView.class);
    view2131493245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_security_question, "field 'mChangeSecurityQuestion' and method 'onClick'");
    target.mChangeSecurityQuestion = Utils.castView(view, R.id.tv_change_security_question, "field 'mChangeSecurityQuestion'", TextView.class);
    view2131493247 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete_security_question, "field 'mDeleteSecurityQuestion' and method 'onClick'");
    target.mDeleteSecurityQuestion = Utils.castView(view, R.id.tv_delete_security_question, "field 'mDeleteSecurityQuestion'", TextView.class);
    view2131493250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The count label and the list are only looked up and cast, with no click binding.
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.account_finger_count, "field 'mCountView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    // The add view is stored as a plain View, so it needs no cast, but it still forwards its
    // clicks to onClick.
    view = Utils.findRequiredView(source, R.id.add_view, "field 'mAddView' and method 'onClick'");
    target.mAddView = view;
    view2131492913 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The support-tips label is only looked up, with no click binding.
    target.mSupportTips = Utils.findRequiredViewAsType(source, R.id.tv_support_tips, "field 'mSupportTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountManagementActivity target = this.target;
    // Throws on a second unbind, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all fifteen fields set on the activity, including the non-clickable ones.
    target.mSuperuserSwipeLayout = null;
    target.mAdminSwipeLayout = null;
    target.mUserSwipeLayout = null;
    target.mSecurityQuestionSwipeLayout = null;
    target.mChangeSuperuserPwdView = null;
    target.mDeleteSuperuserView = null;
    target.mChangeAdminPwdView = null;
    target.mEnableUser = null;
    target.mAddSecurityQuestion = null;
    target.mChangeSecurityQuestion = null;
    target.mDeleteSecurityQuestion = null;
    target.mCountView = null;
    target.mRecyclerView = null;
    target.mAddView = null;
    target.mSupportTips = null;

    // Removes each of the eight listeners so the views no longer keep the activity reachable, then
    // drops the views themselves.
    view2131493248.setOnClickListener(null);
    view2131493248 = null;
    view2131493251.setOnClickListener(null);
    view2131493251 = null;
    view2131493246.setOnClickListener(null);
    view2131493246 = null;
    view2131493252.setOnClickListener(null);
    view2131493252 = null;
    view2131493245.setOnClickListener(null);
    view2131493245 = null;
    view2131493247.setOnClickListener(null);
    view2131493247 = null;
    view2131493250.setOnClickListener(null);
    view2131493250 = null;
    view2131492913.setOnClickListener(null);
    view2131492913 = null;
  }
}
