/*
 * Finds the tab layout and view pager in the activity's window, stores them in the activity's
 * fields, and clears them again on unbind.
 */
package com.quanetia.android.module.settings.activity.license;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

/**
 * Binds the tab strip and the page holder of the licence screen.
 */
public class LicenseAuthorizeActivity_ViewBinding implements Unbinder {
  private LicenseAuthorizeActivity target;

  @UiThread
  public LicenseAuthorizeActivity_ViewBinding(LicenseAuthorizeActivity target) {
    // The decor view is the window's top view, so the lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LicenseAuthorizeActivity_ViewBinding(LicenseAuthorizeActivity target, View source) {
    this.target = target;

    // A missing view, or one of another type, throws at once and names the field in the message.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LicenseAuthorizeActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
