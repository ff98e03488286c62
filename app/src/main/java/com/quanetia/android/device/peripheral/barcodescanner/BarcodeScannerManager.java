/*
 * Keeps one process-wide BarcodeScanner behind a lazy singleton. open creates the scanner if
 * needed, runs init and open, and starts reading on success, or closes, frees and drops it on
 * failure. close stops, closes, frees and drops the scanner. The remaining calls forward only
 * while a scanner exists and silently do nothing otherwise, so listeners must be added after a
 * successful open.
 */
package com.quanetia.android.device.peripheral.barcodescanner;

import android.content.Context;

import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.peripheral.R;
import com.quanetia.android.device.usb.UsbDeviceFilter;
import com.quanetia.android.device.usb.UsbDeviceManager;
import com.quanetia.android.util.ListUtils;

import java.util.List;

/**
 * 条码扫描器设备管理
 */
public final class BarcodeScannerManager {
    private static volatile BarcodeScannerManager sInstance;
    private BarcodeScanner mDevice;
    private static final int DEFAULT_USB_VID = 7851;
    private static final int DEFAULT_USB_PID = 4880;

    private BarcodeScannerManager() {

    }

    /**
     * Double-checked locking; sInstance being volatile makes the constructed instance visible to
     * other threads.
     */
    public static BarcodeScannerManager getInstance() {
        if (sInstance == null) {
            synchronized (BarcodeScannerManager.class) {
                if (sInstance == null) {
                    sInstance = new BarcodeScannerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 查看当前设备是否支持条码扫描；根据vid、pid查找当前连接的usb设备中有没有用户设置好的vid、pid
     */
    public boolean isFeatureSupported(Context context) {
        // A non-empty filter list decides alone; the default IDs are checked only when the
        // resource yields no filters.
        List<UsbDeviceFilter> filters = UsbDeviceFilter.getDeviceFilters(context, R.xml.barcode_scanner_device_filter, -1);
        if (!ListUtils.isEmpty(filters))
            return UsbDeviceManager.findUsbDevice(context, filters) != null;
        return UsbDeviceManager.findUsbDevice(context, DEFAULT_USB_VID, DEFAULT_USB_PID) != null;
    }

    /**
     * 初始化条码扫描device,并启动，进行扫描操作
     */
    public boolean open(Context context) {
        // The Context is captured only when the scanner is first created; later calls reuse it and
        // run init again.
        if (mDevice == null)
            mDevice = new BarcodeScanner(context);
        try {
            //先初始化
            mDevice.init(0, null);
            /*后打开*/
            boolean result = mDevice.open();
            //前一步打开success后，再起线程进行读操作,否则close设备，并释放线程資源
            if (result){
                // The read thread starts only after open succeeds, so doRun never sees an unopened
                // device from this path.
                mDevice.start();
            }else {
                mDevice.close();
                mDevice.free();
                mDevice = null;
            }
            return result;
        } catch (DeviceException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置启用或者禁用节能机制,节电状态下，不进行USB读取操作
     *
     * @param enable true：节电 false：退出节电状态
     */
    public void enablePowerSaving(boolean enable) {
        if (mDevice != null)
            mDevice.enablePowerSaving(enable);
    }

    public void addEventListener(DeviceEventListener listener) {
        if (mDevice != null)
            mDevice.addEventListener(listener);
    }

    public void removeEventListener(DeviceEventListener listener) {
        if (mDevice != null)
            mDevice.removeEventListener(listener);
    }

    public void close() {
        if (mDevice != null) {
            // Stopping first ends the read loop before close waits on the scanner's lock and tears
            // down the connection.
            mDevice.stop();
            mDevice.close();
            mDevice.free();
            mDevice = null;
        }
    }

    /*
     * 表示此设备当前在系统中是激活的，也就是 open 成功还没 close。
     * 此时不代表真的接上了外设，如果此时拔掉 USB 线，读取设备就会失败；
     */
    public boolean isActive() {
        return mDevice != null && mDevice.isActive();
    }
}
