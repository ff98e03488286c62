/*
 * Finds the two license rows by id and casts them to ArrowRowView into the activity's fields. Both
 * views route clicks to the activity's onClick through debouncing listeners. The view references
 * are kept so that unbind, which may run once, can detach the listeners after the fields are
 * nulled.
 */
package com.quanetia.android.module.settings.activity.license;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.settings.R;

public class LicenseManagementActivity_ViewBinding implements Unbinder {
  private LicenseManagementActivity target;

  /**
   * Kept separately because the target's fields are cleared before the listeners are removed in
   * unbind.
   */
  private View mVerificationView;
  private View mIdentificationView;

  @UiThread
  public LicenseManagementActivity_ViewBinding(LicenseManagementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LicenseManagementActivity_ViewBinding(final LicenseManagementActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and castView throws on a type mismatch. Each
    // description names the field and the method for that error.
    view = Utils.findRequiredView(source, R.id.license_verification, "field 'mVerificationLicenseView' and method 'onClick'");
    target.mVerificationLicenseView = Utils.castView(view, R.id.license_verification, "field 'mVerificationLicenseView'", ArrowRowView.class);
    mVerificationView = view;
    // The debouncing listener ignores a click that follows another before the main thread runs its
    // next posted task, so a double tap starts one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.license_identification, "field 'mIdentificationLicenseView' and method 'onClick'");
    target.mIdentificationLicenseView = Utils.castView(view, R.id.license_identification, "field 'mIdentificationLicenseView'", ArrowRowView.class);
    mIdentificationView = view;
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
    LicenseManagementActivity target = this.target;
    // Nulling target first makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVerificationLicenseView = null;
    target.mIdentificationLicenseView = null;

    // Removing the listeners stops the views from keeping a reference to the activity after
    // unbinding.
    mVerificationView.setOnClickListener(null);
    mVerificationView = null;
    mIdentificationView.setOnClickListener(null);
    mIdentificationView = null;
  }
}
