/*
 * Registers the route "/personnel/activity_main" for a screen that only sets the personnel main
 * layout.
 */
package com.quanetia.android.module.personnel.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.module.personnel.R;

@Route(path = "/personnel/activity_main")
public class PersonnelManagementActivity extends ZKBioIdActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_main);
    }
}
