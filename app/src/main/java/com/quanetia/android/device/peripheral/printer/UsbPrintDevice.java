/*
 * Drives a USB printer through a vendor driver: it finds an attached device whose vendor ID
 * matches and whose product ID is one of three, gets USB permission, opens it and registers a
 * monitor so that attach and detach callbacks reopen or drop the connection. Formatting and
 * printing methods each send command byte arrays built by PrintCmd or PrintUtils through the
 * driver, and most send nothing when no driver exists. open must succeed before print calls reach
 * the printer. submit polls the printer status, caches it for getStatus and getError, and passes
 * it to checkStatus. open and close each hold a one-permit semaphore so they cannot interleave,
 * while writes and status reads run without it.
 */
package com.quanetia.android.device.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.garnovex.cmd.PrintCmd;
import com.garnovex.usbsdk.UsbDriver;
import com.garnovex.utils.PrintUtils;
import com.quanetia.android.device.usb.UsbDeviceMonitor;
import com.quanetia.android.device.usb.UsbDevicePermission;
import com.quanetia.android.util.ThreadHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registered as its own monitor listener after a successful open, so onAttach and onDetach run
 * against the same driver, device and monitor fields as the caller's print methods.
 */
class UsbPrintDevice extends PrintDevice implements UsbDeviceMonitor.OnDeviceConnectListener {
    /**
     * Device matching in findPrinterUsbDevice needs this vendor ID together with any one of the
     * three product IDs below.
     */
    private static final int PRINTER_VID = 1305;
    private static final int PRINTER_PID1 = 8211;
    private static final int PRINTER_PID2 = 8213;
    private static final int PRINTER_PID3 = 8215;
    private static final String TAG = "UsbPrinter";
    private UsbDriver mUsbDriver = null;
    private UsbDevice mUsbDevice = null;
    private UsbDeviceMonitor mUsbMonitor = null;
    private WeakReference<Context> mContextRef;
    /**
     * Holds the status last stored by submit; it stays -1 until submit first runs, and getStatus
     * and getError only read it.
     */
    private AtomicInteger mStatus = new AtomicInteger(-1);
    /**
     * With a single permit, only one of openDeviceInternally and closeDeviceInternally can run at
     * a time, so a detach callback cannot close the driver halfway through an open.
     */
    private Semaphore mDeviceLock = new Semaphore(1);


    /**
     * Only a weak reference is kept, and every later system-service lookup and monitor
     * registration or unregistration goes through mContextRef.get().
     */
    public UsbPrintDevice(Context context) {
        this.mContextRef = new WeakReference<>(context);
    }

    private boolean upgradeDirPermission(String path) {
        boolean bRet = false;
        DataOutputStream dos = null;
        Process process = null;
        try {
            String command = "chmod -R 0777" + " " + path;
            process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes(command + "\n");
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
            bRet = true;
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {

            }
        }
        return bRet;
    }

    private boolean changePermission(String permission, String file) {
        DataOutputStream dos = null;
        Process process = null;
        try {
            String command = "chmod " + permission + " " + file;
            process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes(command + "\n");
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {

            }
        }
        return true;
    }

    /**
     * Sends the clean command when a driver exists; clean() delegates here.
     */
    private void setClean() {
        if (mUsbDriver != null) {
            mUsbDriver.write(PrintCmd.SetClean());
        }
    }

    /**
     * Sends three commands in order: a feed built from pos, a cut built from mode, then the clean
     * command. With no driver nothing is sent and nothing is thrown.
     */
    private void printFeedCutpaper(int pos, int mode) throws IOException {
        if (mUsbDriver != null) {
            mUsbDriver.write(PrintCmd.PrintFeedline(pos));
            mUsbDriver.write(PrintCmd.PrintCutpaper(mode));
            mUsbDriver.write(PrintCmd.SetClean());
        }
    }

    /**
     * Returns the first entry from getDeviceList that matches PRINTER_VID and any of the three
     * product IDs, or null when none matches. When several match, the map's iteration order
     * decides which one is used.
     */
    private UsbDevice findPrinterUsbDevice(UsbManager usbManager) {
        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (((device.getProductId() == PRINTER_PID1) && (device.getVendorId() == PRINTER_VID))
                    || ((device.getProductId() == PRINTER_PID2) && (device.getVendorId() == PRINTER_VID))
                    || ((device.getProductId() == PRINTER_PID3) && (device.getVendorId() == PRINTER_VID))) {
                return device;
            }
        }
        return null;
    }

    /**
     * While holding the semaphore, it returns true at once if the current driver is still
     * connected. Otherwise it closes that driver and builds a new one, then finds the device and
     * checks permission. It calls usbAttached and then openUsbDevice, and only when both succeed
     * does it store the device and register a monitor for that device's IDs. Any exception, or an
     * interrupt while waiting for the permit, gives false.
     */
    private boolean openDeviceInternally() {
        boolean bl = false;
        boolean acquired = false;
        try {
            mDeviceLock.acquire();
            // The flag records that the permit was really taken, so the finally block never
            // releases a permit it never got. Without it an interrupted acquire would raise the
            // semaphore to two permits.
            acquired = true;
            try {
                if (mUsbDriver != null) {
                    if (mUsbDriver.isConnected()) {
                        return true;
                    }
                    // The stale driver is closed before it is replaced. An exception here is only
                    // logged, so a new driver is still built.
                    mUsbDriver.closeUsbDevice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            UsbManager usbManager = (UsbManager) mContextRef.get().getSystemService(Context.USB_SERVICE);
            // A fresh driver is built on every open that gets this far; the previous instance is
            // no longer referenced.
            mUsbDriver = new UsbDriver(usbManager, mContextRef.get());
            try {
                if (mUsbDriver.isConnected()) {
                    return false;
                }
                UsbDevice usbDevice = findPrinterUsbDevice(usbManager);
                if (null == usbDevice) {
                    return false;
                }
                // Without permission, permission is requested. The check is then repeated, so a
                // request that is not granted at once leaves bl false and the open returns false.
                if (!usbManager.hasPermission(usbDevice)) {
                    new UsbDevicePermission(mContextRef.get(), TAG).request(usbDevice.getVendorId(),
                            usbDevice.getProductId());
                }
                if (usbManager.hasPermission(usbDevice)) {
                    bl = mUsbDriver.usbAttached(usbDevice);
                    if (bl) {
                        bl = mUsbDriver.openUsbDevice(usbDevice);
                        if (bl) {
                            mUsbDevice = usbDevice;
                            // The monitor is keyed to the opened device's own IDs and reports back
                            // to this object. close unregisters it.
                            mUsbMonitor = new UsbDeviceMonitor(usbDevice.getVendorId(), usbDevice.getProductId()
                                    , this);
                            mUsbMonitor.register(mContextRef.get());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (acquired) {
                mDeviceLock.release();
            }
        }
        return bl;
    }

    /**
     * Closes the driver under the semaphore. It returns false when there is no driver, when the
     * close throws or when the wait is interrupted. It leaves every field set; close and onDetach
     * clear them afterwards.
     */
    public boolean closeDeviceInternally() {
        boolean acquired = false;
        try {
            mDeviceLock.acquire();
            acquired = true;
            try {
                if (mUsbDriver == null) {
                    return false;
                }
                mUsbDriver.closeUsbDevice();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (acquired) {
                mDeviceLock.release();
            }
        }
        return true;
    }

    /**
     * Unlike the void formatting methods, this also checks the connection and returns the driver's
     * write result, or -1 when there is no driver or it is disconnected. The next two methods
     * follow the same pattern.
     */
    public int printFeedBack(int pos) {
        if (mUsbDriver != null) {
            if (!mUsbDriver.isConnected()) {
                return -1;
            }
            return mUsbDriver.write(PrintUtils.PrintFeedBack(pos));
        }
        return -1;
    }

    public int printFeedForward(int pos) {
        if (mUsbDriver != null) {
            if (!mUsbDriver.isConnected()) {
                return -1;
            }
            return mUsbDriver.write(PrintUtils.PrintFeedForward(pos));
        }
        return -1;
    }

    public int printMarkcutpaper() {
        if (mUsbDriver != null) {
            if (!mUsbDriver.isConnected()) {
                return -1;
            }
            return mUsbDriver.write(PrintUtils.PrintMarkcutpaper());
        }
        return -1;
    }

    /**
     * Reads up to four one-byte statuses in turn and returns the first nonzero result from
     * PrintCmd's matching check. A failed read (a result of 0 or less) leaves nStatus unchanged.
     * If the first read fails, -1 is returned at once. If the first yields 0 and the second read
     * fails, nStatus stays 0, so the third query still runs.
     */
    private int getPrinterStatus() {
        int nStatus = -1;
        if ((mUsbDriver == null) || (mUsbDevice == null)) {
            return -1;
        }
        byte[] btStatus1 = new byte[1];
        byte[] cmdStatus1 = PrintCmd.GetStatus1();
        if (mUsbDriver.read(btStatus1, cmdStatus1, mUsbDevice) > 0) {
            nStatus = PrintCmd.CheckStatus1(btStatus1[0]);
        }
        if (nStatus != 0) {
            return nStatus;
        }
        byte[] btStatus2 = new byte[1];
        byte[] cmdStatus2 = PrintCmd.GetStatus2();
        if (mUsbDriver.read(btStatus2, cmdStatus2, mUsbDevice) > 0) {
            nStatus = PrintCmd.CheckStatus2(btStatus2[0]);
        }
        if (nStatus != 0) {
            return nStatus;
        }
        byte[] btStatus3 = new byte[1];
        byte[] cmdStatus3 = PrintCmd.GetStatus3();
        if (mUsbDriver.read(btStatus3, cmdStatus3, mUsbDevice) > 0) {
            nStatus = PrintCmd.CheckStatus3(btStatus3[0]);
        }
        if (nStatus != 0) {
            return nStatus;
        }
        byte[] btStatus4 = new byte[1];
        byte[] cmdStatus4 = PrintCmd.GetStatus4();
        if (mUsbDriver.read(btStatus4, cmdStatus4, mUsbDevice) > 0) {
            nStatus = PrintCmd.CheckStatus4(btStatus4[0]);
        }
        return nStatus;
    }

    private int checkStatus_TS(byte[] bStatus) {
        int nStatus = 0;
        if ((bStatus[1] & 0x04) == 0x04) {
            nStatus = 103;
        } else if ((bStatus[3] & 0x60) == 0x60) {
            nStatus = 105;
        } else if ((bStatus[2] & 0x04) == 0x04) {
            nStatus = 107;
        } else if ((bStatus[2] & 0x08) == 0x08) {
            nStatus = 108;
        } else if ((bStatus[2] & 0x40) == 0x40) {
            nStatus = 109;
        } else if ((bStatus[3] & 0x01) == 0x01) {
            nStatus = 110;
        } else if ((bStatus[3] & 0x80) == 0x80) {
            nStatus = 112;
        } else if ((bStatus[3] & 0x0C) == 0x0C) {
            nStatus = 111;
        } else if ((bStatus[0] & 0x40) == 0x40) {
            nStatus = 102;
        }
        return nStatus;
    }

    private int getPrinterStatus_TS() {
        int nStatus = -1;
        if ((mUsbDriver == null) || (mUsbDevice == null)) {
            return -1;
        }
        byte[] bStatus = new byte[4];
        byte[] cmdStatus = PrintCmd.GetStatus();
        if (mUsbDriver.read(bStatus, cmdStatus, mUsbDevice) > 0) {
            nStatus = checkStatus_TS(bStatus);
        }
        return nStatus;
    }

    @Override
    public boolean open(Map<String, String> params) {
        // The params map is ignored; opening depends only on what is attached and on the
        // permission state.
        return openDeviceInternally();
    }

    @Override
    public boolean isOpened() {
        // mUsbDevice is set only after a fully successful open, so a driver that exists but was
        // never opened still reports false here.
        if (mUsbDriver == null || mUsbDevice == null) {
            return false;
        }
        return mUsbDriver.isConnected();
    }

    @Override
    public int getStatus() {
        return mStatus.get();
    }

    @Override
    public String getError() {
        // Maps only the cached value from the last submit and does not query the printer. Statuses
        // other than 0, 7, 8 and -1 all fall to the default text.
        int status = getStatus();
        String error;
        switch (status) {
            case 0: {
                error = "正常";
            }
            break;
            case 7: {
                error = "缺纸，请换纸";
            }
            break;
            case 8: {
                error = Constant.PaperWillExhausted_CN;
            }
            break;
            case -1: {
                error = "获取状态失败";
            }
            break;
            default: {
                error = "异常";
            }
            break;
        }
        return error;
    }

    @Override
    public boolean submit() {
        // Trace with no acceptable status: retryCount starts at 6, and each failed poll
        // pre-decrements it. Polls one to five sleep 500 ms because the count is still above zero,
        // and the sixth poll breaks when the count reaches 0. That makes at most six polls and
        // five sleeps, about 2.5 s.
        final int MAX_RETRY_STATUS = 6;
        int status;
        int retryCount = MAX_RETRY_STATUS;
        // Poll the status until it is normal or paper-related, at most MAX_RETRY_STATUS times
        do {
            status = getPrinterStatus();
            if (status == 0
                    || status == 7
                    || status == 8) {
                break;
            }
            if (--retryCount > 0) {
                ThreadHelper.sleep(500);
            } else {
                break;
            }
        } while (retryCount > 0);
        // The status is stored whether or not it passes, so getError can describe a failed submit.
        // A status of 7 ends polling early but still fails checkStatus, so submit returns false.
        mStatus.set(status);

        return checkStatus(status);
    }

    @Override
    public void clean() {
        setClean();
    }

    @Override
    public void setLineSpace(int linespace) {
        if (mUsbDriver != null) {
            mUsbDriver.write(PrintCmd.SetLinespace(linespace));
        }
    }

    @Override
    public void setLeftMargin(int leftmargin) {
        if (mUsbDriver != null) {
            mUsbDriver.write(PrintCmd.SetLeftmargin(leftmargin));
        }
    }

    @Override
    public void setRightMargin(int rightmargin) {
        if (mUsbDriver != null) {
            mUsbDriver.write(PrintCmd.SetRightmargin(rightmargin));
        }
    }

    @Override
    public void printTitle(String title) {
        if (mUsbDriver != null) {
            // Alignment 1 and size 1 apply only to the title. Afterwards both are set to 0, not
            // restored to whatever was in effect before.
            mUsbDriver.write(PrintCmd.SetAlignment(1));
            int size = 1;
            mUsbDriver.write(PrintCmd.SetSizetext(size, size));
            mUsbDriver.write(PrintCmd.PrintString(title, 0));
            mUsbDriver.write(PrintCmd.SetAlignment(0));
            mUsbDriver.write(PrintCmd.SetSizetext(0, 0));
        }
    }

    /**
     * Bold is switched on for the text when asked for, and off again after it.
     */
    @Override
    public void printString(String value, boolean bold) {
        if (mUsbDriver != null) {
            if (bold) {
                mUsbDriver.write(PrintCmd.SetBold(1));
            }
            mUsbDriver.write(PrintCmd.PrintString(value, 0));
            if (bold) {
                mUsbDriver.write(PrintCmd.SetBold(0));
            }
        }
    }

    @Override
    public void printString(String value, int size) {
        // A size of 0 or less sends no size command, so the current size applies and is not reset
        // afterwards.
        if (mUsbDriver != null) {
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(size, size));
            }
            mUsbDriver.write(PrintCmd.PrintString(value, 0));
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(0, 0));
            }
        }
    }

    @Override
    public void printStringNoWrap(String value, int size) {
        if (mUsbDriver != null) {
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(size, size));
            }
            // The only difference from printString(value, size) is that PrintString gets 1 instead
            // of 0 as its second argument.
            mUsbDriver.write(PrintCmd.PrintString(value, 1));
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(0, 0));
            }
        }
    }

    @Override
    public void printStringNoWrap(String value, int size, boolean bold) {
        if (mUsbDriver != null) {
            // Bold and size are switched on before the text and off after it, each only when
            // requested.
            if (bold) {
                mUsbDriver.write(PrintCmd.SetBold(1));
            }
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(size, size));
            }
            mUsbDriver.write(PrintCmd.PrintString(value, 1));
            if (bold) {
                mUsbDriver.write(PrintCmd.SetBold(0));
            }
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(0, 0));
            }
        }
    }

    @Override
    public void printString(String value, int size, int align) {
        if (mUsbDriver != null) {
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(size, size));
            }
            // Size and alignment are each set only when positive, and each is reset to 0 after the
            // text. An align of 0 or less leaves the current alignment in place.
            if (align > 0) {
                mUsbDriver.write(PrintCmd.SetAlignment(align));
            }
            mUsbDriver.write(PrintCmd.PrintString(value, 0));
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(0, 0));
            }
            if (align > 0) {
                mUsbDriver.write(PrintCmd.SetAlignment(0));
            }
        }
    }

    @Override
    public void printString(String value, int size, int align, boolean bold) {
        if (mUsbDriver != null) {
            // Combines bold, size and alignment. Each is sent only when requested and turned off
            // in the same order after the text.
            if (bold) {
                mUsbDriver.write(PrintCmd.SetBold(1));
            }
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(size, size));
            }
            if (align > 0) {
                mUsbDriver.write(PrintCmd.SetAlignment(align));
            }
            mUsbDriver.write(PrintCmd.PrintString(value, 0));
            if (bold) {
                mUsbDriver.write(PrintCmd.SetBold(0));
            }
            if (size > 0) {
                mUsbDriver.write(PrintCmd.SetSizetext(0, 0));
            }
            if (align > 0) {
                mUsbDriver.write(PrintCmd.SetAlignment(0));
            }
        }
    }

    @Override
    public void printString(String value) {
        if (mUsbDriver != null) {
            mUsbDriver.write(PrintCmd.PrintString(value, 0));
        }
    }

    @Override
    public void printQRCode(String value, int size) {
        if (mUsbDriver != null) {
            // The last two QRcode arguments are fixed at 7 and 1; the three-argument overload lets
            // the caller choose the third one.
            mUsbDriver.write(PrintCmd.PrintQrcode(value, size, 7, 1));
        }
    }

    @Override
    public void printQRCode(String value, int size, int coder) {
        if (mUsbDriver != null) {
            mUsbDriver.write(PrintCmd.PrintQrcode(value, size, coder, 1));
        }
    }

    @Override
    public void printQRCode(String value) {
        // With no size given, QR codes use size 14 and go through the two-argument overload.
        int qrSize = 14;
        printQRCode(value, qrSize);
    }

    @Override
    public void print1Dbar(String barcode) {
        // Height, width, text position, font and code type are all fixed here. Alignment is set to
        // 1 for the barcode and then set back to 0.
        if (mUsbDriver != null) {
            int align = 1;
            mUsbDriver.write(PrintCmd.SetAlignment(align));
            int height = 2;
            int width = 100;
            int textPos = 0;
            int font = 2;
            int codeType = 10;
            mUsbDriver.write(PrintCmd.Print1Dbar(height, width, textPos, font, codeType, barcode));
            mUsbDriver.write(PrintCmd.SetAlignment(0));
        }
    }

    @Override
    public void printImage(Bitmap bitmap) {
        if (mUsbDriver != null) {
            // All pixels are copied into one int array of width × height entries before the driver
            // encodes them. A 384 × 200 bitmap, for example, needs 76,800 ints.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            mUsbDriver.write(PrintCmd.PrintDiskImagefile(pixels, width, height));
        }
    }

    @Override
    public void printLine(int lines) {
        // Sends one single-line feed command per requested line, so lines of 0 or less sends
        // nothing. The driver check is repeated inside the loop.
        for (int i = 0; i < lines; ++i) {
            if (mUsbDriver != null) {
                int lineCount = 1;
                mUsbDriver.write(PrintCmd.PrintFeedline(lineCount));
            }
        }
    }

    @Override
    public void printSingleLine() {
        if (mUsbDriver != null) {
            int lineCount = 1;
            mUsbDriver.write(PrintCmd.PrintFeedline(lineCount));
        }
    }

    @Override
    public void cutpaper(int pos, int mode) {
        // An IOException from the feed-and-cut sequence is only logged, so callers get no failure
        // signal.
        try {
            printFeedCutpaper(pos, mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The monitor is unregistered and dropped first. The driver is then closed, and all
        // references are cleared even if that close failed, so isOpened reports false and the next
        // open rebuilds everything.
        if (null != mUsbMonitor) {
            mUsbMonitor.unregister(mContextRef.get());
            mUsbMonitor = null;
        }
        closeDeviceInternally();
        mUsbDriver = null;
        mUsbDevice = null;
        mUsbMonitor = null;
    }

    @Override
    public int getType() {
        return PrintManager.PRINTER_TYPE_USB;
    }

    @Override
    public void onAttach(UsbDevice usbDevice) {
        // A reattach runs a full close, which unregisters the monitor delivering this callback,
        // and then an open, which registers a fresh monitor if it succeeds. Exceptions are only
        // logged.
        try {
            close();
            open(getParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the driver is closed and its references dropped; the monitor stays registered so a
     * reattach reaches onAttach, whose close unregisters it. isOpened then reports false.
     */
    @Override
    public void onDetach(UsbDevice usbDevice) {
        closeDeviceInternally();
        mUsbDriver = null;
        mUsbDevice = null;
    }

    @Override
    public boolean checkStatus(int status) {
        // Only 0 and 8 pass. Statuses 7 and -1, and any other value, make submit return false.
        boolean r = true;
        switch (status) {
            case 8:
            case 0:
                break;
            default:
                r = false;
        }
        return r;
    }
}
