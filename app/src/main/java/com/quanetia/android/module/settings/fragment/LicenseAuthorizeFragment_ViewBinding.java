/*
 * Binds LicenseAuthorizeFragment's status text and authorize button from the inflated layout.
 * Clicks on the button reach the fragment's onClick through a debouncing listener. unbind clears
 * those fields and the listener; a second call throws because target is already null.
 */
package com.quanetia.android.module.settings.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class LicenseAuthorizeFragment_ViewBinding implements Unbinder {
  private LicenseAuthorizeFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View authorizeView;

  @UiThread
  public LicenseAuthorizeFragment_ViewBinding(final LicenseAuthorizeFragment target, View source) {
    this.target = target;

    View view;
    // The required-view lookups fail when an id is absent, so both ids must exist in the layout
    // passed as source.
    target.tvAuthorizeStatus = Utils.findRequiredViewAsType(source, R.id.tv_authorize_status, "field 'tvAuthorizeStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_authorize, "field 'btnAuthorizeView' and method 'onClick'");
    target.btnAuthorizeView = Utils.castView(view, R.id.btn_authorize, "field 'btnAuthorizeView'", Button.class);
    authorizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LicenseAuthorizeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAuthorizeStatus = null;
    target.btnAuthorizeView = null;

    authorizeView.setOnClickListener(null);
    authorizeView = null;
  }
}
