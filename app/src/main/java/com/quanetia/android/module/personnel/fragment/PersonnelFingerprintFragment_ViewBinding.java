/*
 * Binds the fragment's container view from the inflated layout and clears it again on unbind.
 */
package com.quanetia.android.module.personnel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.module.personnel.R;

public class PersonnelFingerprintFragment_ViewBinding implements Unbinder {
  private PersonnelFingerprintFragment target;

  @UiThread
  public PersonnelFingerprintFragment_ViewBinding(PersonnelFingerprintFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks fingerprint_container or it is not a FrameLayout.
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.fingerprint_container, "field 'mFragmentContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonnelFingerprintFragment target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentContainer = null;
  }
}
