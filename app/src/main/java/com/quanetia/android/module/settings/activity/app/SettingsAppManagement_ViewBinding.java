/*
 * Fills the activity's @BindView fields from a view tree and sends clicks on four ids to the
 * activity's onClick through debouncing listeners. The constructor must run before the activity
 * touches its view fields, and unbind clears every field and listener. A binding instance can be
 * unbound only once.
 */
package com.quanetia.android.module.settings.activity.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.module.settings.R;

public class SettingsAppManagement_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private SettingsAppManagement target;

    /**
     * The click views are kept so unbind can remove their listeners.
     */
    private View deviceAdminClickView;
    private View pluginManagementView;
    private View resetFactoryDefaultsView;

    private View deleteAllView;

    @UiThread
    public SettingsAppManagement_ViewBinding(SettingsAppManagement target) {
        // Without an explicit root, the views are looked up in the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsAppManagement_ViewBinding(final SettingsAppManagement target, View source) {
        this.target = target;

        // findRequiredView throws when an id is missing from the layout, and the quoted text names
        // the field in that error.
        target.mPluginPanel = Utils.findRequiredView(source, R.id.pluginPanel, "field 'mPluginPanel'");
        target.mResetPanel = Utils.findRequiredView(source, R.id.resetPanel, "field 'mResetPanel'");

        target.mSamIdView = Utils.findRequiredViewAsType(source, R.id.samId, "field 'mSamIdView'", EditTextArrowRowView.class);
        target.mDeviceIdView = Utils.findRequiredViewAsType(source, R.id.deviceSn, "field 'mDeviceIdView'", EditTextArrowRowView.class);
        target.mMacAddress = Utils.findRequiredViewAsType(source, R.id.macAddress, "field 'mMacAddress'", ArrowRowView.class);
        target.mIpAddress = Utils.findRequiredViewAsType(source, R.id.ipAddress, "field 'mIpAddress'", ArrowRowView.class);
        target.mDeviceModel = Utils.findRequiredViewAsType(source, R.id.deviceModel, "field 'mDeviceModel'", ListArrowRowView.class);
        target.mAppVersionView = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'mAppVersionView'", ArrowRowView.class);

        target.mFaceVerificationAlgorithmVersionView = Utils.findRequiredViewAsType(source, R.id.faceVerificationAlgorithmVersion, "field 'mFaceVerificationAlgorithmVersionView'", ArrowRowView.class);
        target.mFaceIdentificationAlgorithmVersionView = Utils.findRequiredViewAsType(source, R.id.faceIdentificationAlgorithmVersion, "field 'mFaceIdentificationAlgorithmVersionView'", ArrowRowView.class);
        target.mFingerprintFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.fingerprintFirmwareVersion, "field 'mFingerprintFirmwareVersion'", ArrowRowView.class);
        View view;
        // device_admin is both a bound field and a click target; castView checks that it really is
        // an ArrowRowView.
        view = Utils.findRequiredView(source, R.id.device_admin, "field 'mDeviceAdminView' and method 'onClick'");
        target.mDeviceAdminView = Utils.castView(view, R.id.device_admin, "field 'mDeviceAdminView'", ArrowRowView.class);
        deviceAdminClickView = view;
        // The debouncing listener drops repeated clicks that arrive in quick succession before
        // passing one on to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // pluginManagement is only a click target and has no field in the activity.
        view = Utils.findRequiredView(source, R.id.pluginManagement, "method 'onClick'");
        pluginManagementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.resetFactoryDefaults, "method 'onClick'");
        resetFactoryDefaultsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.deleteAll, "method 'onClick'");
        deleteAllView = view;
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
        SettingsAppManagement target = this.target;
        // A second unbind fails here instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPluginPanel = null;
        target.mResetPanel = null;

        target.mSamIdView = null;
        target.mDeviceIdView = null;
        target.mMacAddress = null;
        target.mIpAddress = null;
        target.mDeviceModel = null;
        target.mAppVersionView = null;

        target.mFaceVerificationAlgorithmVersionView = null;
        target.mFaceIdentificationAlgorithmVersionView = null;
        target.mFingerprintFirmwareVersion = null;
        target.mDeviceAdminView = null;

        // Each listener is an anonymous class that captures the activity, so removing it stops the
        // views from keeping the activity reachable.
        deviceAdminClickView.setOnClickListener(null);
        deviceAdminClickView = null;
        pluginManagementView.setOnClickListener(null);
        pluginManagementView = null;
        resetFactoryDefaultsView.setOnClickListener(null);
        resetFactoryDefaultsView = null;
        deleteAllView.setOnClickListener(null);
        deleteAllView = null;
    }
}
