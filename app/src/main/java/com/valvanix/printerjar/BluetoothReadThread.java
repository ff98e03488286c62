/*
 * Reads bytes one at a time from the Bluetooth input stream that BluetoothThread published on
 * ThermalService. Each byte goes to the handler as a bt_ReadData message, and the loop runs until
 * the shared btConnected flag is cleared.
 */
package com.valvanix.printerjar;

import android.util.Log;

import java.io.IOException;

class BluetoothReadThread extends Thread {
    final BluetoothThread s;

    BluetoothReadThread(BluetoothThread S) {
        s = S;
    }

    @Override
    public void run() {
        int r= -1;
        while (s.service.btConnected) {
                try {
                    if(s.service.btInput!=null) {
                        r=s.service.btInput.read();
                    }
                } catch (IOException e) {
                    s.service.btConnected = false;
                    break;
                }
                // read() returns -1 at end of stream, which clears the shared flag and ends the
                // loop. A byte is sent as its decimal text, e.g. the value 27 becomes "27".
                if (r!= -1) {
                    s.service.handler.sendMessage(s.service.createMessage(CString.bt_ReadData,"" + r));
                    Log.i(s.service.logTag, "value=" + r);
                } else {
                    s.service.btConnected = false;
                }

        }
    }

}
