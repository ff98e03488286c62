/*
 * Tests the printer path: the device loader opens a printer on an attached USB device, and
 * PrintManager calls must produce the expected ESC/POS byte runs on that device's connection. The
 * connection is reached by reflection through private fields: mPrintDevice, then either mUsbDriver
 * and mConnection, or mThermalService and usbConnections. Renaming any of those fields breaks
 * these tests. waitFor polls the captured output until an expected run appears, so the assertions
 * do not depend on when the bytes are written. Chained indexOf calls then check the order of the
 * runs. Each test closes the printer afterwards.
 */
package com.quanetia.android.device.peripheral.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDeviceConnection;

import android.content.Context;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.UsbTestDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The receipt printer opened by the device loader; what PrintManager prints reaches the USB
 * printer.
 */
@RunWith(RobolectricTestRunner.class)

public class PrintManagerTest {
    /**
     * Expected Chinese text is encoded with GBK, the same charset the tests expect the print path
     * to send.
     */
    private static final Charset GBK = Charset.forName("GBK");

    @After
    public void closePrinter() {
        BiometricDeviceLoader.getLoader().closePrinter(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first start of part at or after from, or -1; when part is longer than what
     * remains the loop never runs. For data {1,2,3,2,3}, part {2,3} and from 2, the result is 3.
     */
    private static int indexOf(byte[] data, byte[] part, int from) {
        // The label lets a mismatch jump straight to the next start position.
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    @Test
    public void receiptBytesReachTheUsbPrinter() throws Exception {
        UsbTestDevices.attach(RuntimeEnvironment.getApplication(), 1305, 8211, 7, true);
        // the printer type setting defaults to the USB printer
        assertTrue(BiometricDeviceLoader.getLoader().openPrinter(RuntimeEnvironment.getApplication()));
        PrintManager printer = PrintManager.getInstance();
        assertTrue(printer.isOpened());
        Object device = ReflectionHelpers.getField(printer, "mPrintDevice");
        Object driver = ReflectionHelpers.getField(device, "mUsbDriver");
        UsbDeviceConnection connection = ReflectionHelpers.getField(driver, "mConnection");
        // Sink wraps the shadow connection's outgoing stream, which records what the printer
        // driver writes to it.
        UsbTestDevices.Sink sink = new UsbTestDevices.Sink(shadowOf(connection).getOutgoingDataStream());

        assertTrue(printer.submit());
        printer.clean();
        printer.printTitle("访客凭条");
        printer.printString("姓名：张三");
        printer.cutpaper(5, PrintManager.CUTPAGE_FULL);

        // ESC a 1 centers and GS ! 0x11 doubles width and height for the title line. ESC a 0 and
        // GS ! 0 then restore left alignment and normal size.
        byte[] title = concat(new byte[]{0x1B, 'a', 1, 0x1D, '!', 0x11}, "访客凭条\n".getBytes(GBK),
                new byte[]{0x1B, 'a', 0, 0x1D, '!', 0});
        // ESC d 5 feeds five lines, GS V 0 makes a full cut and ESC @ reinitializes; this is what
        // cutpaper(5, CUTPAGE_FULL) must send.
        byte[] cut = {0x1B, 'd', 5, 0x1D, 'V', 0, 0x1B, '@'};
        // The cut bytes are sent last, so once they arrive everything before them is in the sink
        // too.
        byte[] sent = waitFor(sink, cut);
        // Searching from 0 finds the earliest ESC @, the reset sent before the title, not the one
        // inside the cut run.
        int at = indexOf(sent, new byte[]{0x1B, '@'}, 0);
        assertTrue(at >= 0);
        // Each search starts at the previous match, so the title, the text line and the cut must
        // appear in that order.
        int titleAt = indexOf(sent, title, at);
        assertTrue(titleAt > at);
        int lineAt = indexOf(sent, "姓名：张三".getBytes(GBK), titleAt);
        assertTrue(lineAt > titleAt);
        assertTrue(indexOf(sent, cut, lineAt) > lineAt);
        assertEquals(0, printer.getStatus());
    }

    @Test
    public void thermalPrinterReceivesTheTitle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The printer type is set before opening so that the loader picks the thermal printer
        // rather than the default USB one.
        DeviceConfig.getDefault().setPrinterType(context, BiometricDeviceType.PRINTER_THERMAL.getId());
        UsbTestDevices.attach(context, 1155, 22304, 7, true);
        assertTrue(BiometricDeviceLoader.getLoader().openPrinter(context));
        PrintManager printer = PrintManager.getInstance();
        assertEquals(PrintManager.PRINTER_TYPE_THERMAL, printer.getType());
        Object service = ReflectionHelpers.getField(ReflectionHelpers.getField(printer, "mPrintDevice"), "mThermalService");
        UsbDeviceConnection[] connections = ReflectionHelpers.getField(service, "usbConnections");
        UsbTestDevices.Sink sink = new UsbTestDevices.Sink(shadowOf(connections[0]).getOutgoingDataStream());

        printer.printTitle("访客凭条");

        // Only the GBK title text is checked here, not the alignment or size commands around it.
        byte[] sent = waitFor(sink, "访客凭条".getBytes(GBK));
        assertTrue(indexOf(sent, "访客凭条".getBytes(GBK), 0) >= 0);
    }

    @Test
    public void thermalBoldTextIsEmphasised() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceConfig.getDefault().setPrinterType(context, BiometricDeviceType.PRINTER_THERMAL.getId());
        UsbTestDevices.attach(context, 1155, 22304, 7, true);
        assertTrue(BiometricDeviceLoader.getLoader().openPrinter(context));
        Object service = ReflectionHelpers.getField(ReflectionHelpers.getField(PrintManager.getInstance(), "mPrintDevice"), "mThermalService");
        UsbDeviceConnection[] connections = ReflectionHelpers.getField(service, "usbConnections");
        UsbTestDevices.Sink sink = new UsbTestDevices.Sink(shadowOf(connections[0]).getOutgoingDataStream());

        PrintManager.getInstance().printString("合计", true);

        // ESC E 1 before the text, ESC E 0 after it
        byte[] bold = concat(new byte[]{0x1B, 'E', 1}, "合计\r".getBytes(GBK), new byte[]{0x1B, 'E', 0});
        // printString with bold set ends the text with a carriage return inside the ESC E 1 / ESC
        // E 0 pair.
        assertTrue(indexOf(waitFor(sink, bold), bold, 0) >= 0);
    }

    @Test
    public void openFailsWithoutPrinter() {
        // No device is attached in this test, so opening must fail and leave PrintManager closed.
        assertFalse(BiometricDeviceLoader.getLoader().openPrinter(RuntimeEnvironment.getApplication()));
        assertFalse(PrintManager.getInstance().isOpened());
    }

    /**
     * Checks every 20 ms for up to 5 seconds, then returns whatever has arrived so the caller's
     * assertion reports a timeout.
     */
    private static byte[] waitFor(UsbTestDevices.Sink sink, byte[] tail) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        byte[] b = sink.bytes();
        while (indexOf(b, tail, 0) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            b = sink.bytes();
        }
        return b;
    }
}
