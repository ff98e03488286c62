package com.quanetia.android.module.settings.activity.app;

import android.os.Bundle;
import android.view.View;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.utils.DeviceAdminManager;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

/**
 * Device administration: makes the app a device administrator of the system, or stops it being
 * one.
 */
public class SettingsDeviceAdminActivity extends ZKBioIdActivity implements SwitchRowView.OnCheckedChangeListener {
    private SwitchRowView mDeviceAdminView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_device_admin);
        mDeviceAdminView = (SwitchRowView) findViewById(R.id.device_admin_active);
        mDeviceAdminView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activation ends in the system's consent screen, so the state is read back on return.
        mDeviceAdminView.setChecked(DeviceAdminManager.getInstance().isAdminActive(this), false);
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        if (isChecked) {
            DeviceAdminManager.getInstance().activate(this);
        } else {
            DeviceAdminManager.getInstance().inactive(this);
        }
    }
}
