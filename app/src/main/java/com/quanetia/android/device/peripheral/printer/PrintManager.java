/*
 * Keeps one process-wide printer connection and routes every printing call to whichever back end
 * was chosen last. The manager comes from getInstance. A call to open(Map) or open(int) closes any
 * earlier device, builds a new one through getPrintDevice, and keeps it only if that device's own
 * open succeeds. Printing, layout, submit, clean and close calls share the single mLock permit.
 * getStatus, checkStatus, getError and getType read mPrintDevice without it. Callers therefore
 * open first, then issue layout and print calls, then submit.
 */
package com.quanetia.android.device.peripheral.printer;

import android.graphics.Bitmap;

import com.quanetia.android.device.peripheral.SerialPortManager;
import com.quanetia.android.util.AppUtils;

import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Single entry point for printing. Every PrintInterface call is forwarded to the device picked by
 * open. Most calls hold a one-permit semaphore, so only one thread talks to the device at a time.
 * Before a successful open, calls do nothing and return false, -1, "" or 0.
 */
public class PrintManager implements PrintInterface{

    /**
     * Type codes that getPrintDevice checks. open(Map) receives them as decimal text under
     * KEY_PRINTER_TYPE, and open(int) receives the int itself. Any other int also selects the USB
     * device.
     */
    public static final int PRINTER_TYPE_USB = 0;
    public static final int PRINTER_TYPE_SERIAL = 1;
    public static final int PRINTER_TYPE_THERMAL = 2;

    public static final int CUTPAGE_FULL = 0;
    public static final int CUTPAGE_HALF = 1;

    /**
     * Key that open(Map) reads the printer type from. Its value must parse as a decimal int, for
     * example "1" for PRINTER_TYPE_SERIAL.
     */
    public static final String KEY_PRINTER_TYPE = "key_printType";

    public static final String SPACER = "\n";
    public static final String SPACER2 = "\n\n";

    /**
     * volatile so that a thread passing the unsynchronized first check in getInstance sees a fully
     * built instance.
     */
    private static volatile PrintManager sInstance = null;

    /**
     * A single permit makes this a mutex. Each guarded method releases it in finally, so an
     * exception from the device does not leave it held.
     */
    private Semaphore mLock = new Semaphore(1);

    /**
     * Lazy singleton with double-checked locking. The inner null check stops two threads that both
     * saw null from building two managers.
     */
    public static PrintManager getInstance()
    {
        // The first check takes no lock, so once the instance exists later calls never enter the
        // synchronized block.
        if (sInstance == null) {
            synchronized (SerialPortManager.class) {
                if (sInstance == null) {
                    sInstance = new PrintManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The device that all calls forward to. It is null until an open succeeds and again after a
     * failed open. Only open(Map) and open(int) assign it, and both do so while holding mLock.
     */
    private PrintInterface mPrintDevice;

    /**
     * Private, so getInstance is the only way to get a manager. Nothing touches hardware until
     * open is called.
     */
    private PrintManager()
    {

    }

    /**
     * Any type other than SERIAL or THERMAL, including PRINTER_TYPE_USB, yields a USB device. A
     * new device object is built on every call.
     */
    private PrintDevice getPrintDevice(int printType)
    {
        // For example, 1 selects SerialPrintDevice, 2 selects ThermalPrintDevice, and 0 or 7 both
        // fall through to UsbPrintDevice.
        if (printType == PRINTER_TYPE_SERIAL) {
            return new SerialPrintDevice();
        }

        if (printType == PRINTER_TYPE_THERMAL) {
            return new ThermalPrintDevice(AppUtils.getApplicationContext());
        }

        // The USB and thermal devices take the application context from AppUtils, while the serial
        // device is built with no arguments.
        return new UsbPrintDevice(AppUtils.getApplicationContext());
    }

    /**
     * params must contain KEY_PRINTER_TYPE. A missing or non-numeric value makes parseInt throw
     * NumberFormatException, which is not caught here.
     */
    @Override
    public boolean open(Map<String , String> params)
    {
        // result stays false on every path that does not reach the device's open, including an
        // interrupted wait.
        boolean result = false;
        boolean acquired = false;
        try {
            mLock.acquire();
            // acquired is set only after acquire returns. The finally block therefore releases
            // only a permit this call actually holds.
            acquired = true;

            if (mPrintDevice != null) {
                // The old device is closed before its reference is overwritten. Without this step
                // it could no longer be reached to close, and it would stay open beside the new
                // one.
                mPrintDevice.close();
            }
            // Trace: a map holding "2" under KEY_PRINTER_TYPE parses to 2, which builds a
            // ThermalPrintDevice and passes it the same map.
            mPrintDevice = getPrintDevice(Integer.parseInt(params.get(KEY_PRINTER_TYPE)));
            if (mPrintDevice == null) {
                result = false;
            }else{
                // A failed open closes and drops the device, so later calls become no-ops instead
                // of reaching a half-open printer.
                result = mPrintDevice.open(params);
                if (!result) {
                    mPrintDevice.close();
                    mPrintDevice = null;
                }
            }
        } catch (InterruptedException e) {
            // If the thread is interrupted while waiting, acquired stays false and result stays
            // false, so the caller just sees a failed open.
            e.printStackTrace();
        } finally {
            if (acquired) {
                // This runs on success, on a false return and on an unchecked exception such as
                // NumberFormatException, so the permit is never lost.
                mLock.release();
            }
        }
        return result;
    }

    /**
     * Same as open(Map), but the device's open receives null, so the chosen device gets no
     * settings.
     */
    public boolean open(int type)
    {
        boolean result = false;
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;

            // A device from an earlier open(Map) is closed here too, so mixing the two open
            // methods still leaves only one live device.
            if (mPrintDevice != null) {
                mPrintDevice.close();
            }
            // type goes straight to getPrintDevice with no parsing, so this overload cannot throw
            // NumberFormatException. For example, open(PRINTER_TYPE_SERIAL) builds a
            // SerialPrintDevice.
            mPrintDevice = getPrintDevice(type);
            if (mPrintDevice == null) {
                result = false;
            }else{
                // null stands in for the params map.
                result = mPrintDevice.open(null);
                // A device that refuses to open is dropped as in open(Map), which leaves
                // mPrintDevice null for later calls.
                if (!result) {
                    mPrintDevice.close();
                    mPrintDevice = null;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
        return result;
    }

    /**
     * Returns false both when no device is selected and when the wait for the lock is interrupted.
     */
    @Override
    public boolean isOpened()
    {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice == null) {
                // Returning from inside try still runs finally, so the permit is released on this
                // path as well.
                return false;
            }
            // The answer comes from the device itself. After close() this still asks the closed
            // device rather than returning false.
            return mPrintDevice.isOpened();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
        return false;
    }

    /**
     * -1 means no device has been selected.
     */
    @Override
    public int getStatus() {
        // This does not acquire mLock, so it returns at once even while another thread holds the
        // lock for a print.
        if (mPrintDevice != null) {
            return mPrintDevice.getStatus();
        }
        return -1;
    }

    @Override
    public boolean checkStatus(int status) {
        // The caller's status code goes to the device unchanged. Like getStatus, this call skips
        // mLock.
        if(mPrintDevice != null){
            return mPrintDevice.checkStatus(status);
        }
        return false;
    }

    /**
     * Empty string means no device has been selected.
     */
    @Override
    public String getError() {
        // Also lock-free, so it can be called while a guarded print on another thread is still
        // running.
        if (mPrintDevice != null) {
            return mPrintDevice.getError();
        }
        return "";
    }

    /**
     * false when no device is selected or the wait for the lock is interrupted.
     */
    @Override
    public boolean submit() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice == null) {
                return false;
            }
            // What submit sends is up to the device. Here it is only serialized with the other
            // guarded calls, so it never runs in the middle of another thread's print or layout
            // call.
            return mPrintDevice.submit();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
        return false;
    }

    @Override
    public void clean() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            // With no device selected this does nothing, and the caller gets no signal either way.
            if (mPrintDevice != null) {
                mPrintDevice.clean();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void setLineSpace(int value) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            // Settings go only to the current device object. Each open builds a new device, so
            // values set before an open do not carry over to it.
            if (mPrintDevice != null) {
                mPrintDevice.setLineSpace(value);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void setLeftMargin(int left) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            // The margin is forwarded without any range check here.
            if (mPrintDevice != null) {
                mPrintDevice.setLeftMargin(left);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void setRightMargin(int right) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            // Same pattern as setLeftMargin, with the value handed to the device unchanged.
            if (mPrintDevice != null) {
                mPrintDevice.setRightMargin(right);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printTitle(String text) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // The device alone decides how a title is laid out. This method only adds locking
                // and the null guard.
                mPrintDevice.printTitle(text);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printString(String text, boolean bold) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // Every printString overload passes its arguments on unchanged. size, align and
                // bold mean whatever the selected device makes of them.
                mPrintDevice.printString(text, bold);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printString(String text, int size) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                mPrintDevice.printString(text, size);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printStringNoWrap(String text, int size) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // The no-wrap variants also forward unchanged, so any wrapping or truncation is
                // the device's choice.
                mPrintDevice.printStringNoWrap(text, size);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printStringNoWrap(String text, int size, boolean bold) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                mPrintDevice.printStringNoWrap(text, size, bold);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printString(String text, int size, int align) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                mPrintDevice.printString(text, size, align);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printString(String text, int size, int align, boolean bold) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                mPrintDevice.printString(text, size, align, bold);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printString(String text) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                mPrintDevice.printString(text);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printQRCode(String strCode, int nWidthJusity) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // nWidthJusity is forwarded as is, with no range check in this class.
                mPrintDevice.printQRCode(strCode, nWidthJusity);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printQRCode(String strCode, int nWidthJusity, int level) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // level reaches the device unchanged, and this class sets no default for it.
                mPrintDevice.printQRCode(strCode, nWidthJusity, level);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printQRCode(String strCode)
    {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // The one-argument form leaves all QR sizing to the device.
                mPrintDevice.printQRCode(strCode);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void print1Dbar(String strCode) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // strCode goes to the device unchanged, and the barcode format is chosen there.
                mPrintDevice.print1Dbar(strCode);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printImage(Bitmap bitmap) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // This class neither checks bitmap for null nor copies it before handing it over.
                mPrintDevice.printImage(bitmap);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printLine(int length) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // length is forwarded without any bounds check here.
                mPrintDevice.printLine(length);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void printSingleLine() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // Draws whatever separator the device defines, with no arguments passed from here.
                mPrintDevice.printSingleLine();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public void cutpaper(int mode, int pitch) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // mode is not checked against CUTPAGE_FULL or CUTPAGE_HALF. Any int the caller
                // passes, along with pitch, reaches the device.
                mPrintDevice.cutpaper(mode, pitch);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * The device reference is kept after closing, so isOpened and getStatus still ask the closed
     * device.
     */
    @Override
    public void close() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            if (mPrintDevice != null) {
                // mPrintDevice is not cleared, so print calls made after close still reach the
                // closed device. A later open also calls close on it again before replacing it.
                mPrintDevice.close();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * 0 when no device is selected. That equals PRINTER_TYPE_USB, so this value alone cannot tell
     * "none" from USB.
     */
    @Override
    public int getType() {
        // Reads without mLock, like getStatus, and returns the type the device reports about
        // itself.
        if(mPrintDevice != null){
            return mPrintDevice.getType();
        }
        return 0;
    }
}
