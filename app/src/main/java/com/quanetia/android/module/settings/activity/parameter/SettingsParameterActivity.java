/*
 * Menu screen reached through the ARouter path in @Route. Its rows open the biometric, display and
 * sound settings screens. onCreate binds the views and sets the two bound rows' editability from
 * isEnrollable. Clicks go to onClick, which checks isEditable before opening anything. The sound
 * row can be clicked but has no field.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;

/**
 * Parameter Settings Activity
 */
@Route(path = "/settings/activity_parameter_settings")
public class SettingsParameterActivity extends ZKBioIdActivity {
    @BindView(R2.id.biometric)
    ArrowRowView mBiometricSettings;
    @BindView(R2.id.display)
    ArrowRowView mDisplaySettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity_parameter);
        ButterKnife.bind(this);

        // Only the biometric and display rows get an editable state; the sound row has no bound
        // field, so it is not styled here.
        final boolean editable = isEnrollable();
        mBiometricSettings.setEditable(editable);
        mDisplaySettings.setEditable(editable);
    }

    @OnClick({R2.id.biometric, R2.id.sound, R2.id.display})
    public void onClick(View v) {
        int i = v.getId();
        // As on the device screen, the rows open their screens only when the screen is editable.
        if (!isEditable()) {
            return;
        }
        // Each id starts its own screen with an explicit Intent; any other id does nothing.
        if (i == R.id.biometric) {
            startActivity(new Intent(this, SettingsBiometricParametersActivity.class));
        } else if (i == R.id.display) {
            startActivity(new Intent(this, SettingsDisplayParametersActivity.class));
        } else if (i == R.id.sound) {
            startActivity(new Intent(this, SettingsSoundActivity.class));
        }
    }
}
