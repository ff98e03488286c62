/*
 * Drives an ID card reader on USB, chosen by vendor and product id. open requests USB permission,
 * rebuilds the reader through the factory and opens it on the inherited port; on success it
 * registers a USB monitor and publishes the SAM id as a system property. close undoes this, and
 * both take the shared semaphore so they cannot interleave. A later attach event from the monitor
 * calls reboot, which can re-register the monitor with the last seen ids when restarting fails.
 */
package com.quanetia.android.device.idreader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.idcard.IDCardReaderFactory;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.usb.UsbDeviceMonitor;
import com.quanetia.android.device.usb.UsbDevicePermission;
import com.quanetia.android.util.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UsbIdReader extends IdReaderDevice implements UsbDeviceMonitor.OnDeviceConnectListener {
    /**
     * Held weakly so the reader does not keep the context alive; each get() may return null once
     * the context is collected.
     */
    private final WeakReference<Context> mContextRef;

    private static final String TAG = UsbIdReader.class.getSimpleName();
    private static final int DEFAULT_USB_VID = 1024;
    private static final int DEFAULT_USB_PID = 50010;

    private UsbDeviceMonitor mUsbMonitor = null;
    /**
     * Ids read from the monitor before a reboot, used to rebuild the monitor if it is null
     * afterwards; zero means none were captured.
     */
    private int mLastVendorId;
    private int mLastProductId;
    private int vendorId;
    private int productId;

    /**
     * Applied to the reader only inside open, so enableLibUsb must be called before open to take
     * effect.
     */
    private boolean libUsbEnabled = false;

    public UsbIdReader(Context context) {
        mContextRef = new WeakReference<>(context);
        initParams(context, DEFAULT_USB_VID, DEFAULT_USB_PID);
    }

    public UsbIdReader(Context context, int usbVendorId, int usbProductId) {
        mContextRef = new WeakReference<>(context);
        initParams(context, usbVendorId, usbProductId);
        libUsbEnabled = false;
    }

    /**
     * Stores the ids that open uses both for the permission request and for the factory
     * parameters.
     */
    private void initParams(Context context, int usbVendorId, int usbProductId) {
        vendorId = usbVendorId;
        productId = usbProductId;
    }

    @Override
    public boolean open() throws DeviceException {
        boolean opened;
        // The flag lets finally release the semaphore only when acquire succeeded; an interrupted
        // acquire would otherwise release a permit never taken.
        boolean acquired = false;
        try {
            semaphore.acquire();
            acquired = true;
            UsbDevicePermission permission = new UsbDevicePermission(mContextRef.get(), TAG);
            permission.request(vendorId, productId);

            if (!isDebuggable()) {
                LogHelper.setLevel(10);
            } else {
                LogHelper.setLevel(Log.VERBOSE);
            }

            Map<String, Object> params = new HashMap<>();
            params.put("param.key.vid", vendorId);
            params.put("param.key.pid", productId);
            // A second open destroys the previous reader before creating its replacement instead
            // of keeping both.
            if (reader != null) {
                IDCardReaderFactory.destroy(reader);
            }
            reader = IDCardReaderFactory.createIDCardReader(mContextRef.get(), TransportType.USB, params);
            reader.setLibusbFlag(libUsbEnabled);

            opened = false;
            // A reader exception is swallowed here, so open reports failure by returning false
            // rather than throwing.
            try {
                reader.open(idPort);
                opened = true;
            } catch (IDCardReaderException e) {
            }
            Log.i(TAG, "Open id reader " + (opened ? "succeeded" : "failed"));

            if (opened) {
                // The monitor is registered only after a successful open, so attach events that
                // trigger reboot reach an opened reader.
                mUsbMonitor = new UsbDeviceMonitor(vendorId, productId, this);
                mUsbMonitor.register(mContextRef.get());

                // The SAM id is optional; any failure reading or formatting it is printed and does
                // not undo the open.
                try {
                    String samid = reader.getSAMID(idPort);
                    if (samid != null) {
                        samid = formatSamId(samid);
                    }

                    if (samid != null) {
                        System.setProperty("samid", samid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set last, so isActive turns true only after the monitor and SAM id steps have
                // run.
                mDeviceOpened.set(true);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
        return opened;
    }

    @Override
    public void close() {
        super.close();
        boolean acquired = false;
        try {
            semaphore.acquire();
            acquired = true;
            mDeviceOpened.set(false);

            // The monitor is unregistered and cleared before the reader closes, so the next open
            // registers a fresh one.
            if (mUsbMonitor != null) {
                mUsbMonitor.unregister(mContextRef.get());
                mUsbMonitor = null;
            }

            ThreadHelper.sleep(300);
            if (reader != null) {
                try {
                    reader.close(idPort);
                } catch (IDCardReaderException e) {
                    e.printStackTrace();
                }

                IDCardReaderFactory.destroy(reader);
                reader = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
    }

    @Override
    public boolean getDeviceStatus() {
        try {
            // The reader is null before open and after close; that state and any reader exception
            // both report false.
            if (reader == null) {
                return false;
            }
            return reader.getStatus(idPort);
        } catch (IDCardReaderException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void enableLibUsb() {
        libUsbEnabled = true;
    }

    @Override
    public boolean reboot() {
        // The ids are captured before super.reboot, while the monitor still exists.
        if (mUsbMonitor != null) {
            mLastVendorId = mUsbMonitor.getVendorId();
            mLastProductId = mUsbMonitor.getProductId();
        }

        boolean ok = false;
        try {
            ok = super.reboot();
        } catch (DeviceException e) {
            e.printStackTrace();
        }

        // Monitoring is restored only when the reboot failed, a reader still exists, no monitor is
        // registered and both saved ids are nonzero.
        if (!ok && reader != null) {
            if (mUsbMonitor == null && mLastVendorId != 0 && mLastProductId != 0) {
                mUsbMonitor = new UsbDeviceMonitor(mLastVendorId, mLastProductId, this);
                mUsbMonitor.register(mContextRef.get());
            }
        }
        return ok;
    }

    @Override
    public void onAttach(UsbDevice device) {
        // A reconnect of the matching device restarts the reader; detach events are ignored.
        reboot();
    }

    @Override
    public void onDetach(UsbDevice device) {
    }

    @Override
    public boolean isActive() {
        return mDeviceOpened.get();
    }

    @Override
    public int getType() {
        return IDREADER_DEVICE_TYPE_USB;
    }

    @Override
    public long getWaitInterval() {
        return 250;
    }
}
