/*
 * Connects to a device over TCP, Bluetooth or USB and queues outgoing byte arrays on one executor
 * per link, so writes for a link run in submission order off the caller's thread. Connect calls
 * start worker threads (WifiThread, BluetoothThread, USBThread, or USBThreads for up to five
 * indexed USB slots). Those workers fill the package-private fields here, which the send tasks,
 * reader threads and CommandReceiver then read and change. Status reaches the caller's Handler as
 * CString message codes. The constructor registers a broadcast receiver, so cancelService must be
 * called to unregister it and close every link.
 */
package com.valvanix.printerjar;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThermalService {
    String logTag = "ThermalService";

    private String buildVersion = "2020.01.08.02";

    public Socket netSocket;

    /**
     * netExecutor is created by WifiThread after connecting and shut down by netClose; the network
     * send methods check isShutdown so data is dropped once closed.
     */
    ExecutorService netExecutor;
    OutputStream netOutput;
    InputStream netInput;

    ExecutorService btExecutor;
    BluetoothSocket bluetoothSocket;


    UsbDevice usbDevice = null;
    ExecutorService usbExecutor;
    UsbInterface usbInterface;
    UsbDeviceConnection usbActiveConnection;
    UsbEndpoint usbOutEndpoint;

    /*****多个USB连接******/
    int usbIndex = 0;
    /**
     * Each array below has five slots, allocated in the constructor and indexed by the slot number
     * given to usbConns. usbConnections holds the opened connection, and usbOpenConnections holds
     * the same object once its interface is claimed; indexed sends go through usbOpenConnections.
     */
    UsbDeviceConnection[] usbOpenConnections;
    UsbDevice[] usbDevices;
    UsbInterface[] usbInterfaces;
    UsbEndpoint[] usbEndpoints;
    UsbDeviceConnection[] usbConnections;
    ExecutorService[] usbSendExecutors;
    /**
     * Pool of five threads that runs the USBThreads connect jobs, at most one per slot at a time.
     */
    ExecutorService usbExecutors;



    Handler handler;

    /**
     * The reader threads use netConnected and btConnected as their loop condition, so clearing
     * either stops reading after the current read returns.
     */
    boolean netConnected = false;
    private WifiThread wifiThread;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    OutputStream btOutput = null;
    InputStream btInput = null;
    boolean btConnected = false;

    /**
     * UUID of the RFCOMM service record that BluetoothThread requests from the remote device.
     */
    static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    UsbDeviceConnection usbConnection = null;
    private static final String usbPermissionAction="com.android.USB_PERMISSION";
    PendingIntent usbPermissionIntent;
    private USBThread usbThread = null;
    private USBThreads[] usbThreads;
    /**
     * Futures from submitting USBThreads to usbExecutors, kept so that stopUsbThreadAt can cancel
     * a slot's connect job.
     */
    private Future<?>[] usbThreadFutures;

    UsbManager usbManager;
    Context context;
    private CommandReceiver commandReceiver;

    /**
     * A null device is ignored. A running earlier USBThread is interrupted before the new one is
     * created and started.
     */
    public void usbConn(UsbDevice device) {
        if (device!=null){
            if (usbThread==null){
                usbThread = new USBThread(this, device);

            }else {
                stopUsbThread();
                usbThread = new USBThread(this, device);
            }
            usbThread.start();
        }
    }

    /**
     * index must be 0 to 4; a value above 4 returns with no effect. usbIndex is set before
     * submitting so that the permission broadcast applies to this slot. USBThreads extends Thread
     * but runs here as a pool task, so its own isAlive stays false and stopUsbThreadAt cancels it
     * through the Future.
     */
    public void usbConns(UsbDevice device,int index){
        if (device==null){
            return;
        }
        if (index>4){
            return;
        }
        usbIndex = index;
        if (usbThreads[index] ==null){
            usbThreads[index]= new USBThreads(this, device, index);
            usbThreadFutures[index] = usbExecutors.submit(usbThreads[index]);
        }else {
            stopUsbThreadAt(index);
            usbThreads[index] = new USBThreads(this, device, index);
            usbThreadFutures[index] = usbExecutors.submit(usbThreads[index]);
        }
    }


    /**
     * Scans all five slots without stopping early, so the last matching slot wins and empty slots
     * compare unequal. Returns -1 when nothing matches. device must be non-null because equals is
     * called on it.
     */
    public int checkUsbDevice(UsbDevice device){
        int index = -1;
        for(int n = 0; n< usbDevices.length; n++ ){
            if (device.equals(usbDevices[n])){
                index = n;
            }
        }
        return index;
    }

    /**
     * Sends one bulk transfer to the slot's claimed endpoint with timeout 0, which waits without a
     * time limit. The returned byte count is ignored, and any exception, including one from an
     * empty slot, is only printed.
     */
    final void writeUsbBytesAt(byte[] bsend,int deIndex){
        try{
            usbOpenConnections[deIndex].bulkTransfer(usbEndpoints[deIndex], bsend, bsend.length,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the data as 2048-byte pieces in order, with a 5 ms pause after each. Example: 5000
     * bytes go out as 2048, 2048 and 904.
     */
    final void writeUsbChunksAt(byte[] value,int deIndex){
        Object[] object=splitIntoChunks(value, 2048);
        for (Object b : object) {
            writeUsbBytesAt((byte[]) b,deIndex);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null data or a slot without a connection is dropped. Otherwise the slot's send executor,
     * created after a successful claim, runs the transfer.
     */
    public void usbSendDatas(byte[] b,int  deIndex){
        if (b == null) {
            return;
        }
        if(usbConnections[deIndex] == null){
            return ;
        }
        UsbIndexedSendTask runnable = new UsbIndexedSendTask(this,b,deIndex);
        usbSendExecutors[deIndex].execute(runnable);
    }

    /**
     * Single-device counterpart of writeUsbBytesAt, using usbActiveConnection and usbOutEndpoint
     * set at connect time, with the same unlimited timeout and printed exceptions.
     */
    final void writeUsbBytes(byte[] bsend){
        try{
            usbActiveConnection.bulkTransfer(usbOutEndpoint, bsend, bsend.length,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 2048-byte chunking and 5 ms pacing as writeUsbChunksAt, on the single-device
     * connection.
     */
    final void writeUsbChunks(byte[] value){
        Object[] object=splitIntoChunks(value, 2048);
        for (Object b : object) {
            writeUsbBytes((byte[]) b);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Finds the chunk count by ceiling division, then copies each range through boxed lists into
     * new arrays. Every chunk is castSize long except possibly the last. Example: a length of 4097
     * with size 2048 gives 2 remainder 1, so 3 chunks of 2048, 2048 and 1. An empty source gives
     * zero chunks.
     */
    private static Object[] splitIntoChunks(byte[] source, int castSize) {
        List<Byte> temp=null;
        int chunk = source.length % castSize == 0 ? source.length / castSize : source.length / castSize + 1;
        List<List<Byte>> result = new ArrayList<List<Byte>>();
        for (int i = 0; i < chunk; i++) {
            temp = new ArrayList<Byte>();
            for (int j = (i * castSize), total = 0; j <source.length && total < castSize;
                 j++, total++) {
                temp.add(source[j]);
            }
            result.add(temp);
        }
        Object[] obj=new Object[result.size()];
        for(int i=0;i<result.size();i++){
            List<Byte> item=result.get(i);
            byte[] by=new byte[item.size()];
            for(int j=0;j<item.size();j++){
                by[j]=item.get(j);
            }
            obj[i]=by;
        }
        return obj;
    }


    /**
     * Registers the receiver on the given context for the attach, detach and permission actions,
     * and allocates the five-slot arrays and the five-thread connect pool that usbConns depends
     * on.
     */
    public ThermalService(Handler handler,Context context)
    {
        this.handler = handler;
        this.context=context;
        commandReceiver = new CommandReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("com.android.USB_PERMISSION");
        context.registerReceiver(commandReceiver, intentFilter);
        // 5 个容量的连接池
        usbExecutors = Executors.newFixedThreadPool(5);

        usbDevices = new UsbDevice[5];
        usbConnections = new UsbDeviceConnection[5];
        usbInterfaces = new UsbInterface[5];
        usbEndpoints = new UsbEndpoint[5];
        usbOpenConnections = new UsbDeviceConnection[5];
        usbThreads = new USBThreads[5];
        usbSendExecutors = new ExecutorService[5];
        usbThreadFutures = new Future<?>[5];

        lastInputUsbDevice = null;
    }

    /**
     * Builds a Message whose Bundle carries the text under CString.reData. The reader threads use
     * it to pass each byte as decimal text.
     */
    Message createMessage(int what, String data){
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString(CString.reData, data);
        msg.setData(b);
        return msg;
    }


    /**
     * Returns a multi-line text summary of the device name, vendor and product ids, subclass and
     * protocol.
     */
    private String describeUsbDevice(UsbDevice device) {
        StringBuilder dsb = new StringBuilder();
        dsb.append("UsbDevice" + "\n");
        dsb.append("Name=" + device.getDeviceName() + "\n");
        dsb.append("VendorId=" + device.getVendorId() + "\n");
        dsb.append("ProductId=" + device.getProductId() + "\n");
        dsb.append("mClass=" + device.getClass() + "\n");
        dsb.append("mSubclass=" + device.getDeviceSubclass() + "\n");
        dsb.append("mProtocol=" + device.getDeviceProtocol() + "\n");
        dsb.append("mManufacturerName=" + "\n");
        dsb.append("mSerialNumber=" + "\n");
        dsb.append("\n");
        return dsb.toString();
    }



    /**
     * Data is dropped before WifiThread has connected or after netClose.
     */
    public void SendDataTest(final byte[] b) {
        if (netExecutor == null || netExecutor.isShutdown()) {
            return;
        }
        NetWriteTask writeTask = new NetWriteTask(this, b);
        netExecutor.execute(writeTask);
    }



    /**
     * Does nothing when no socket was published. Clearing netConnected ends WifiReadThread's loop,
     * and shutdownNow discards queued writes.
     */
    public void netClose(){
        if(netSocket!=null) {
            try {
                netSocket.close();
                netSocket=null;
                netConnected=false;
                netOutput = null;
                netInput = null;
                if(netExecutor!=null){
                    netExecutor.shutdownNow();
                }
                if (wifiThread!=null){
                    if (wifiThread.isAlive()){
                        wifiThread.interrupt();
                        wifiThread = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // net_DisConnected is posted only when the connect thread is gone or no longer
                // running, including after a close that threw.
                if (wifiThread==null||!wifiThread.isAlive()){
                    handler.sendEmptyMessage(CString.net_DisConnected);
                }
            }
        }
    }


    /**
     * Data is dropped while btOutput is null, which covers the time before BluetoothThread
     * connects and after btClose. The single-bar or evaluates both sides, which is harmless here.
     */
    public void btSendData(final byte[] bt) {
        if ((bt == null)|(btOutput==null)) {
            return;
        }
        BtSendTask writeTask = new BtSendTask(this, bt);
        btExecutor.execute(writeTask);
    }


    /**
     * An empty ip or port is ignored. A running previous WifiThread is interrupted before the new
     * one starts, and WifiThread parses the port as a decimal int.
     */
    public void netConn(String ip,String netPort){
        if ("".equals(ip)||"".equals(netPort)){
            return;
        }
        if (wifiThread == null) {
            wifiThread = new WifiThread(this, ip, netPort);
        } else {
            stopWifiThread();
            wifiThread = new WifiThread(this, ip, netPort);
        }
        wifiThread.start();
    }

    public void netSendData(final byte[] b) {
        if (netExecutor == null || netExecutor.isShutdown()) {
            return;
        }
        NetWriteTask2 writeTask = new NetWriteTask2(this, b);
        netExecutor.execute(writeTask);
    }

    /**
     * Only a running thread is interrupted and forgotten; a finished one keeps its reference until
     * netConn replaces it. WifiThread also calls this from its own thread when connecting fails.
     */
    final void stopWifiThread() {
        if (wifiThread != null) {
            if (wifiThread.isAlive()) {
                wifiThread.interrupt();
                wifiThread = null;
            }
        }
    }

    /**
     * Each usbClose and usbCloses call posts usb_DisConnected, so the handler receives six of
     * them here, whether or not any link was open.
     */
    public void cancelService() {
        // The receiver is unregistered first so that no broadcast reaches CommandReceiver during
        // teardown. The connect pool is shut down only after every slot has been closed.
        unReceiver();
        usbClose();
        usbCloses(0);
        usbCloses(1);
        usbCloses(2);
        usbCloses(3);
        usbCloses(4);
        btClose();
        netClose();
        if (usbExecutors != null) {
            usbExecutors.shutdownNow();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must run at most once per service.
     */
    public void unReceiver(){
        if (commandReceiver != null) {
            context.unregisterReceiver(commandReceiver);
        }
    }

    private void stopUsbThread() {
        if (usbThread != null) {
            if (usbThread.isAlive()) {
                usbThread.interrupt();
                usbThread = null;
            }
        }
    }

    /**
     * cancel(true) interrupts the pool thread that is running the slot's job, or keeps a queued
     * job from starting.
     */
    private void stopUsbThreadAt(int deIndex) {
        if (usbThreadFutures[deIndex] != null) {
            usbThreadFutures[deIndex].cancel(true);
            usbThreadFutures[deIndex] = null;
        }
        if (usbThreads[deIndex] != null) {
            if (usbThreads[deIndex].isAlive()) {
                usbThreads[deIndex].interrupt();
                usbThreads[deIndex] = null;
            }
        }
    }

    private void stopBluetoothThread() {
        if (bluetoothThread != null) {
            if (bluetoothThread.isAlive()) {
                bluetoothThread.interrupt();
                bluetoothThread = null;
            }
        }
    }

    /**
     * Requires a successful single-device connect, which creates usbExecutor. usbClose and
     * usbCloses clear usbManager, after which calls return early until the next connect looks it
     * up again.
     */
    public void usbSendData(final byte[] b) {
        if (b == null) {
            return;
        }
        if (usbManager == null) {
            return;
        }
        UsbSendTask writeTask = new UsbSendTask(this, b);
        usbExecutor.execute(writeTask);
    }


    /**
     * Clears the shared usbManager, so USBThread's constructor fetches it again on the next
     * usbConn. usb_DisConnected is posted even when nothing was open.
     */
    public void usbClose(){
        try{
            if(usbConnection!=null){
                usbConnection.close();
                usbConnection = null;
            }
            if(usbExecutor!=null){
                usbExecutor.shutdownNow();
            }
            stopUsbThread();
            if(usbManager != null)
                usbManager = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            handler.sendEmptyMessage(CString.usb_DisConnected);
        }
    }

    /**
     * Closes one slot and clears its send executor so that the next connect makes a new one. It
     * also clears the shared usbManager used by the other paths, and it always posts
     * usb_DisConnected.
     */
    public void usbCloses(int index){
        try{
            if(usbConnections[index]!=null){
                usbConnections[index].close();
                usbConnections[index] = null;
            }
            if(usbSendExecutors[index]!=null){
                usbSendExecutors[index].shutdownNow();
                usbSendExecutors[index] = null;
            }
            stopUsbThreadAt(index);
            if(usbManager != null)
                usbManager = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            handler.sendEmptyMessage(CString.usb_DisConnected);
        }
    }

    /**
     * An empty or null address is ignored. A running previous connect thread is interrupted before
     * a new one starts.
     */
    public void btConn(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (bluetoothThread == null) {
            bluetoothThread = new BluetoothThread(this, address);
        } else {
            stopBluetoothThread();
            bluetoothThread = new BluetoothThread(this, address);
        }
        bluetoothThread.start();
    }


    /**
     * Acts only when BluetoothThread has published a socket. Closing the socket makes a read
     * blocked in BluetoothReadThread throw, which ends that thread. bt_DisConnected is posted when
     * the connect thread is gone or has finished.
     */
    public void btClose() {
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
                bluetoothSocket = null;
                btConnected = false;
                btOutput = null;
                btInput = null;
                if (btExecutor != null) {
                    btExecutor.shutdownNow();
                }
                if (bluetoothThread != null) {
                    if (bluetoothThread.isAlive()) {
                        bluetoothThread.interrupt();
                        bluetoothThread = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (bluetoothThread==null||!bluetoothThread.isAlive()){
                    handler.sendEmptyMessage(CString.bt_DisConnected);
                }
            }
        }
    }

    private BluetoothThread bluetoothThread;

    public String getBuildVersion() {
        return buildVersion;
    }

    UsbDevice lastInputUsbDevice;

    /**
     * Returns the device from the most recent attach broadcast, or null if none has arrived since
     * construction.
     */
    public UsbDevice getLastInPutUsbDevice() {
        return lastInputUsbDevice;
    }
}
