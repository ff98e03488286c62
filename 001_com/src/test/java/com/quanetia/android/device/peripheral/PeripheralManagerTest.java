package com.quanetia.android.device.peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.UsbTestDevices;
import com.quanetia.android.device.metadata.BiometricDeviceParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ID700's access-control board driven through PeripheralManager the way the device loader
 * drives it: light, lock relay, Wiegand out and the door sensor alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowAccessControlBoard.class)
public class PeripheralManagerTest {
    private static final int GPIO_ALARM = 1;
    private static final int GPIO_DOOR_SENSOR = 4;
    private static final int GPIO_LOCK1 = 9;
    private static final int GPIO_LED = 11;

    private final PeripheralManager peripherals = PeripheralManager.getInstance();

    @Before
    public void plugBoard() throws Exception {
        ShadowAccessControlBoard.reset();
        // mass storage, SCSI transparent, bulk only
        UsbTestDevices.attach(RuntimeEnvironment.getApplication(), 6997, 770, 0x08, 0x06, 0x50, true);
        BiometricDeviceParams params = new BiometricDeviceParams();
        params.setDeviceType(BiometricDeviceType.PERIPHERAL_ID700);
        params.setDeviceIndex(0);
        params.setProperties(new HashMap<String, String>());
        peripherals.init(RuntimeEnvironment.getApplication(), params);
        assertTrue(peripherals.open());
    }

    @After
    public void unplugBoard() {
        peripherals.close();
        peripherals.free();
    }

    private static Integer level(int gpio) {
        return ShadowAccessControlBoard.gpio.get(gpio);
    }

    @Test
    public void lightAndLockRelaySwitchTheBoardOutputs() {
        peripherals.enableLight(true);
        assertEquals(Integer.valueOf(1), level(GPIO_LED));
        peripherals.enableLight(false);
        assertEquals(Integer.valueOf(0), level(GPIO_LED));

        // relay 0 is lock 1: on releases the lock (output low), off locks it again
        peripherals.enableRelay(PeripheralDevice.RELAY0, true);
        assertEquals(Integer.valueOf(0), level(GPIO_LOCK1));
        peripherals.enableRelay(PeripheralDevice.RELAY0, false);
        assertEquals(Integer.valueOf(1), level(GPIO_LOCK1));
    }

    @Test
    public void wiegand26FrameReachesTheBoard() {
        assertTrue(peripherals.setWiegandOutProperty(26, 100, 1000));
        assertTrue(peripherals.wiegandOut("12345"));

        List<byte[]> sent = ShadowAccessControlBoard.framesOf(4, 0);
        assertEquals(1, sent.size());
        // even parity 0, 24 data bits of 12345, odd parity 1, padded to whole bytes
        assertArrayEquals(new byte[]{0x00, 0x18, 0x1C, (byte) 0xC0}, Arrays.copyOfRange(sent.get(0), 2, 6));
    }

    @Test
    public void wiegandRejectsNumbersTheFormatCannotCarry() {
        assertTrue(peripherals.setWiegandOutProperty(26, 100, 1000));
        assertFalse(peripherals.wiegandOut("16777216"));
        assertFalse(peripherals.wiegandOut("card"));
        assertTrue(ShadowAccessControlBoard.framesOf(4, 0).isEmpty());
    }

    @Test
    public void doorLeftOpenRaisesTheAlarm() throws Exception {
        final CountDownLatch alarm = new CountDownLatch(1);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alarm.countDown();
            }
        }, new IntentFilter("com.quanetia.android.core.action.ALARM"));
        // normally closed sensor that reads open
        ShadowAccessControlBoard.gpio.put(GPIO_DOOR_SENSOR, 0);
        peripherals.setDoorSensorMode(1);
        peripherals.setDoorSensorDelay(500);
        peripherals.setDoorSensorAlarmDelay(1000);
        peripherals.enableDoorSensor(true);

        assertTrue(peripherals.openDoorSensor());
        assertEquals(Integer.valueOf(0), level(GPIO_LOCK1));

        long end = System.currentTimeMillis() + 8000;
        while (alarm.getCount() > 0 && System.currentTimeMillis() < end) {
            // the lock's handler thread runs on the device clock
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            alarm.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, alarm.getCount());
        // the lock closed again after the delay, and the alarm output is on
        assertEquals(Integer.valueOf(1), level(GPIO_LOCK1));
        assertEquals(Integer.valueOf(1), level(GPIO_ALARM));
    }
}
