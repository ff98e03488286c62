/*
 * Lets an operator upgrade the app from an APK picked on a USB disk or through an online update
 * check. Both buttons are refused for operator type 0. The disk button opens a file picker
 * filtered to apk files, and its result comes back through onActivityResult. There the chosen file
 * is validated and, if accepted, passed to UpgradeManager on a new thread so the install does not
 * block the UI. The network button starts a manual update check only when a connection is present,
 * and otherwise shows a toast.
 */
package com.quanetia.android.module.upgrade.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.utils.UpgradeManager;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.io.DiskUtils;
import com.quanetia.android.module.upgrade.R;
import com.quanetia.android.module.upgrade.R2;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.updater.QihooUpdateUtils;
import com.quanetia.android.util.ThreadFactory;

@Route(path = "/upgrade/activity_main")
public class UpgradeManagementActivity extends ZKBioIdActivity {
    /**
     * Ties the picker's result in onActivityResult to the request made by the USB button.
     */
    private final static int REQUEST_CODE_CHOOSE_APK_FILE = 100;

    /**
     * Shows a toast and returns false when the archive cannot be parsed, when its package name
     * differs from this app's (compared case-insensitively), or when the lookup of the installed
     * package fails. It also returns false when both versionCode and versionName match the
     * installed app. For example, installed 5/"1.2" against file 5/"1.2" is refused as up to date,
     * while 5/"1.3" passes.
     */
    private boolean validateApk(String apkfile){
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkfile, 0);
        if (packageInfo == null) {
            ToastUtils.showError(this, R.string.upgrade_error_invalid_apk_file);
            return false;
        }
        String packageName = getPackageName();
        if (!packageName.equalsIgnoreCase(packageInfo.applicationInfo.packageName)) {
            ToastUtils.showError(this, R.string.upgrade_error_inconsistent_package_name);
            return false;
        } else {
            pm = getPackageManager();
            try {
                PackageInfo currentPackageInfo = pm.getPackageInfo(packageName, 0);
                // A null versionName in the file never matches, so such an archive passes this
                // check.
                if (packageInfo.versionCode == currentPackageInfo.versionCode &&
                        packageInfo.versionName != null &&
                        packageInfo.versionName.equalsIgnoreCase(currentPackageInfo.versionName)) {
                    ToastUtils.showInfo(this, R.string.upgrade_message_up_to_date_version);
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showError(this, R.string.upgrade_message_upgrade_failure);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity_main);
        ButterKnife.bind(this);
    }

    @Override
    public void onPause() {
        // Cancels any showing toast, such as the installer progress one, so it does not stay over
        // the next screen.
        ToastUtils.cancel();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOOSE_APK_FILE && resultCode == RESULT_OK) {
            // The Uri's path part is used directly as a file path, so the picker must return a Uri
            // whose path is the file's location.
            final String apkfile = data.getData().getPath();

            if(validateApk(apkfile)){
                ToastUtils.showIndeterminate(UpgradeManagementActivity.this, R.string.upgrade_launching_installer);
                // The progress toast is shown on the UI thread first, then upgradeApp runs on a
                // separate named thread.
                ThreadFactory.startNewThread("UpgradeApp", new Runnable() {
                    @Override
                    public void run() {
                        UpgradeManager.getInstance().upgradeApp(UpgradeManagementActivity.this, apkfile, null, false);
                    }
                });
            }
        }
    }

    @OnClick({R2.id.udisk_update, R2.id.network_update})
    public void onClick(View v) {
        int id = v.getId();
        // operator type 0: no permission to upgrade
        if (getCurrentOperatorType() == 0){
            showNoPermission();
            return;
        }
        if (id == R.id.udisk_update) {
            String udiskPath = DiskUtils.getUdiskPath();
            // The apk filter is always set; the start directory is added only when a USB path was
            // found.
            Intent intent = new Intent("com.quanetia.android.common.action.GET_CONTENT");
            intent.putExtra("ext_filter", new String[]{"apk"});
            if (!TextUtils.isEmpty(udiskPath)) {
                intent.putExtra("pick_directory", udiskPath);
            }
            startActivityForResult (intent, REQUEST_CODE_CHOOSE_APK_FILE);
        } else if (id == R.id.network_update) {
            if (NetworkHelper.isConnected(this)) {
                QihooUpdateUtils.checkUpdateManual(this);
            } else {
                ToastUtils.showInfo(this, getString(R.string.zkbioid_unavailable_network));
            }
        }
    }
}
