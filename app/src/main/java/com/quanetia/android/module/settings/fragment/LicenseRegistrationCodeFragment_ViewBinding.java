/*
 * Connects a LicenseRegistrationCodeFragment's view fields to widgets found under a root view, and
 * sends taps on the generate, export and send buttons to the fragment's one onClick method. The
 * constructor must run first. unbind then clears every field and listener the constructor set, and
 * it may run only once, because a second call finds target null and throws. The three button views
 * are kept in fields of their own so that unbind can detach their listeners after the fragment's
 * fields are cleared.
 */
package com.quanetia.android.module.settings.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class LicenseRegistrationCodeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind call is detected.
   */
  private LicenseRegistrationCodeFragment target;

  /**
   * The generate button, held only so unbind can remove its click listener; the next two view
   * fields do the same for the export and send buttons.
   */
  private View view7f09006e;

  private View view7f090081;

  private View view7f09009b;

  @UiThread
  public LicenseRegistrationCodeFragment_ViewBinding(
      final LicenseRegistrationCodeFragment target, View source) {
    this.target = target;

    View view;
    // The Utils lookups throw if the ID is absent or the view has the wrong type, and they put the
    // quoted description in the message, so a layout change that drops one of these widgets fails
    // here at bind time rather than later.
    target.regCodeView = Utils.findRequiredViewAsType(source, R.id.tv_reg_code, "field 'regCodeView'", TextView.class);
    target.ivQrcode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'ivQrcode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_generate, "field 'btnGenerate' and method 'onClick'");
    target.btnGenerate = Utils.castView(view, R.id.btn_generate, "field 'btnGenerate'", Button.class);
    view7f09006e = view;
    // The debouncing listener rejects repeat clicks that arrive in quick succession, so a fast
    // double tap reaches onClick once; the fragment tells the three buttons apart by the clicked
    // view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvMachineCode = Utils.findRequiredViewAsType(source, R.id.tv_machine_code, "field 'tvMachineCode'", TextView.class);
    target.tvDeviceFingerprint = Utils.findRequiredViewAsType(source, R.id.tv_device_fingerprint, "field 'tvDeviceFingerprint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_export, "field 'btnExport' and method 'onClick'");
    target.btnExport = Utils.castView(view, R.id.btn_export, "field 'btnExport'", Button.class);
    view7f090081 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    view7f09009b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvRegCodeHint = Utils.findRequiredViewAsType(source, R.id.tv_reg_code_hint, "field 'tvRegCodeHint'", TextView.class);
    // The two panels are bound as plain View objects, so beyond checking that each one is present
    // no type check is made.
    target.regCodePanel = Utils.findRequiredView(source, R.id.lly_reg_code, "field 'regCodePanel'");
    target.generatePanel = Utils.findRequiredView(source, R.id.lly_generate_panel, "field 'generatePanel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LicenseRegistrationCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regCodeView = null;
    target.ivQrcode = null;
    target.btnGenerate = null;
    target.tvMachineCode = null;
    target.tvDeviceFingerprint = null;
    target.btnExport = null;
    target.btnSend = null;
    target.tvRegCodeHint = null;
    target.regCodePanel = null;
    target.generatePanel = null;

    view7f09006e.setOnClickListener(null);
    view7f09006e = null;
    view7f090081.setOnClickListener(null);
    view7f090081 = null;
    view7f09009b.setOnClickListener(null);
    view7f09009b = null;
  }
}
