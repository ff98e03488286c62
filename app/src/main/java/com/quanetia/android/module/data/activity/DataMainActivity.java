/*
 * Shows the data module's entry screen, registered under its router path, with two entries: the
 * verification log opens the event log list and data management opens the tabbed management
 * screen.
 */
package com.quanetia.android.module.data.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.module.data.R;

@Route(path = "/data/activity_main")
public class DataMainActivity extends ZKBioIdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_activity_main);

        // Each listener only starts the next activity; this screen holds no state of its own and
        // does not finish itself.
        findViewById(R.id.verification_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DataMainActivity.this, DataEventLogListActivity.class));
            }
        });
        findViewById(R.id.data_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DataMainActivity.this, DataManagementActivity.class));
            }
        });
    }
}
