/*
 * Shows the advanced settings menu and opens one sub-screen for each tapped row. Only the app
 * management screen is started for a result; when it reports that data was wiped, this screen
 * passes that flag back to its own caller and closes.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.activity.app.SettingsAppManagement;
import com.quanetia.android.module.settings.activity.app.SettingsCapacityActivity;
import com.quanetia.android.module.settings.activity.device.SettingsDeviceManagement;

@Route(path = "/settings/activity_advanced_settings")
public class SettingsAdvancedActivity extends ZKBioIdActivity {
    /**
     * Request code that ties the app management result back to onActivityResult; no other screen
     * is started for a result here.
     */
    public static final int REQUEST_CODE_APP_MANAGEMENT = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_advanced);
        // Binding must follow setContentView, because the click rows are looked up in the layout
        // it inflates.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.parameter_setting, R.id.device_management, R.id.app_management, R.id.capacity, R.id.general})
    public void onClick(View view) {
        // The ids are distinct, so at most one of the separate if blocks below matches a given
        // tap.
        int id = view.getId();
        if (id == R.id.parameter_setting) {
            startActivity(new Intent(this, SettingsBiometricParametersActivity.class));
        }
        if (id == R.id.device_management) {
            startActivity(new Intent(this, SettingsDeviceManagement.class));
        }
        if (id == R.id.app_management) {
            startActivityForResult(new Intent(this, SettingsAppManagement.class), REQUEST_CODE_APP_MANAGEMENT);
        }
        if (id == R.id.capacity) {
            startActivity(new Intent(this, SettingsCapacityActivity.class));
        }
        if (id == R.id.general) {
            startActivity(new Intent(this, SettingsGeneralParametersActivity.class));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 数据清除
        if (requestCode == REQUEST_CODE_APP_MANAGEMENT) {
            // An absent or false extra leaves this screen open; only an explicit true is
            // forwarded, as a fresh intent that carries just that flag.
            if (data != null && data.hasExtra("wipedata") && data.getBooleanExtra("wipedata", false)) {
                Intent intent = new Intent();
                intent.putExtra("wipedata", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
