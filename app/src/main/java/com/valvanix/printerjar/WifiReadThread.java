/*
 * Reads the network input stream one byte at a time while netConnected holds, posting each byte's
 * decimal value as net_ReadData. End of stream, or any exception such as the one a blocked read
 * throws when netClose closes the socket, clears netConnected and ends the loop.
 */
package com.valvanix.printerjar;

import java.io.DataInputStream;

class WifiReadThread extends Thread {
    final WifiThread s;

    WifiReadThread(WifiThread S) {
        s = S;
    }

    @Override
    public void run() {
        int r;
        try {
            DataInputStream in = new DataInputStream(s.service.netInput);
            while (s.service.netConnected) {
                r = in.read();//if EOF,return -1
                if(r!=-1) {
                    s.service.handler.sendMessage(s.service.createMessage(CString.net_ReadData,""+r));
                } else {
                    s.service.netConnected = false;
                }
            }
        } catch (Exception e) {
            s.service.netConnected = false;
        }
    }

}
