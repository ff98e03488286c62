/*
 * Settings screen registered under the router path "/admin/activity_main". It only sets its layout
 * and reacts to one activity result: when app management reports success with "wipedata" set to
 * true, it goes back, because the stored data is gone. On destroy it resets the login operator
 * type to -1.
 */
package com.quanetia.android.app.bioid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.app.bioid.R;
import com.quanetia.android.app.bioid.tabpage.SettingsFragment;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;

@Route(path = "/admin/activity_main")
public class SettingsActivity extends ZKBioIdActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zkbioid_activity_settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case SettingsFragment.REQUEST_CODE_APP_MANAGEMENT:
                // The data in the storage has been wiped out, then return to main UI.
                if (data != null && data.hasExtra("wipedata")) {
                    if (data.getBooleanExtra("wipedata", false)) {
                        onBackPressed();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The flag must be reset to -1 when this activity is released from the stack.
        SettingManager.getDefault().setLoginOperatorType(this, -1);
        super.onDestroy();
    }
}
