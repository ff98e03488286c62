package com.quanetia.android.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.common.utils.BootManager;
import com.quanetia.android.gui.component.ComponentLoader;
import com.quanetia.android.gui.profile.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: BioIdApplication.onCreate runs AppInitialization.initialize in the main
 * process (the test application's onTerminate runs the cleanup).
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitializationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpIdentityAndComponentsBehindTheUnsignedConfig() {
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
        // routing is up: the device provider is found and has named the model
        assertNotNull(RouterManager.getInstance().getDeviceConfig());
        assertNotNull(DeviceInfo.getDeviceModel());
    }
}
