/*
 * Handles the manage-space entry: it sets a layout, shows a long toast with the manage-space
 * message, and finishes immediately, so the screen never stays open.
 */
package com.quanetia.android.app.bioid.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.gui.base.ZKActivity;

public class ManageSpaceActivity extends ZKActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zkbioid_activity_clear_user_data);
        Toast.makeText(this, R.string.zkbioid_manage_space_message, Toast.LENGTH_LONG).show();
        finish();
    }
}
