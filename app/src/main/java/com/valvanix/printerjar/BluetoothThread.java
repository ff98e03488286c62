/*
 * Opens an RFCOMM link to the Bluetooth device at the given address on a background thread. It
 * publishes the socket, both streams and a single-thread send executor on ThermalService. Any
 * failure while creating or connecting the socket posts bt_ConnectError and leaves bluetoothSocket
 * unset. Success posts bt_Connected, fills btOutput and btInput, and starts a BluetoothReadThread
 * that loops while btConnected stays true. btSendData relies on the stream and executor set here,
 * and btClose tears them down.
 */
package com.valvanix.printerjar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;

class BluetoothThread extends Thread {
    String address = "";
    final ThermalService service;

    public BluetoothThread(ThermalService s, String address) {
        super();
        service=s;
        this.address = address;
    }

    @Override
    public void run() {
        
        super.run();
        // Discovery is cancelled before connecting because the platform advises that an active
        // scan slows a connection attempt.
        service.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (service.bluetoothAdapter.isDiscovering()) {
            service.bluetoothAdapter.cancelDiscovery();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed hardware address, and
        // btConn only screens out empty ones.
        service.bluetoothDevice = service.bluetoothAdapter.getRemoteDevice(address);
        service.btOutput = null;
        BluetoothSocket tmpSocket = null;
        try {
            // The socket is created against ThermalService.sppUuid. A creation failure ends the
            // thread after posting bt_ConnectError.
            tmpSocket = service.bluetoothDevice.createRfcommSocketToServiceRecord(ThermalService.sppUuid);
        } catch (IOException e) {
            e.printStackTrace();
            service.bluetoothDevice = null;
            service.handler.sendEmptyMessage(CString.bt_ConnectError);//蓝牙连接异常
            return;
        }
        try {
            tmpSocket.connect();
        } catch (IOException e) {
            Log.d(service.logTag, "连接异常(Connected Error)" + e);
            service.bluetoothDevice = null;
            // The failed socket is closed here and left unpublished, so btClose will not see it.
            try {
                tmpSocket.close();
            } catch (IOException closeError) {
                Log.d(service.logTag, "Socket close error:" + closeError);
            }
            service.handler.sendEmptyMessage(CString.bt_ConnectError);//蓝牙连接异常
            return;
        }
        if (tmpSocket.isConnected()) {
            // The socket and flag are published before the streams are fetched, so btClose can
            // already close this link while setup continues.
            service.bluetoothSocket = tmpSocket;
            service.btConnected = true;
            service.handler.sendEmptyMessage(CString.bt_Connected);
            OutputStream tmpOut = null;
            try {
                tmpOut = service.bluetoothSocket!=null ? service.bluetoothSocket.getOutputStream() : null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(service.logTag, "OutStream error:" + e);
            }
            InputStream tmpIn = null;
            try {
                tmpIn = service.bluetoothSocket!=null ? service.bluetoothSocket.getInputStream() : null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(service.logTag, "InStream error:" + e);
                // A failed input stream clears btConnected, so the read thread started below exits
                // on its first check of the flag.
                service.btConnected = false;
            }
            service.btOutput = tmpOut;
            service.btInput = tmpIn;
            // A fresh executor is made for each connection because btClose shuts the previous one
            // down with shutdownNow.
            service.btExecutor = Executors.newSingleThreadExecutor();
            BluetoothReadThread readThread = new BluetoothReadThread(this);
            readThread.start();
        }
    }

}
