/*
 * Wraps DevicePolicyManager calls for this app's device-admin component, which is built from
 * AdminReceiver, through a lazily created singleton. activate asks the user to grant admin rights.
 * isAdminActive reports the current state. Every other call first checks that the component is
 * active and does nothing otherwise, so lock, password and wipe requests only take effect after
 * the user has accepted activation.
 */
package com.quanetia.android.common.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quanetia.android.common.R;
import com.quanetia.android.common.receiver.AdminReceiver;

public class DeviceAdminManager {

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile DeviceAdminManager sInstance;

    public static DeviceAdminManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceAdminManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceAdminManager();
                }
            }
        }

        return sInstance;
    }

    private DeviceAdminManager() {

    }

    /**
     * 激活设备管理
     */
    public void activate(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        // Opens the system consent screen only when the component is not yet active. The user's
        // answer is not observed here, so callers must check isAdminActive afterwards.
        if (!policyManager.isAdminActive(componentName)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            // The explanation string is shown to the user on the system consent screen.
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    context.getString(R.string.zkbioid_enable_admin));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消激活设备管理
     */
    public void inactive(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        if (policyManager.isAdminActive(componentName)) {
            // After removal, every guarded method in this class becomes a no-op until activate
            // succeeds again.
            policyManager.removeActiveAdmin(componentName);
        }
    }

    /**
     * 验证设备管理是否已激活
     */
    public boolean isAdminActive(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        return policyManager.isAdminActive(componentName);
    }

    /**
     * 创建新的锁屏密码
     */
    public void setPassword(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        if (policyManager.isAdminActive(componentName)) {
            // Requires a numeric password quality before opening the system screen where the user
            // picks the new password.
            policyManager.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
            final Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            context.startActivity(intent);
        }
    }

    /**
     * 重置锁屏密码, 清除原有密码
     */
    public void resetPassword(Context context, String password) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        if (policyManager.isAdminActive(componentName)) {
            // The RESET_PASSWORD_REQUIRE_ENTRY flag stops other admins from changing the password
            // again until the user has entered it.
            policyManager.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
        }
    }

    /**
     * 立即锁屏
     */
    public void lockNow(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        if (policyManager.isAdminActive(componentName)) {
            policyManager.lockNow();
        }
    }

    /**
     * 设置锁屏时长(单位:毫秒)
     */
    public void lock(Context context, long timeoutInMs) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        if (policyManager.isAdminActive(componentName)) {
            // This sets the maximum inactivity time before the screen locks; it does not lock
            // right away. For example, 60000 locks the screen after one idle minute.
            policyManager.setMaximumTimeToLock(componentName, timeoutInMs);
        }
    }

    /**
     * 清除设备数据
     */
    public void wipeData(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        if (policyManager.isAdminActive(componentName)) {
            // WIPE_EXTERNAL_STORAGE erases external storage as well as performing the factory
            // reset.
            policyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        }
    }

}
