package com.quanetia.android.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.utils.BootManager;
import com.quanetia.android.gui.component.ComponentLoader;
import com.quanetia.android.gui.profile.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The program's start as BioIdApplication runs it: AppInitialization.initialize in the main process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInitializationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // also destroys ARouter, which keeps its state in statics
        AppInitialization.cleanup(app);
    }

    @Test
    public void startSetsUpIdentityRoutingAndComponentsBehindTheUnsignedConfig() {
        AppInitialization.initialize(app, app.getPackageName());

        // no signed configuration ships, so every feature flag stays off
        assertFalse(AppConfig.getDefault().isIdReaderFeatureSupported());
        assertFalse(AppConfig.getDefault().isFaceIdentificationFeatureSupported());
        assertFalse(BootManager.getInstance().isBooted(app));
        assertTrue(SettingManager.getDefault().hasStaleCacheClearAtFirstRunning(app));
        // without the id reader feature the device id falls back to the serial number
        String deviceId = SettingManager.getDefault().getDeviceId(app);
        assertNotNull(deviceId);
        assertEquals(deviceId, DeviceInfo.getSerialno());
        assertTrue(ComponentLoader.getInstance().isInited());
    }
}
