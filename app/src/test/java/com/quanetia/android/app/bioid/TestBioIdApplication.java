package com.quanetia.android.app.bioid;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.db.DatabaseReset;

/**
 * Robolectric uses "Test" + the manifest's application class name in place of the application,
 * and ends each test with onTerminate, where the program's cleanup destroys ARouter. ARouter
 * clears its route maps only in debug mode: open it first, so that the next test's start
 * initialises routing afresh in the shared sandbox. The database helpers are process-wide
 * singletons too: close them, so that the next test opens its own fresh databases. SettingManager
 * caches the settings in system properties ("pref_key_*"), which outlive the test's preference
 * files: drop them as well.
 */
public class TestBioIdApplication extends BioIdApplication {
    @Override
    public void onTerminate() {
        ARouter.openDebug();
        super.onTerminate();
        System.getProperties().stringPropertyNames().stream()
                .filter(name -> name.startsWith("pref_key_"))
                .forEach(System::clearProperty);
        try {
            DatabaseReset.reset(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
