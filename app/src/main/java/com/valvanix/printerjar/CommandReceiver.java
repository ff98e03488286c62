/*
 * Handles the USB permission-result broadcast and the device attach and detach broadcasts for
 * ThermalService, which registers it in its constructor. When permission is granted it repeats the
 * setup that USBThread or USBThreads performs: take interface 0, pick its bulk OUT endpoint, open
 * the device, claim the interface forcibly, create a send executor, then post usb_Connected or
 * usb_ConnectError. The single-device fields are used when usbDevice is set; otherwise the slot at
 * usbIndex in the per-index arrays is filled. Attach only records the latest device, and detach
 * closes that device's slot if it has a connection.
 */
package com.valvanix.printerjar;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import java.util.concurrent.Executors;

class CommandReceiver extends BroadcastReceiver {
    final ThermalService s;

    CommandReceiver(ThermalService S) {
        s=S;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This action string must match the one in the PendingIntent built by USBThread and
            // USBThreads and in ThermalService's intent filter.
            if (action.equals("com.android.USB_PERMISSION")) {//USB设备授权广播
                // A grant result without the extra counts as denied.
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    // 如果是单个usb 限定
                    if (s.usbDevice != null) {//存在则进行USB设备读写操作
                        // Single-device mode is chosen whenever usbConn has set usbDevice.
                        // usbClose does not clear that field, so once it is set, later grants also
                        // take this branch.
                        try {
                            s.usbInterface = s.usbDevice.getInterface(0);
                            if (s.usbInterface != null) {
                                for (int i = 0; i < s.usbInterface.getEndpointCount(); i++) {
                                    UsbEndpoint ue = s.usbInterface.getEndpoint(i);
                                    // When several bulk OUT endpoints exist, the last one in
                                    // endpoint order is kept.
                                    if ((ue.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                                            && (ue.getDirection() == UsbConstants.USB_DIR_OUT)) {
                                        s.usbOutEndpoint = ue;
                                    }
                                }
                            }
                            if (s.usbInterface != null) {
                                // requestPermission is asynchronous, so in the else branch the
                                // immediate hasPermission recheck reflects only a grant that
                                // already existed.
                                if (s.usbManager.hasPermission(s.usbDevice)) {
                                    s.usbConnection = s.usbManager.openDevice(s.usbDevice);
                                } else {
                                    s.usbPermissionIntent = PendingIntent.getBroadcast(s.context, 0, new Intent(
                                            "com.android.USB_PERMISSION"), 0);
                                    s.usbManager.requestPermission(s.usbDevice, s.usbPermissionIntent);
                                    if (s.usbManager.hasPermission(s.usbDevice))
                                        s.usbConnection = s.usbManager.openDevice(s.usbDevice);
                                }
                                // A null connection ends handling without posting any message to
                                // the handler.
                                if (s.usbConnection == null) {
                                    System.out.println("不能连接到设备");
                                    return;
                                }

                                // Passing true to claimInterface lets the platform detach a kernel
                                // driver bound to the interface before claiming it.
                                if (s.usbManager.hasPermission(s.usbDevice)) {
                                    // 申明 force ="true"
                                    if (s.usbConnection.claimInterface(s.usbInterface, true)) {
                                        s.usbActiveConnection = s.usbConnection;
                                        if (s.usbActiveConnection != null) {
                                            System.out.println("open设备成功！");
                                        }
                                        s.handler.sendEmptyMessage(CString.usb_Connected);
                                        // usbSendData queues on this executor, so sending needs a
                                        // successful claim first.
                                        s.usbExecutor = Executors.newSingleThreadExecutor();
                                    } else {
                                        System.out.println("无法打开连接通道。");
                                        s.handler.sendEmptyMessage(CString.usb_ConnectError);
                                        s.usbConnection.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            s.handler.sendEmptyMessage(CString.usb_ConnectError);
                        }
                    } else {
                        //多个usb设备操作
                        try {
                            // The slot comes from s.usbIndex, set by the latest usbConns call, not
                            // from the broadcast. Example: usbConns(dev, 2) sets usbIndex to 2, so
                            // this grant fills usbInterfaces[2]. If usbDevices holds null at that
                            // slot, the NullPointerException is caught below and usb_ConnectError
                            // is posted.
                            s.usbInterfaces[s.usbIndex] = s.usbDevices[s.usbIndex].getInterface(0);
                            if (s.usbInterfaces[s.usbIndex] != null) {
                                for (int i = 0; i < s.usbInterfaces[s.usbIndex].getEndpointCount(); i++) {
                                    UsbEndpoint ue = s.usbInterfaces[s.usbIndex].getEndpoint(i);
                                    if ((ue.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                                            && (ue.getDirection() == UsbConstants.USB_DIR_OUT)) {
                                        s.usbEndpoints[s.usbIndex] = ue;
                                    }
                                }
                            }
                            if (s.usbInterfaces[s.usbIndex] != null) {
                                if (s.usbManager.hasPermission(s.usbDevices[s.usbIndex])) {
                                    s.usbConnections[s.usbIndex] = s.usbManager.openDevice(s.usbDevices[s.usbIndex]);
                                } else {
                                    s.usbPermissionIntent = PendingIntent.getBroadcast(s.context, 0, new Intent(
                                            "com.android.USB_PERMISSION"), 0);
                                    s.usbManager.requestPermission(s.usbDevices[s.usbIndex], s.usbPermissionIntent);
                                    if (s.usbManager.hasPermission(s.usbDevices[s.usbIndex]))
                                        s.usbConnections[s.usbIndex] = s.usbManager.openDevice(s.usbDevices[s.usbIndex]);
                                }
                                if (s.usbConnections[s.usbIndex] == null) {
                                    System.out.println("不能连接到设备");
                                    return;
                                }

                                if (s.usbManager.hasPermission(s.usbDevices[s.usbIndex])) {
                                    // 申明 force ="true"
                                    if (s.usbConnections[s.usbIndex].claimInterface(s.usbInterfaces[s.usbIndex], true)) {
                                        s.usbOpenConnections[s.usbIndex] = s.usbConnections[s.usbIndex];
                                        if (s.usbOpenConnections[s.usbIndex] != null) {
                                            System.out.println("open设备成功！");
                                        }
                                        // An executor already present for the slot is reused
                                        // rather than replaced.
                                        if(s.usbSendExecutors[s.usbIndex]==null){
                                            s.usbSendExecutors[s.usbIndex] = Executors.newSingleThreadExecutor();
                                        }
                                        s.handler.sendEmptyMessage(CString.usb_Connected);
                                    } else {
                                        System.out.println("无法打开连接通道。");
                                        s.handler.sendEmptyMessage(CString.usb_ConnectError);
                                        s.usbConnections[s.usbIndex].close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            s.handler.sendEmptyMessage(CString.usb_ConnectError);
                        }
                    }

                } else {
                    // A denied grant calls CString.Toash and posts no handler message.
                    CString.Toash(s.context,"Usb Manager Fail");
                }
            }else if(action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
                // The attached device is only stored for getLastInPutUsbDevice; no connection is
                // started.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                s.lastInputUsbDevice = usbDevice;
            }else if(action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // checkUsbDevice returns the last matching slot or -1, and only slots with a
                // connection are closed. usbCloses posts usb_DisConnected itself, so one detach
                // sends that message to the handler twice.
                int m = s.checkUsbDevice(usbDevice);
                if(m!=-1){
                    if((s.usbConnections[m])!=null){
                        s.usbCloses(m);
                        s.handler.sendEmptyMessage(CString.usb_DisConnected);
                    }
                }
            }
    }
}
