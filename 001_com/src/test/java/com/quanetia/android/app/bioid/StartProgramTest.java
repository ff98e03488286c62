package com.quanetia.android.app.bioid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.gui.component.ComponentLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start as its host runs it: the manifest's Application sets up routing and loads the
 * components that assets/components/components.json names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgramTest {

    @Test
    public void applicationLoadsComponentsAndRoutes() {
        assertTrue(ComponentLoader.getInstance().isInited());
        assertNotNull(ARouter.getInstance().build("/settings/device_config").navigation());
    }
}
