/*
 * Lists the app's plugins as two rows and, on a tap, starts the plugin's entry activity or offers
 * to install it. Each tap goes through onClick, which maps the row id to a package name and tries
 * launchPlugin first. Only when that launch fails does it check the installed packages. If the
 * package is missing, a dialog's OK button hands the package to InstallListener, which asks
 * UpgradeManager to copy the matching installer and install it. ButterKnife must bind the two rows
 * in onCreate before initViews reads them.
 */
package com.quanetia.android.module.settings.activity.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.utils.UpgradeManager;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ShellUtils;

import java.util.List;

public class PluginManagementActivity extends ZKBioIdActivity {

    /**
     * Package names of the two plugins; onClick maps each row id to one of them, and
     * InstallListener compares against them to pick the installer to copy.
     */
    private static final String PLUGIN_APK_INSTALLER = "com.quanetia.android.app.installer";
    private static final String PLUGIN_SHELL_COMMAND = "com.quanetia.android.app.shell.command";

    @BindView(R2.id.apk_installer)
    ArrowRowView mApkInstallerPlugin;
    @BindView(R2.id.shell_command)
    ArrowRowView mShellCommandPlugin;

    /**
     * Both rows follow the activity's isEditable() state. When ShellUtils.checkRootPermission()
     * returns true, the shell-command row is removed from the layout, so only the installer row
     * can be tapped.
     */
    private void initViews() {
        boolean editable = isEditable();
        mApkInstallerPlugin.setEditable(editable);
        mShellCommandPlugin.setEditable(editable);

        if (ShellUtils.checkRootPermission()) {
            mShellCommandPlugin.setVisibility(View.GONE);
        }
    }

    /**
     * Walks every installed package (flags 0) and compares names exactly; an empty or missing list
     * counts as not installed.
     */
    private boolean isPluginInstalled(String packageName) {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        if (ListUtils.isEmpty(packages)) {
            return false;
        }

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only if an activity was started. It returns false when the package exposes no
     * activity for the plugin action and category, when the first match has no class name, or when
     * starting it throws ActivityNotFoundException.
     */
    private boolean launchPlugin(String packageName) {
        Intent intent = new Intent("com.quanetia.android.intent.action.MAIN", null);
        intent.addCategory("com.quanetia.android.intent.category.PLUGIN");
        // Limiting the query to one package means only that plugin's activities can match.
        intent.setPackage(packageName);
        final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
        if (ListUtils.isEmpty(apps)) {
            return false;
        }

        // Only the first resolved activity is used, even if the plugin declares several.
        ResolveInfo ri = apps.iterator().next();
        String className = null;
        if (ri != null) {
            className = ri.activityInfo.name;
        }
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        // The second intent names the component explicitly. FLAG_ACTIVITY_NEW_TASK starts it in
        // its own task.
        intent = new Intent("com.quanetia.android.intent.action.MAIN");
        intent.setClassName(packageName, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // the plugin could not be started; report failure below
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_plugin_management);
        // Binding must come before initViews, which dereferences the bound rows.
        ButterKnife.bind(this);
        initViews();
    }

    @OnClick({R2.id.apk_installer, R2.id.shell_command})
    public void onClick(View view) {
        final int id = view.getId();

        String plugin = null;
        if (id == R.id.apk_installer) {
            plugin = PLUGIN_APK_INSTALLER;
        }

        if (id == R.id.shell_command) {
            plugin = PLUGIN_SHELL_COMMAND;
        }

        // A successful launch ends the tap, so the installed-package scan only runs after a failed
        // launch.
        if (launchPlugin(plugin)) {
            return;
        }

        // If the package is present but the first launch failed, the launch is tried once more and
        // its result is ignored. Otherwise the user is asked whether to install it.
        if (isPluginInstalled(plugin)) {
            launchPlugin(plugin);
        } else {
            new ZKAlertDialog(this).Builder()
                    .setMessage(R.string.plugin_install_plugin_message)
                    .setPositiveButton(android.R.string.ok, new InstallListener(plugin))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Holds the package chosen in onClick and, when OK is pressed, copies the matching installer
     * and passes its path to UpgradeManager.
     */
    public class InstallListener implements View.OnClickListener {
        final String plugin;

        public InstallListener(String plugin) {
            this.plugin = plugin;
        }

        @Override
        public void onClick(View view) {
            String installer = null;
            if (PLUGIN_APK_INSTALLER.equals(plugin)) {
                // For a plugin name matching neither constant, installer stays null and that null
                // is what installApkCommandManually receives.
                installer = UpgradeManager.getInstance().copyUpgrader(PluginManagementActivity.this);
            } else if (PLUGIN_SHELL_COMMAND.equals(plugin)) {
                installer = UpgradeManager.getInstance().copyShellCommand(PluginManagementActivity.this);
            }
            UpgradeManager.getInstance().installApkCommandManually(PluginManagementActivity.this, installer);
        }
    }
}
