package com.valvanix.printerjar;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;

/**
 * Opens a TCP connection to the given host and port on its own thread, with a 2000 ms connect
 * timeout. It then publishes the socket, its streams and a single-thread netExecutor on
 * ThermalService and starts a WifiReadThread. A failed connect posts net_ConnectError and
 * publishes nothing.
 */
class WifiThread extends Thread {
    final ThermalService service;
    private String host = "192.168.1.100";
    private String port = "9100";
    public WifiThread(ThermalService s,String host_temp,String port_temp) {
        super();
        service=s;
        host=host_temp;
        port = port_temp;
    }

    @Override
    public void run() {
        super.run();
        Socket tempSocket = new Socket();
        try {
            // port must be decimal text. Integer.parseInt throws NumberFormatException otherwise,
            // which this IOException catch does not handle.
            tempSocket.connect(new InetSocketAddress(host, Integer.parseInt(port)),
                    2000);
        } catch (IOException e) {
            e.printStackTrace();
            service.stopWifiThread();
            service.handler.sendEmptyMessage(CString.net_ConnectError);//网络连接异常
        }
        // isConnected is false after a failed connect, so nothing is published. net_Connected is
        // posted before the streams are fetched.
        if (tempSocket.isConnected()) {
            service.netSocket = tempSocket;
            service.handler.sendEmptyMessage(CString.net_Connected);
            try {
                service.netInput = service.netSocket.getInputStream();
                service.netOutput = service.netSocket.getOutputStream();
                service.netConnected=true;
            } catch (IOException e) {
                e.printStackTrace();
                service.netConnected=false;
            }
            // netExecutor is created last, so SendDataTest and netSendData drop data until this
            // point.
            service.netExecutor = Executors.newSingleThreadExecutor();
            WifiReadThread readThread = new WifiReadThread(this);
            readThread.start();
        }
    }

}
