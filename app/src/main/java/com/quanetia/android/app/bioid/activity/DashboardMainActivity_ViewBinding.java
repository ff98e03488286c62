/*
 * ButterKnife view binding for DashboardMainActivity. The constructor looks up each required view
 * under source by id, casts it and stores it into the target's fields, and wires the account image
 * and login views to the target's onClick through debouncing listeners. A missing view or a wrong
 * type throws, naming the field. unbind() clears those fields and listeners and may run only once.
 */
package com.quanetia.android.app.bioid.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.app.bioid.R;

public class DashboardMainActivity_ViewBinding implements Unbinder {
  private DashboardMainActivity target;

  /**
   * Kept so unbind can detach the click listener from the account image view.
   */
  private View view7f090017;

  /**
   * Kept so unbind can detach the click listener from the login view.
   */
  private View view7f090018;

  @UiThread
  public DashboardMainActivity_ViewBinding(DashboardMainActivity target) {
    // Uses the window's decor view as root, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DashboardMainActivity_ViewBinding(final DashboardMainActivity target, View source) {
    this.target = target;

    View view;
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainerView'", ViewGroup.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.account_image, "field 'mAccountImageView' and method 'onClick'");
    target.mAccountImageView = Utils.castView(view, R.id.account_image, "field 'mAccountImageView'", ImageView.class);
    view7f090017 = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, then
    // forwards the view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAccountNameView = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'mAccountNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.account_login, "field 'mLoginView' and method 'onClick'");
    target.mLoginView = Utils.castView(view, R.id.account_login, "field 'mLoginView'", TextView.class);
    view7f090018 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNavMenuView = Utils.findRequiredViewAsType(source, R.id.nav_menu, "field 'mNavMenuView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardMainActivity target = this.target;
    // target is nulled before the fields, so a second call fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerView = null;
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mAccountImageView = null;
    target.mAccountNameView = null;
    target.mLoginView = null;
    target.mNavMenuView = null;

    // Detaching the listeners drops their references to the target activity.
    view7f090017.setOnClickListener(null);
    view7f090017 = null;
    view7f090018.setOnClickListener(null);
    view7f090018 = null;
  }
}
