/*
 * Registers an activity under an ARouter route; after ZKActivity's own onCreate it only sets the
 * workbench main layout as its content.
 */
package com.quanetia.android.module.workbench.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.module.workbench.R;

@Route(path = "/workbench/activity_main")
public class WorkbenchActivity extends ZKActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workbench_main_activity);
    }
}
