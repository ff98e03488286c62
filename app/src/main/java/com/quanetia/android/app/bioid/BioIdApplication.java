package com.quanetia.android.app.bioid;

import com.quanetia.android.common.base.AppInitialization;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.base.ZKApplication;

/**
 * The program's start: the manifest names it; it sets up the SDKs, routing and the components,
 * and creates the media folders.
 */
public class BioIdApplication extends ZKApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitialization.initialize(this, getPackageName());
        SettingManager.getDefault().createMediaFolderIfNotExists();
    }

    @Override
    public void onTerminate() {
        AppInitialization.cleanup(this);
        super.onTerminate();
    }
}
