package com.quanetia.android.app.bioid;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.db.DatabaseReset;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the admin part's screen tests: routing set up as the app start sets it up, and routing
 * and databases dropped after each test.
 */
public abstract class RoutedAppTest {
    protected final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void initRouter() {
        ARouter.init(context);
    }

    @After
    public void resetRouterAndDatabases() throws Exception {
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        DatabaseReset.reset(context);
    }
}
