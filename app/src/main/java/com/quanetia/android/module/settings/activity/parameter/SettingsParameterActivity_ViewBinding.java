/*
 * Binds SettingsParameterActivity's two row fields and attaches click listeners to the biometric,
 * display and sound rows, all forwarding to its onClick. It keeps references to the three clicked
 * views so that unbind can remove their listeners and then clear them.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.settings.R;

public class SettingsParameterActivity_ViewBinding implements Unbinder {
  private SettingsParameterActivity target;

  /**
   * Kept only so unbind can detach this row's click listener.
   */
  private View biometricSettingsView;

  private View displaySettingsView;

  private View soundView;

  @UiThread
  public SettingsParameterActivity_ViewBinding(SettingsParameterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsParameterActivity_ViewBinding(final SettingsParameterActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.biometric, "field 'mBiometricSettings' and method 'onClick'");
    target.mBiometricSettings = Utils.castView(view, R.id.biometric, "field 'mBiometricSettings'", ArrowRowView.class);
    biometricSettingsView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so
    // a double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.display, "field 'mDisplaySettings' and method 'onClick'");
    target.mDisplaySettings = Utils.castView(view, R.id.display, "field 'mDisplaySettings'", ArrowRowView.class);
    displaySettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The sound row has only a click handler, so it is looked up without a cast and no field is
    // assigned.
    view = Utils.findRequiredView(source, R.id.sound, "method 'onClick'");
    soundView = view;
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
    SettingsParameterActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBiometricSettings = null;
    target.mDisplaySettings = null;

    // The anonymous listeners capture target, so they are removed from the views before the
    // references are dropped.
    biometricSettingsView.setOnClickListener(null);
    biometricSettingsView = null;
    displaySettingsView.setOnClickListener(null);
    displaySettingsView = null;
    soundView.setOnClickListener(null);
    soundView = null;
  }
}
