package com.intentfilter.androidpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Collection;

/**
 * Stand-in for the runtime-permission library com.intentfilter:android-permissions (not served).
 * It only checks: when the process holds every asked permission the listener hears
 * onPermissionGranted, otherwise onPermissionDenied (no permission dialog is shown).
 */
public class PermissionManager {

    public interface PermissionRequestListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    private final Context context;

    private PermissionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PermissionManager getInstance(Context context) {
        return new PermissionManager(context);
    }

    public void checkPermissions(Collection<String> permissions, PermissionRequestListener listener) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionGranted();
    }
}
