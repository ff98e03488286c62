/*
 * Connects the two upgrade buttons in the activity's view tree to its onClick method and can undo
 * that link. The constructor looks up each view by id through findRequiredView, keeps it, and
 * attaches a debouncing listener that forwards the click to the target. unbind removes both
 * listeners and drops every reference, and throws if it is called a second time.
 */
package com.quanetia.android.module.upgrade.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.upgrade.R;

public class UpgradeManagementActivity_ViewBinding implements Unbinder {
  private UpgradeManagementActivity target;

  private View udiskUpdateView;
  private View networkUpdateView;

  @UiThread
  public UpgradeManagementActivity_ViewBinding(UpgradeManagementActivity target) {
    // Uses the window's decor view as the source, so the content view must already be set, as
    // onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpgradeManagementActivity_ViewBinding(final UpgradeManagementActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.udisk_update, "method 'onClick'");
    udiskUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.network_update, "method 'onClick'");
    networkUpdateView = view;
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
    // target doubles as the bound flag: a null value means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    udiskUpdateView.setOnClickListener(null);
    udiskUpdateView = null;
    networkUpdateView.setOnClickListener(null);
    networkUpdateView = null;
  }
}
