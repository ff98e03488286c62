/*
 * Exercises the access-control board through the shared loader, with ShadowAccessControlBoard as
 * the USB connection. The loader's commands land in the shadow's static frame list and GPIO map,
 * which the tests read back. Tests also seed the shadow's clock and serial-port frames to feed
 * data the other way. Shadow state is static, so plugBoard resets it before attaching the
 * mass-storage device and opening the peripheral, and unplugBoard closes and releases the
 * singleton loader. The serial-port tests open a Device directly on the same shadow.
 */
package com.quanetia.android.device.peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.constant.SdkException;
import com.quanetia.android.device.Device;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.UsbTestDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ID700's access-control board opened and driven by the device loader: light, lock relay,
 * Wiegand out and the door sensor alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccessControlBoard.class)
public class PeripheralLoaderTest {
    /**
     * GPIO line numbers, used as keys of the shadow's map.
     */
    private static final int GPIO_ALARM = 1;
    private static final int GPIO_DOOR_SENSOR = 4;
    private static final int GPIO_LOCK1 = 9;
    private static final int GPIO_LED = 11;

    private final BiometricDeviceLoader loader = BiometricDeviceLoader.getLoader();

    @Before
    public void plugBoard() throws Exception {
        // Static state survives between tests, so it is cleared before the board is plugged in.
        ShadowAccessControlBoard.reset();
        // mass storage, SCSI transparent, bulk only
        UsbTestDevices.attach(RuntimeEnvironment.getApplication(), 6997, 770, 0x08, 0x06, 0x50, true);
        Context context = RuntimeEnvironment.getApplication();
        DeviceConfig.getDefault().setDefaultPeripheralType(context, BiometricDeviceType.PERIPHERAL_ID700.getId());
        loader.initialize();
        assertTrue(loader.openPeripheralDevice(context));
    }

    @After
    public void unplugBoard() {
        loader.closePeripheralDevice(RuntimeEnvironment.getApplication());
        loader.release();
    }

    private static Integer level(int gpio) {
        // Null means the loader never set that line, though the shadow answers a read of such a
        // line as high.
        return ShadowAccessControlBoard.gpio.get(gpio);
    }

    @Test
    public void lightAndLockRelaySwitchTheBoardOutputs() {
        loader.forceTurnOffLight();
        assertEquals(Integer.valueOf(0), level(GPIO_LED));
        // The level is checked right after the call, so the light has to be switched by the time
        // turnOnLight returns.
        loader.turnOnLight(100);
        assertEquals(Integer.valueOf(1), level(GPIO_LED));

        // access mode 0 drives lock 1: opening releases it (output low) until closed again
        loader.setAccessMode(0);
        assertTrue(loader.openLock(-1));
        assertEquals(Integer.valueOf(0), level(GPIO_LOCK1));
        assertTrue(loader.closeLock());
        assertEquals(Integer.valueOf(1), level(GPIO_LOCK1));
    }

    @Test
    public void wiegand26FrameReachesTheBoard() {
        // the loader set the format from the settings (Wiegand 26 by default) when it opened
        loader.wiegandOut("12345");

        // Frames are {cmd, sub, data...}, so copyOfRange(2, 6) takes the first four data bytes of
        // the command 4, sub 0 frame.
        List<byte[]> sent = ShadowAccessControlBoard.framesOf(4, 0);
        assertEquals(1, sent.size());
        // even parity 0, 24 data bits of 12345, odd parity 1, padded to whole bytes
        assertArrayEquals(new byte[]{0x00, 0x18, 0x1C, (byte) 0xC0}, Arrays.copyOfRange(sent.get(0), 2, 6));
    }

    @Test
    public void wiegandRejectsNumbersTheFormatCannotCarry() {
        // 16777216 is 2^24, one above the largest 24-bit number, and card is not a number, so
        // neither may send a frame.
        loader.wiegandOut("16777216");
        loader.wiegandOut("card");
        assertTrue(ShadowAccessControlBoard.framesOf(4, 0).isEmpty());
    }

    @Test
    public void boardClockReadsBackWithoutAReset() {
        // 2024-03-15 10:20:30
        ShadowAccessControlBoard.rtc = new byte[]{0x30, 0x20, 0x10, 5, 0x15, 0x03, 0x24};
        // BCD: 0x24 is year 24, so 2024, and 0x15 is day 15; the weekday byte does not appear in
        // the result.
        assertArrayEquals(new int[]{2024, 3, 15, 10, 20, 30}, PeripheralManager.getInstance().getRtc());
        // 2024-02-29 10:20:30, a leap day
        ShadowAccessControlBoard.rtc = new byte[]{0x30, 0x20, 0x10, 4, 0x29, 0x02, 0x24};
        assertArrayEquals(new int[]{2024, 2, 29, 10, 20, 30}, PeripheralManager.getInstance().getRtc());
        // No cmd 2, sub 0 frame reached the board, so the reads did not write the clock.
        assertTrue(ShadowAccessControlBoard.framesOf(2, 0).isEmpty());
    }

    @Test
    public void serialReadEndsWhenTheBoardDoesNotAnswer() throws Exception {
        final Device device = new Device(RuntimeEnvironment.getApplication());
        assertTrue(device.openDeviceEx());
        ShadowAccessControlBoard.uart1Fails = true;
        // Starts non-null, so a null afterwards shows the read returned null rather than never
        // finishing.
        final byte[][] read = {new byte[0]};
        Thread reader = new Thread(() -> {
            try {
                read[0] = device.readRS232OneData();
            } catch (SdkException e) {
                e.printStackTrace();
            }
        });
        reader.start();
        reader.join(3000);
        // Sampled before the flag is cleared, so it shows whether the read gave up while the board
        // still failed.
        boolean ended = !reader.isAlive();
        // lets a read still looping end, as the board answers again
        ShadowAccessControlBoard.uart1Fails = false;
        // Joins without a limit so the thread does not outlive the test.
        reader.join();
        assertTrue(ended);
        assertNull(read[0]);
    }

    @Test
    public void longSerialReadComesBackWhole() throws Exception {
        Device device = new Device(RuntimeEnvironment.getApplication());
        assertTrue(device.openDeviceEx());
        byte[] sent = new byte[4501];
        for (int i = 0; i < sent.length; i++) {
            // (byte) i repeats every 256 bytes, so frames joined out of order or cut short would
            // not match.
            sent[i] = (byte) i;
        }
        // the board hands the data on in frames of 500 bytes, the last one flagged -1
        for (int off = 0; off < sent.length; off += 500) {
            byte[] frame = new byte[1 + Math.min(500, sent.length - off)];
            // 4,501 bytes make ten frames: nine of 500 flagged 0 to 8, then one of 1 byte at
            // offset 4,500 flagged -1, since 4,500 + 500 is not below 4,501.
            frame[0] = off + 500 < sent.length ? (byte) (off / 500) : -1;
            System.arraycopy(sent, off, frame, 1, frame.length - 1);
            ShadowAccessControlBoard.uart1.add(frame);
        }
        assertArrayEquals(sent, device.readRS232OneData());
    }

    @Test
    public void doorLeftOpenRaisesTheAlarm() throws Exception {
        final CountDownLatch alarm = new CountDownLatch(1);
        // The latch opens on the first alarm broadcast.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alarm.countDown();
            }
        }, new IntentFilter("com.quanetia.android.core.action.ALARM"));
        // normally closed sensor that reads open
        ShadowAccessControlBoard.gpio.put(GPIO_DOOR_SENSOR, 0);
        // access mode 101 hands the lock to the door sensor
        loader.setAccessMode(101);
        loader.setDoorSensorMode(1);
        loader.setDoorSensorDelay(500);
        loader.setDoorSensorAlarmDelay(1000);

        assertTrue(loader.openDoorSensor());
        // Opening the door sensor released the lock at once.
        assertEquals(Integer.valueOf(0), level(GPIO_LOCK1));

        long end = System.currentTimeMillis() + 8000;
        // Up to 8 s of wall time. The delays set above only elapse as these 100 ms steps of the
        // device clock add up.
        while (alarm.getCount() > 0 && System.currentTimeMillis() < end) {
            // the lock's handler thread runs on the device clock
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            alarm.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, alarm.getCount());
        // the lock closed again after the delay, and the alarm output is on
        assertEquals(Integer.valueOf(1), level(GPIO_LOCK1));
        assertEquals(Integer.valueOf(1), level(GPIO_ALARM));
        // the alarm output stays on while the sensor still reads open
        end = System.currentTimeMillis() + 3000;
        // Runs 3 s more with the clock still advancing; any turn that reads 0 fails the test.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            assertEquals(Integer.valueOf(1), level(GPIO_ALARM));
        }
    }
}
