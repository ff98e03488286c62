/*
 * Connects the USB device for one slot of ThermalService's five-slot arrays. usbConns runs it as a
 * task on the shared five-thread pool instead of starting it as a thread. It fills usbDevices,
 * usbInterfaces, usbEndpoints, usbConnections and usbOpenConnections at its index, and creates the
 * slot's send executor once the interface is claimed. When permission is missing it requests it
 * and returns, and CommandReceiver completes setup for the slot held in usbIndex. Outcomes reach
 * the handler as usb_Connected or usb_ConnectError.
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

class USBThreads extends Thread {
    UsbDevice device = null;
    /**
     * Slot number, kept at 4 or below by usbConns.
     */
    int index = 0;
    final ThermalService s;

    public USBThreads(ThermalService S, UsbDevice dev,int index) {
        super();
        s=S;
        // usbManager is shared with every slot and the single-device path, so this lookup also
        // restores it after a close cleared it.
        s.usbManager = (UsbManager) s.context.getSystemService(Context.USB_SERVICE);
        device = dev;
        this.index = index;
    }

    @Override
    public void run() {
        super.run();
        if (s.usbManager == null)
            s.usbManager = (UsbManager) s.context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = s.usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            // A device already stored in the slot is kept if no match is found, so the null check
            // below fails only for a slot that was never filled.
            if(usbDevice!=null && usbDevice.equals(device)){
                s.usbDevices[index] = usbDevice;
                break;
            }
        }
        if (s.usbDevices[index]==null){
            s.handler.sendMessage(s.createMessage(CString.usb_ConnectError,"get null device"));
            return;
        }
        // Without permission the task ends after the request; CommandReceiver picks up the grant
        // for the slot in usbIndex.
        if (!s.usbManager.hasPermission(s.usbDevices[index])) {
            s.usbPermissionIntent = PendingIntent.getBroadcast(s.context, 0, new Intent(
                    "com.android.USB_PERMISSION"), 0);
            s.usbManager.requestPermission(s.usbDevices[index], s.usbPermissionIntent);
            return;
        }
        try {
            s.usbInterfaces[index] = s.usbDevices[index].getInterface(0);

            if (s.usbInterfaces[index] != null) {
                // When several bulk OUT endpoints exist, the last one in endpoint order is kept.
                for (int i = 0; i < s.usbInterfaces[index].getEndpointCount(); i++) {
                    UsbEndpoint ue = s.usbInterfaces[index].getEndpoint(i);
                    if ((ue.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                            && (ue.getDirection() == UsbConstants.USB_DIR_OUT)) {
                        s.usbEndpoints[index] = ue;
                    }
                }
            }
            if (s.usbInterfaces[index] != null) {
                if (s.usbManager.hasPermission(s.usbDevices[index])) {
                    s.usbConnections[index] = s.usbManager.openDevice(s.usbDevices[index]);
                } else {
                    s.usbPermissionIntent = PendingIntent.getBroadcast(s.context, 0, new Intent(
                            "com.android.USB_PERMISSION"), 0);
                    s.usbManager.requestPermission(s.usbDevices[index], s.usbPermissionIntent);
                    // 再次判断是否有进行权限
                    if (s.usbManager.hasPermission(s.usbDevices[index]))
                        s.usbConnections[index] = s.usbManager.openDevice(s.usbDevices[index]);
                }
                // A null connection returns without posting any message to the handler.
                if (s.usbConnections[index] == null) {
                    System.out.println("不能连接到设备");
                    return;
                }

                if (s.usbManager.hasPermission(s.usbDevices[index])) {
                    // 申明 force ="true"
                    if (s.usbConnections[index].claimInterface(s.usbInterfaces[index], true)) {
                        s.usbOpenConnections[index] = s.usbConnections[index];
                        if (s.usbOpenConnections[index] != null) {
                            System.out.println("open设备成功！");
                        }
                        // An executor already present for the slot is reused; usbCloses sets it to
                        // null, so a reconnect after closing makes a new one.
                        if(s.usbSendExecutors[index]==null){
                            s.usbSendExecutors[index] = Executors.newSingleThreadExecutor();
                        }
                        s.handler.sendEmptyMessage(CString.usb_Connected);
                    } else {
                        System.out.println("无法打开连接通道。");
                        s.handler.sendEmptyMessage(CString.usb_ConnectError);
                        s.usbConnections[index].close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // e.toString includes the exception class name, while USBThread sends only the message
            // text.
            s.handler.sendMessage(s.createMessage(CString.usb_ConnectError, e.toString()));
        }
    }

}
