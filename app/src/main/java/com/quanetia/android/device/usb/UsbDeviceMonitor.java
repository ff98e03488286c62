/*
 * Listens for USB attach and detach broadcasts and passes on only those whose device has the
 * configured vendor and product IDs. `register` clears the destroyed flag and installs one shared
 * receiver for both actions. `unregister` sets the flag and removes that receiver. The receiver
 * drops every broadcast while the flag is set or when no listener was given. Listener calls happen
 * inside `onReceive`, on whatever thread the system delivers the broadcast.
 */
package com.quanetia.android.device.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB插拔监控
 * 接收USB_DEVICE_ATTACHED USB设备插入, 和USB_DEVICE_DETACHED USB设备拔出的广播消息
 * 只对指定设备作出响应
 */
public final class UsbDeviceMonitor {

    /**
     * 实现此接口的类可以接收到USB插入, 拔出的回调
     * 构造 UsbDeviceMonitor 时作为参数之一传入
     */
    public static interface OnDeviceConnectListener {
        /**
         * 设备插入回调
         * @param device UsbDevice 代表了插入的USB设备对象
         */
        public void onAttach(UsbDevice device);

        /**
         * 设备拔出回调
         * @param device UsbDevice 代表了拔出的USB设备对象
         */
        public void onDetach(UsbDevice device);
    }

    /**
     * `onReceive` reads this flag without taking the monitor lock, so `volatile` makes the writes
     * from `register` and `unregister` visible to it.
     */
    private volatile boolean mDestroyed;

    private final int mVendorId;

    private final int mProductId;

    /**
     * This may be null, and then every broadcast is ignored.
     */
    private final OnDeviceConnectListener mOnDeviceConnectListener;

    /*
     * VID, PID  as vendor and producer id of your source.
     * It can be found in dumpsys usb or lsusb command.
     */
    public UsbDeviceMonitor(int vendorId, int productId, OnDeviceConnectListener listener) {
        mVendorId = vendorId;
        mProductId = productId;
        mOnDeviceConnectListener = listener;
    }

    /**
     * 注册USB插拔广播接收器, 注册失败时仅打印异常
     */
    public synchronized void register(final Context context) {
        // Resetting the flag lets a monitor that was unregistered earlier deliver events again
        // after it is registered again.
        mDestroyed = false;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // A registration failure is only printed, so the caller cannot tell that no events will
        // arrive.
        try {
            context.registerReceiver(mUsbReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void unregister(final Context context) {
        // The flag is set before removal, so any `onReceive` call that runs after this line
        // returns early even if `unregisterReceiver` throws.
        mDestroyed = true;
        try {
            // Unregistering a receiver that is not registered throws `IllegalArgumentException` in
            // Android. Here it is caught and printed.
            context.unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVendorId() {
        return mVendorId;
    }

    public int getProductId() {
        return mProductId;
    }
    
    /**
     * The receiver is created once per monitor, and `unregisterReceiver` needs that same instance
     * that `register` passed in.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDestroyed || mOnDeviceConnectListener == null) {
                return;
            }

            final String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Both IDs must be equal. For example, a monitor set for 0x1234/0x5678 ignores a
                // device with vendor 0x1234 and product 0x5679.
                if ((device != null) && (device.getVendorId() == mVendorId) && (device.getProductId() == mProductId)) {
                    mOnDeviceConnectListener.onAttach(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Detach uses the same ID check, so only the configured device triggers
                // `onDetach`.
                if ((device != null) && (device.getVendorId() == mVendorId) && (device.getProductId() == mProductId)) {
                    mOnDeviceConnectListener.onDetach(device);
                }
            }
        }
    };
}
