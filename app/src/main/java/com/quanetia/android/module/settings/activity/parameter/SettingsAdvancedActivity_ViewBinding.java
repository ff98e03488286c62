/*
 * Connects the five rows of the advanced settings layout to the activity's single onClick handler,
 * and undoes that connection on unbind. Each row is found under the given root view, kept in a
 * field, and given a debouncing listener that forwards the clicked view, so onClick can tell the
 * rows apart by id. The views must already be in the layout when the constructor runs, and unbind
 * may run only once.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class SettingsAdvancedActivity_ViewBinding implements Unbinder {
    private SettingsAdvancedActivity target;

    private View parameterSettingView;
    private View deviceManagementView;
    private View appManagementView;
    private View capacityView;
    private View generalView;

    @UiThread
    public SettingsAdvancedActivity_ViewBinding(SettingsAdvancedActivity target) {
        // Uses the window's decor view as the root, so the search covers the whole content set by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsAdvancedActivity_ViewBinding(final SettingsAdvancedActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails at once if the layout lacks this id; the text names the method
        // that needed the view, for that failure message.
        view = Utils.findRequiredView(source, R.id.parameter_setting, "method 'onClick'");
        parameterSettingView = view;
        // The debouncing listener drops a rapid repeat click, so a double tap doesn't open the
        // same screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_management, "method 'onClick'");
        deviceManagementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.app_management, "method 'onClick'");
        appManagementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capacity, "method 'onClick'");
        capacityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.general, "method 'onClick'");
        generalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A null target marks bindings that were already cleared, so a second unbind throws
        // instead of touching null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing each listener releases the anonymous classes that hold the activity; the field
        // is then dropped as well.
        parameterSettingView.setOnClickListener(null);
        parameterSettingView = null;
        deviceManagementView.setOnClickListener(null);
        deviceManagementView = null;
        appManagementView.setOnClickListener(null);
        appManagementView = null;
        capacityView.setOnClickListener(null);
        capacityView = null;
        generalView.setOnClickListener(null);
        generalView = null;
    }
}
