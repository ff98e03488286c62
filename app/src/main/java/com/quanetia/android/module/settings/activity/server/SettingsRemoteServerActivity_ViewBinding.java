/*
 * Wires SettingsRemoteServerActivity to its layout. It finds the four server buttons in the view
 * tree, stores three of them in the activity's fields and routes every click to the activity's
 * onClick. unbind reverses all of this once: it clears the fields and removes the listeners, and a
 * second call throws.
 */
package com.quanetia.android.module.settings.activity.server;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class SettingsRemoteServerActivity_ViewBinding implements Unbinder {
  private SettingsRemoteServerActivity target;

  private View zkbioIdServerView;
  private View caServerView;
  private View ctidServerView;
  private View qrcodeCtidServerView;

  @UiThread
  public SettingsRemoteServerActivity_ViewBinding(SettingsRemoteServerActivity target) {
    // This constructor uses the window's decor view as the root for every lookup, so the
    // activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsRemoteServerActivity_ViewBinding(final SettingsRemoteServerActivity target,
      View source) {
    this.target = target;

    View view;
    // If the id is missing, findRequiredView throws, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_zkbioid_server, "field 'btnZKBioIdServer' and method 'onClick'");
    target.btnZKBioIdServer = Utils.castView(view, R.id.btn_zkbioid_server, "field 'btnZKBioIdServer'", Button.class);
    zkbioIdServerView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ca_server, "field 'btnCaServer' and method 'onClick'");
    target.btnCaServer = Utils.castView(view, R.id.btn_ca_server, "field 'btnCaServer'", Button.class);
    caServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ctid_server, "field 'btnCtidServer' and method 'onClick'");
    target.btnCtidServer = Utils.castView(view, R.id.btn_ctid_server, "field 'btnCtidServer'", Button.class);
    ctidServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The QR code button gets only a listener, not a field. The view is still kept so that unbind
    // can detach it.
    view = Utils.findRequiredView(source, R.id.btn_qrcode_ctid_server, "method 'onClick'");
    qrcodeCtidServerView = view;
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
    SettingsRemoteServerActivity target = this.target;
    // A null target marks bindings that were already cleared, which makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnZKBioIdServer = null;
    target.btnCaServer = null;
    target.btnCtidServer = null;

    // Removing the listeners stops the views from holding inner classes that reference the
    // released activity.
    zkbioIdServerView.setOnClickListener(null);
    zkbioIdServerView = null;
    caServerView.setOnClickListener(null);
    caServerView = null;
    ctidServerView.setOnClickListener(null);
    ctidServerView = null;
    qrcodeCtidServerView.setOnClickListener(null);
    qrcodeCtidServerView = null;
  }
}
