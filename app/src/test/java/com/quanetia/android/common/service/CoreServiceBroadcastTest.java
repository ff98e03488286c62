/*
 * Robolectric tests for the core service working against a shadowed access-control board, whose
 * static GPIO levels and sent frames the tests read back. Setup attaches a USB device with
 * mass-storage interface values, selects the board type and enables the relay in DeviceConfig,
 * then creates the service. It waits on the service's own handler thread, because the board is
 * opened there rather than on the main thread. Each test sends a core action broadcast, runs the
 * main looper so the receivers run, then checks a GPIO level or the frames the board recorded.
 * Teardown puts the shared singletons back so the next test starts from defaults.
 */
package com.quanetia.android.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.device.UsbTestDevices;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.device.peripheral.ShadowAccessControlBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The core service opens the access-control board and carries out the core actions the app
 * broadcasts (com.quanetia.android.core.action.*) on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccessControlBoard.class)
public class CoreServiceBroadcastTest {
    /**
     * Board type handed to DeviceConfig so the service works with the ID700 board.
     */
    private static final int PERIPHERAL_ID700 = 406;
    /**
     * GPIO numbers used as keys into the shadow board's recorded levels.
     */
    private static final int GPIO_LOCK1 = 9;
    private static final int GPIO_LED = 11;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CoreService> service;

    @Before
    public void startCoreService() throws Exception {
        // The shadow board keeps its state in static fields, so it is reset before every test to
        // keep levels and frames from the previous test out of the assertions.
        ShadowAccessControlBoard.reset();
        // the ID700 board: mass storage, SCSI transparent, bulk only
        UsbTestDevices.attach(app, 6997, 770, 0x08, 0x06, 0x50, true);
        DeviceConfig.getDefault().setDefaultPeripheralType(app, PERIPHERAL_ID700);
        // The relay starts enabled here; lockStaysShutWhenTheRelayIsDisabled turns it off again
        // after setup.
        DeviceConfig.getDefault().enableRelay(app, true);

        service = Robolectric.buildService(CoreService.class).create();
        // the service opens the board on its own device thread: wait until that thread has done
        // the work queued at creation
        Field field = CoreService.class.getDeclaredField("mAsyncHandler");
        field.setAccessible(true);
        final CountDownLatch queued = new CountDownLatch(1);
        ((Handler) field.get(service.get())).post(new Runnable() {
            @Override
            public void run() {
                queued.countDown();
            }
        });
        assertTrue(queued.await(20, TimeUnit.SECONDS));
        // Then the main looper is run so any main-thread work posted by the board opening
        // completes before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopCoreService() {
        // Door-sensor mode and the loader's access mode outlive the test in shared state, so they
        // are restored here whether or not the door-sensor test ran.
        DeviceConfig.getDefault().enableDoorSensor(app, false);
        BiometricDeviceLoader.getLoader().setAccessMode(SettingManager.DEFAULT_ACCESS_CONTROL_MODE);
        service.destroy();
        // The peripheral manager is a singleton; closing it lets the next test's service open the
        // board anew.
        PeripheralManager.getInstance().close();
    }

    /**
     * Returns null for a GPIO the board never set, so an assertion against Integer.valueOf then
     * fails with a message instead of a NullPointerException.
     */
    private static Integer level(int gpio) {
        return ShadowAccessControlBoard.gpio.get(gpio);
    }

    /**
     * Every action is prefixed with the core action namespace, and the main looper is run so the
     * service's receiver has handled it before the caller asserts.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent("com.quanetia.android.core.action." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockAndLightFollowTheCoreActions() {
        broadcast("OPEN_LOCK");
        // lock relay 1 released (output low)
        assertEquals(Integer.valueOf(0), level(GPIO_LOCK1));
        broadcast("CLOSE_LOCK");
        assertEquals(Integer.valueOf(1), level(GPIO_LOCK1));

        broadcast("LIGHT_ON");
        assertEquals(Integer.valueOf(1), level(GPIO_LED));
        // the light goes off after a short delay on the device clock
        broadcast("LIGHT_OFF");
        // Polls for up to 500 rounds, each moving the main looper clock on 100 ms and sleeping 10
        // ms of real time, so the delayed switch-off gets up to 50 s of looper time and about 5 s
        // of wall time; the loop stops at the first round where the LED reads 0.
        for (int i = 0; i < 500 && !Integer.valueOf(0).equals(level(GPIO_LED)); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
        assertEquals(Integer.valueOf(0), level(GPIO_LED));
    }

    @Test
    public void wiegandOutSendsTheCardInTheConfiguredFormat() {
        app.sendBroadcast(new Intent("com.quanetia.android.core.action.WIEGAND_OUT").putExtra("extra_key_card", "12345"));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one frame is expected for one WIEGAND_OUT broadcast.
        List<byte[]> sent = ShadowAccessControlBoard.framesOf(4, 0);
        assertEquals(1, sent.size());
        // Wiegand 26 (the default format): even parity, 24 bits of 12345, odd parity
        assertArrayEquals(new byte[]{0x00, 0x18, 0x1C, (byte) 0xC0}, Arrays.copyOfRange(sent.get(0), 2, 6));
    }

    @Test
    public void lockStaysShutWhenTheRelayIsDisabled() {
        // The relay is disabled after setup, so the lock line must still read high after
        // OPEN_LOCK.
        DeviceConfig.getDefault().enableRelay(app, false);
        broadcast("OPEN_LOCK");
        assertEquals(Integer.valueOf(1), level(GPIO_LOCK1));
    }

    @Test
    public void connectivityChangeIsPassedOnToTheAppAsACoreAction() {
        // Stands in for the app side: it collects what the service re-broadcasts under the core
        // CONNECTIVITY_CHANGE action.
        final List<Intent> forwarded = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forwarded.add(intent);
            }
        }, new IntentFilter("com.quanetia.android.core.action.CONNECTIVITY_CHANGE"));

        // The system connectivity broadcast carries no-connectivity true; the test expects one
        // forwarded intent that carries the same extra.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, forwarded.size());
        assertTrue(forwarded.get(0).getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    }

    @Test
    public void doorSensorActionsDriveTheLockInDoorSensorMode() {
        // access control by door sensor, as the device settings screen sets it
        DeviceConfig.getDefault().enableDoorSensor(app, true);
        // The access mode is set on the singleton loader and is put back to the default in
        // stopCoreService.
        BiometricDeviceLoader.getLoader().setAccessMode(SettingManager.ACCESS_CONTROL_MODE_DOOR_SENSOR);

        broadcast("OPEN_DOOR_SENSOR");
        // In door-sensor mode the open action releases the lock line (low) and the close action
        // sets it high again.
        assertEquals(Integer.valueOf(0), level(GPIO_LOCK1));
        broadcast("CLOSE_DOOR_SENSOR");
        assertEquals(Integer.valueOf(1), level(GPIO_LOCK1));
    }
}
