/*
 * Connects the settings activity to its layout: it finds each required view by id under a source
 * view, assigns it to the matching activity field, and attaches click listeners that all forward
 * to the activity's onClick. Views that get listeners are also kept in private fields so unbind
 * can detach them later. unbind clears the activity fields and those listeners and may be called
 * only once per binding.
 */
package com.quanetia.android.module.settings.activity.server;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

/**
 * Holds the target activity until unbind; the view fields below exist only to remove their
 * listeners during unbind.
 */
public class SettingsCtidServerActivity_ViewBinding implements Unbinder {
    private SettingsCtidServerActivity target;

    private View view2131493184;
    private View view2131493186;
    private View view2131493185;
    private View view2131493187;
    private View view2131492943;
    private View view2131492953;
    private View view2131492944;
    private View view2131493191;

    /**
     * Binds against the activity window's decor view, so the layout must already be set through
     * setContentView before this runs.
     */
    @UiThread
    public SettingsCtidServerActivity_ViewBinding(SettingsCtidServerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsCtidServerActivity_ViewBinding(final SettingsCtidServerActivity target,
                                                  View source) {
        this.target = target;

        // Reused for each clickable view in turn; its value is copied into the matching view field
        // before the next lookup overwrites it.
        View view;
        // The description string names the field and method, and is used in the error raised when
        // a required view is missing or has the wrong type.
        target.mHostEditor = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'mHostEditor'",
                EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_clear_host, "field 'mClearHost' and method 'onClick'");
        target.mClearHost = Utils.castView(view, R.id.iv_clear_host, "field 'mClearHost'",
                ImageView.class);
        view2131493186 = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a double tap on Test or
        // Confirm reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mPortEditor = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'mPortEditor'",
                EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_clear_port, "field 'mClearPort' and method 'onClick'");
        target.mClearPort = Utils.castView(view, R.id.iv_clear_port, "field 'mClearPort'",
                ImageView.class);
        view2131493187 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mAppKeyEditor = Utils.findRequiredViewAsType(source, R.id.et_app_key, "field 'mAppKeyEditor'",
                EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_clear_app_key, "field 'mClearAppKey' and method 'onClick'");
        target.mClearAppKey = Utils.castView(view, R.id.iv_clear_app_key, "field 'mClearAppKey'",
                ImageView.class);
        view2131493184 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mAppSecretEditor = Utils.findRequiredViewAsType(source, R.id.et_app_secret, "field 'mAppSecretEditor'",
                EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_clear_app_secret, "field 'mClearAppSecret' and method 'onClick'");
        target.mClearAppSecret = Utils.castView(view, R.id.iv_clear_app_secret, "field 'mClearAppSecret'",
                ImageView.class);
        view2131493185 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mShowAppSecret = Utils.findRequiredViewAsType(source, R.id.cb_show_app_secret, "field 'mShowAppSecret'",
                CheckBox.class);
        // Kept as a plain View because the activity only toggles its visibility.
        target.mButtonPanel = Utils.findRequiredView(source, R.id.bottom_button_panel, "field 'mButtonPanel'");
        target.mTipsView = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTipsView'",
                TextView.class);
        // Buttons bound only for their click handler; no activity field holds them, so unbind
        // reaches them only through the view fields.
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
        view = Utils.findRequiredView(source, R.id.iv_scan_view, "method 'onClick'");
        view2131493191 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls the target first, so a second call finds it null and throws instead of clearing the
     * same views twice.
     */
    @Override
    @CallSuper
    public void unbind() {
        SettingsCtidServerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every activity field set by the constructor so the activity no longer holds the
        // views.
        target.mHostEditor = null;
        target.mClearHost = null;
        target.mPortEditor = null;
        target.mClearPort = null;
        target.mAppKeyEditor = null;
        target.mClearAppKey = null;
        target.mAppSecretEditor = null;
        target.mClearAppSecret = null;
        target.mShowAppSecret = null;
        target.mButtonPanel = null;
        target.mTipsView = null;

        // Detaches each stored listener and drops the view reference; every field is non-null here
        // because the constructor assigns all eight or throws.
        view2131493186.setOnClickListener(null);
        view2131493186 = null;
        view2131493187.setOnClickListener(null);
        view2131493187 = null;
        view2131493184.setOnClickListener(null);
        view2131493184 = null;
        view2131493185.setOnClickListener(null);
        view2131493185 = null;
        view2131492943.setOnClickListener(null);
        view2131492943 = null;
        view2131492953.setOnClickListener(null);
        view2131492953 = null;
        view2131492944.setOnClickListener(null);
        view2131492944 = null;
        view2131493191.setOnClickListener(null);
        view2131493191 = null;
    }
}
