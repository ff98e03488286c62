/*
 * Wires SettingsConfigureServerActivity to its layout. It assigns the activity's view fields from
 * views found under a source view and routes clicks on the two clear icons and three buttons to
 * the activity's onClick. Each click view is also kept in a field of its own so unbind can remove
 * its listener. unbind clears the activity's view fields and those listeners, and can run only
 * once per binding.
 */
package com.quanetia.android.module.settings.activity.server;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class SettingsConfigureServerActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks a binding already released.
   */
  private SettingsConfigureServerActivity target;

  /**
   * These five fields hold the click views only so unbind can detach their listeners.
   */
  private View view2131493186;

  private View view2131493187;

  private View view2131492943;

  private View view2131492953;

  private View view2131492944;

  @UiThread
  public SettingsConfigureServerActivity_ViewBinding(SettingsConfigureServerActivity target) {
    // Uses the window's decor view as the root, so every id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsConfigureServerActivity_ViewBinding(final SettingsConfigureServerActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // description string names the field in that error.
    target.mSwitchOn = Utils.findRequiredViewAsType(source, R.id.switch_on, "field 'mSwitchOn'", Switch.class);
    target.mHostEditor = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'mHostEditor'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear_host, "field 'mClearHost' and method 'onClick'");
    target.mClearHost = Utils.castView(view, R.id.iv_clear_host, "field 'mClearHost'", ImageView.class);
    view2131493186 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // dispatched, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPortEditor = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'mPortEditor'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear_port, "field 'mClearPort' and method 'onClick'");
    target.mClearPort = Utils.castView(view, R.id.iv_clear_port, "field 'mClearPort'", ImageView.class);
    view2131493187 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mButtonPanel = Utils.findRequiredView(source, R.id.bottom_button_panel, "field 'mButtonPanel'");
    target.mDirectConnectDivider = Utils.findRequiredView(source, R.id.direct_connect_divider, "field 'mDirectConnectDivider'");
    target.mDirectConnectPanel = Utils.findRequiredView(source, R.id.direct_connect_panel, "field 'mDirectConnectPanel'");
    target.mDirectConnectSwitch = Utils.findRequiredViewAsType(source, R.id.direct_connect_switch, "field 'mDirectConnectSwitch'", Switch.class);
    target.mTipsView = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTipsView'", TextView.class);
    // The three buttons have no field in the activity; only their click listener is wired.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    view2131492943 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test, "method 'onClick'");
    view2131492953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    view2131492944 = view;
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
    SettingsConfigureServerActivity target = this.target;
    // A second call fails here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields leaves the activity holding no views from this binding.
    target.mSwitchOn = null;
    target.mHostEditor = null;
    target.mClearHost = null;
    target.mPortEditor = null;
    target.mClearPort = null;
    target.mButtonPanel = null;
    target.mDirectConnectDivider = null;
    target.mDirectConnectPanel = null;
    target.mDirectConnectSwitch = null;
    target.mTipsView = null;

    // Removing the listeners drops the click views' references to the target before the saved
    // views are released.
    view2131493186.setOnClickListener(null);
    view2131493186 = null;
    view2131493187.setOnClickListener(null);
    view2131493187 = null;
    view2131492943.setOnClickListener(null);
    view2131492943 = null;
    view2131492953.setOnClickListener(null);
    view2131492953 = null;
    view2131492944.setOnClickListener(null);
    view2131492944 = null;
  }
}
