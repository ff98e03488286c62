/*
 * Connects PluginManagementActivity's two plugin rows to its fields and routes their clicks to its
 * onClick, in the style of ButterKnife's binding classes. The constructor looks up each required
 * view, casts it into the target field and installs a DebouncingOnClickListener. It also keeps
 * each view so unbind can later detach the listener. unbind reverses all of this and may be called
 * only once.
 */
package com.quanetia.android.module.settings.activity.plugin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.settings.R;

public class PluginManagementActivity_ViewBinding implements Unbinder {
  private PluginManagementActivity target;

  /**
   * References kept only so unbind can clear the listeners it set.
   */
  private View apkInstallerView;
  private View shellCommandView;

  @UiThread
  public PluginManagementActivity_ViewBinding(PluginManagementActivity target) {
    // Binding against the window's decor view makes the whole activity layout the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PluginManagementActivity_ViewBinding(final PluginManagementActivity target, View source) {
    this.target = target;

	View view;
    // findRequiredView fails with the given description if the id is not in the layout, and
    // castView fails if the view is not an ArrowRowView.
    view = Utils.findRequiredView(source, R.id.apk_installer, "field 'mApkInstallerPlugin' and method 'onClick'");
    target.mApkInstallerPlugin = Utils.castView(view, R.id.apk_installer, "field 'mApkInstallerPlugin'", ArrowRowView.class);
    apkInstallerView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches target.onClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shell_command, "field 'mShellCommandPlugin' and method 'onClick'");
    target.mShellCommandPlugin = Utils.castView(view, R.id.shell_command, "field 'mShellCommandPlugin'", ArrowRowView.class);
    shellCommandView = view;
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
    PluginManagementActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mApkInstallerPlugin = null;
    target.mShellCommandPlugin = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    apkInstallerView.setOnClickListener(null);
    apkInstallerView = null;
    shellCommandView.setOnClickListener(null);
    shellCommandView = null;
  }
}
