/*
 * Activity that adds no layout or behaviour beyond what ZKActivity provides.
 */
package com.quanetia.android.app.bioid.activity;

import android.os.Bundle;

import com.quanetia.android.gui.base.ZKActivity;

public class FabMainActivity extends ZKActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
