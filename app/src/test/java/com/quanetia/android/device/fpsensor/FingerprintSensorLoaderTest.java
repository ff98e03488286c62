/*
 * Runs the fingerprint path end to end under Robolectric. Each test points the device settings at
 * a USB sensor, registers itself on the default event bus and initializes the shared loader. It
 * then attaches a fake USB device through UsbTestDevices and opens the sensor.
 * ShadowFingerOnSensor stands in for the device connection, so the image bytes the loader reads
 * come from its stripe pattern and can be checked pixel by pixel. Events arrive on another thread
 * and reach the test thread through a blocking queue.
 */
package com.quanetia.android.device.fpsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.UsbTestDevices;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The USB fingerprint sensor opened by the device loader; captured fingers reach the event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFingerOnSensor.class)
public class FingerprintSensorLoaderTest {
    /**
     * Filled on the bus's delivery thread and drained by the test with a timed poll; each entry is
     * {width, height, image bytes, template}.
     */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void configure() {
        DeviceConfig.getDefault().setDefaultFingerprintSensorType(context, BiometricDeviceType.FP_SENSOR_USB.getId());
        DeviceConfig.getDefault().setFingerprintSensorVendorId(context, UsbFingerprintSensor.FP_SENSOR_VID);
        DeviceConfig.getDefault().setFingerprintSensorProductId(context, UsbFingerprintSensor.FP_SENSOR_PID);
        // Registered before the loader starts, so an event posted as soon as the sensor opens is
        // not missed.
        EventBus.getDefault().register(this);
        BiometricDeviceLoader.getLoader().initialize();
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        // Closes before release, so the singleton loader holds no open sensor when the next test
        // configures it.
        BiometricDeviceLoader.getLoader().closeFingerprintSensor(context);
        BiometricDeviceLoader.getLoader().release();
    }

    @Subscribe
    public void onFingerprint(FingerprintSensorEvent e) {
        events.add(new Object[]{e.getFingerImageWidth(), e.getFingerImageHeight(), e.getFingerImageBuf(),
                e.getAcquiredFingerprintTemplate()});
    }

    @Test
    public void capturedFingerReachesTheEventBus() throws Exception {
        // Class 0xFF is the USB vendor-specific class; the last argument grants permission, which
        // the last test withholds.
        UsbTestDevices.attach(context, UsbFingerprintSensor.FP_SENSOR_VID, UsbFingerprintSensor.FP_SENSOR_PID, 0xFF, true);
        assertTrue(BiometricDeviceLoader.getLoader().openFingerprintSensorSync(context));
        assertTrue(BiometricDeviceLoader.getLoader().isFingerprintSensorActive());

        // Waits up to 10 s for the first capture; null means no event was posted in time.
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(256, event[0]);
        assertEquals(360, event[1]);
        byte[] image = (byte[]) event[2];
        // Samples every 997th of the 92,160 pixels, 93 in all (0, 997, ... 91,724). This holds
        // only if the captured image starts at the shadow's first read byte.
        for (int i = 0; i < 256 * 360; i += 997) {
            assertEquals(ShadowFingerOnSensor.pixel(i), image[i]);
        }
        assertNotNull(event[3]);
    }

    @Test
    public void sensorClosedWhileTheOpenWaitsForItStaysClosed() throws Exception {
        // powered through the OTG controller, the sensor is waited for in the background
        DeviceConfig.getDefault().setPowerController(context, "ZstOtgCtrl");
        assertTrue(BiometricDeviceLoader.getLoader().openFingerprintSensor(context));
        // Gives the background wait time to start before the close has to cancel it.
        Thread.sleep(500);
        BiometricDeviceLoader.getLoader().closeFingerprintSensor(context);

        // The device appears only after the close; for the next 2 s, checked every 50 ms, the
        // pending open must not bring the sensor up.
        UsbTestDevices.attach(context, UsbFingerprintSensor.FP_SENSOR_VID, UsbFingerprintSensor.FP_SENSOR_PID, 0xFF, true);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            assertFalse(BiometricDeviceLoader.getLoader().isFingerprintSensorActive());
            Thread.sleep(50);
        }
    }

    @Test
    public void sensorWithoutPermissionDoesNotOpen() throws Exception {
        UsbTestDevices.attach(context, UsbFingerprintSensor.FP_SENSOR_VID, UsbFingerprintSensor.FP_SENSOR_PID, 0xFF, false);
        // Without USB permission the synchronous open reports failure and leaves the sensor
        // inactive.
        assertFalse(BiometricDeviceLoader.getLoader().openFingerprintSensorSync(context));
        assertFalse(BiometricDeviceLoader.getLoader().isFingerprintSensorActive());
    }
}
