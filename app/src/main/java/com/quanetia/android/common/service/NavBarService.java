/*
 * Re-applies the navigation bar state that matches the full-screen setting, on a worker thread,
 * and does nothing unless the navigation plugin is installed.
 */
package com.quanetia.android.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.util.ThreadHelper;

public class NavBarService extends IntentService {
    public NavBarService() {
        super(NavBarService.class.getName());
    }

    public NavBarService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        boolean naviPluginInstalled = SystemUiManager.isNaviPluginInstalled(this);
        if (!naviPluginInstalled) {
            return;
        }

        // Sleeping blocks only the IntentService worker thread. In full-screen mode the bar is
        // first shown and then hidden one second later, so it ends up disabled.
        ThreadHelper.sleep(3000);
        boolean isFull = SettingManager.getDefault().isFullScreenEnabled(this);

        if (!isFull) { //如果是非全屏，则导航栏一直在
            SystemUiManager.enableNavBar(this);
        } else { //全屏模式
            SystemUiManager.enableNavBar(this);
            ThreadHelper.sleep(1000);
            SystemUiManager.disableNavBar(this);
        }
    }
}
