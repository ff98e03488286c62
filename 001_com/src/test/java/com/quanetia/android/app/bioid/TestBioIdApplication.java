package com.quanetia.android.app.bioid;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.db.DatabaseReset;

/**
 * Robolectric uses "Test" + the manifest's application class name in place of the application,
 * and ends each test with onTerminate, where the program's cleanup destroys ARouter. ARouter
 * clears its route maps only in debug mode: open it first, so that the next test's start
 * initialises routing afresh in the shared sandbox. The database helpers are process-wide
 * singletons too: close them, so that the next test opens its own fresh databases.
 */
public class TestBioIdApplication extends BioIdApplication {
    @Override
    public void onTerminate() {
        ARouter.openDebug();
        super.onTerminate();
        try {
            DatabaseReset.reset(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
