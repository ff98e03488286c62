package com.quanetia.android.app.bioid;

import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric uses "Test" + the manifest's application class name in place of the application.
 * ARouter keeps its route maps in statics that outlive a test in the shared sandbox: reset them so
 * that the next test's start initialises it again.
 */
public class TestBioIdApplication extends BioIdApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }
}
