/*
 * Starts CoreService through an explicit intent from an activity that sets no view and finishes
 * itself in onCreate.
 */
package com.quanetia.android.common.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity with an empty view to start core service if you want.
 */
public final class CoreActivity extends Activity {
    private static final String TAG = CoreActivity.class.getName();

    private static void startCoreService(Context context) {
        Log.d(TAG, "Starting Core Service");

        Intent intent = new Intent();
        // The "parent" extra carries this class's full name to the service.
        intent.putExtra("parent", TAG);
        intent.setComponent(new ComponentName(context, CoreService.class));
        ComponentName name = context.startService(intent);
        // startService returns null when the service component cannot be found, and only then is
        // an error logged.
        if (name == null) {
            Log.e(TAG, "Error starting service");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startCoreService(this);

        // Finishes right after starting the service, so the activity does not stay on screen.
        finish();
    }
}
