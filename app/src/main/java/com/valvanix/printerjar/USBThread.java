/*
 * Connects one USB device on its own thread for ThermalService's single-device path. It finds the
 * device in UsbManager's current list and, if permission is missing, requests it and stops;
 * CommandReceiver finishes setup when the grant broadcast arrives. Otherwise it takes interface 0,
 * picks its bulk OUT endpoint, opens the device and claims the interface forcibly. It then
 * publishes usbActiveConnection and a new usbExecutor. Results reach the handler as usb_Connected
 * or usb_ConnectError.
 */
package com.valvanix.printerjar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;

class USBThread extends Thread {
    int vendorId = 270;
    int productId = 5011;
    UsbDevice device = null;
    final ThermalService s;

    public USBThread(ThermalService S, UsbDevice dev) {
        super();
        s=S;
        // usbManager is looked up here on the caller's thread, and again in run if usbClose
        // cleared it in between.
        s.usbManager = (UsbManager) s.context.getSystemService(Context.USB_SERVICE);
        device = dev;
    }

    @Override
    public void run() {
        super.run();
        if (s.usbManager == null)
            s.usbManager = (UsbManager) s.context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = s.usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        StringBuilder builder = new StringBuilder();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();

            // Matching uses UsbDevice.equals against the device passed in. s.usbDevice is not
            // cleared before the search, so the null check below fails only when no device has
            // ever been matched.
            if(usbDevice!=null && usbDevice.equals(device)){
                s.usbDevice = usbDevice;
                break;
            }
        }

        if (s.usbDevice==null){
            s.handler.sendMessage(s.createMessage(CString.usb_ConnectError,"get null device"));
            return;
        }
        // Without permission the thread ends right after the request, and setup resumes in
        // CommandReceiver once the user answers.
        if (!s.usbManager.hasPermission(s.usbDevice)) {
            s.usbPermissionIntent = PendingIntent.getBroadcast(s.context, 0, new Intent(
                    "com.android.USB_PERMISSION"), 0);
            s.usbManager.requestPermission(s.usbDevice, s.usbPermissionIntent);
            return;
        }
        try {
            s.usbInterface = s.usbDevice.getInterface(0);

            if (s.usbInterface != null) {
                // When several bulk OUT endpoints exist, the last one in endpoint order is kept.
                for (int i = 0; i < s.usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint ue = s.usbInterface.getEndpoint(i);
                    if ((ue.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                            && (ue.getDirection() == UsbConstants.USB_DIR_OUT)) {
                        s.usbOutEndpoint = ue;
                    }
                }
            }
            if (s.usbInterface != null) {
                if (s.usbManager.hasPermission(s.usbDevice)) {
                    s.usbConnection = s.usbManager.openDevice(s.usbDevice);
                } else {
                    s.usbPermissionIntent = PendingIntent.getBroadcast(s.context, 0, new Intent(
                            "com.android.USB_PERMISSION"), 0);
                    s.usbManager.requestPermission(s.usbDevice, s.usbPermissionIntent);
                    // 再次判断是否有进行权限
                    if (s.usbManager.hasPermission(s.usbDevice))
                        s.usbConnection = s.usbManager.openDevice(s.usbDevice);
                }
                // A null connection returns without posting any message to the handler.
                if (s.usbConnection == null) {
                    System.out.println("不能连接到设备");
                    return;
                }

                if (s.usbManager.hasPermission(s.usbDevice)) {
                    // 申明 force ="true"
                    if (s.usbConnection.claimInterface(s.usbInterface, true)) {
                        s.usbActiveConnection = s.usbConnection;
                        if (s.usbActiveConnection != null) {
                            System.out.println("open设备成功！");
                        }
                        s.handler.sendEmptyMessage(CString.usb_Connected);
                        // The executor is created only after a successful claim, and usbSendData
                        // queues on it.
                        s.usbExecutor = Executors.newSingleThreadExecutor();
                    } else {
                        System.out.println("无法打开连接通道。");
                        s.handler.sendEmptyMessage(CString.usb_ConnectError);
                        s.usbConnection.close();
                    }
                }
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // failing.
            s.handler.sendMessage(s.createMessage(CString.usb_ConnectError, String.valueOf(e.getMessage())));
        }
    }

}
