/*
 * Builds argument Bundles and sends them to a content provider under a fixed authority through
 * ContentProviderClient.call, returning the value stored under EXTRA_RESULT. The extra keys are
 * shared with that provider, so they must match on both sides.
 */
package com.quanetia.android.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public final class InterProcessResolver {

    private static final String TAG = InterProcessResolver.class.getSimpleName();

    private static final String REMOTE_AUTHORITY = "com.quanetia.android.app.shell.command.provider";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_PKG_NAME = "extra_pkg_name";
    public static final String EXTRA_CLS_NAME = "extra_cls_name";
    public static final String EXTRA_SETTING_KEY = "extra_setting_key";
    public static final String EXTRA_SETTING_VALUE = "extra_setting_value";

    public static void withComponentName(Bundle bundle, String packageName, String className) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Writes into the bundle passed in, overwriting any earlier package and class entries.
        bundle.putString(EXTRA_PKG_NAME, packageName);
        bundle.putString(EXTRA_CLS_NAME, className);
    }

    public static Bundle withComponentName(String packageName, String className) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PKG_NAME, packageName);
        bundle.putString(EXTRA_CLS_NAME, className);
        return bundle;
    }

    public static Bundle withSetting(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SETTING_KEY, key);
        bundle.putString(EXTRA_SETTING_VALUE, value);
        return bundle;
    }

    public static Object invoke(Context context, String method, Bundle extras) {
        // An unstable client means a crash of the provider's process shows up here as a
        // RemoteException instead of also ending this process.
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(REMOTE_AUTHORITY);
        if (client == null) {
            Log.e(TAG, "Unknown authority " + REMOTE_AUTHORITY);
            // Null here, for a null result bundle and for a remote failure, so callers cannot tell
            // these cases apart by the return value.
            return null;
        }
        try {
            Bundle result = client.call(method, null, extras);
            if (result == null) {
                return null;
            }
            return result.get(EXTRA_RESULT);
        } catch (RemoteException e) {
            Log.e(TAG, "Invoke remote method failed:" + e.getMessage());
            return null;
        } finally {
            // Runs on every path after a client was acquired, including the early null return and
            // the exception.
            client.release();
        }
    }
}
