/*
 * Checks that opening the USB barcode scanner through the device loader delivers a scanned code to
 * the default EventBus. The shadow connection is loaded with two packets and a device is attached.
 * The test then subscribes, initializes the loader and opens the scanner. Each BarcodeEvent's text
 * goes into a queue that the test polls. The two payloads, of five and four characters, must
 * arrive as one nine-character code, so the code is built across packets.
 */
package com.quanetia.android.device.peripheral.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbConstants;

import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.device.UsbTestDevices;
import com.quanetia.android.device.metadata.BarcodeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The USB barcode scanner opened by the device loader; a scanned code reaches the event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScannerWithBarcode.class)
public class BarcodeScannerLoaderTest {
    /**
     * Filled by the subscriber and drained by the test; a blocking queue lets the test wait with a
     * timeout instead of sleeping.
     */
    private final LinkedBlockingQueue<String> codes = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // The default EventBus is process-wide, so the subscription has to be dropped here or it
        // would outlive this test instance.
        EventBus.getDefault().unregister(this);
        BiometricDeviceLoader.getLoader().closeBarcodeScanner(context);
        BiometricDeviceLoader.getLoader().release();
    }

    @Subscribe
    public void onBarcode(BarcodeEvent e) {
        codes.add(e.getBarcode());
    }

    @Test
    public void scannedCodeReachesTheEventBus() throws Exception {
        // the code arrives in two packets: STX, payload length, payload
        ShadowScannerWithBarcode.packets.add(new byte[]{0x02, 5, 'V', '2', '0', '2', '6'});
        ShadowScannerWithBarcode.packets.add(new byte[]{0x02, 4, '1', '2', '1', '7'});
        UsbTestDevices.attach(context, 7851, 4880, 3, 0, 0, UsbConstants.USB_ENDPOINT_XFER_INT, true);
        // Registering before the scanner opens means an event posted as soon as reading starts
        // still finds this subscriber.
        EventBus.getDefault().register(this);
        BiometricDeviceLoader.getLoader().initialize();
        assertTrue(BiometricDeviceLoader.getLoader().openBarcodeScanner(context));

        // poll returns null after 10 seconds without an event, so assertNotNull fails clearly
        // instead of hanging.
        String code = codes.poll(10, TimeUnit.SECONDS);
        assertNotNull(code);
        assertEquals("V20261217", code);
    }
}
