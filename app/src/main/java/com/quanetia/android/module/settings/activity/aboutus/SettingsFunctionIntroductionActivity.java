/*
 * Shows the about screen for the app's function introduction. onCreate inflates the layout, fills
 * the version line with the installed package's version name through a format string, and then
 * fills the subtitle through another format string with a fixed value.
 */
package com.quanetia.android.module.settings.activity.aboutus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.module.settings.R;

/**
 * 关于 - 功能规格介绍
 */
@Route(path = "/settings/activity_about_us")
public class SettingsFunctionIntroductionActivity extends ZKBioIdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_function_introduction);
        // Looked up only after setContentView, because before it the layout is not inflated and
        // the view would not be found.
        TextView versionTextView = findViewById(R.id.tv_version);
        try {
            // If this lookup fails, the version view keeps its layout text, and the subtitle is
            // still set.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTextView.setText(getString(R.string.settings_app_version_format, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_sub_title)).setText(getString(R.string.settings_func_introduction_subtitle, "2020-05-28"));
    }
}
