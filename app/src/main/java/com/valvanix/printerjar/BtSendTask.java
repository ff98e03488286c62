/*
 * Runnable that btSendData queues on btExecutor, so writes run one at a time in submission order.
 * It writes one byte array to the Bluetooth output stream and flushes it, posting bt_SendError
 * when any exception is thrown.
 */
package com.valvanix.printerjar;

class BtSendTask implements Runnable {
    final ThermalService s;
    final byte[] b;

    BtSendTask(ThermalService S, byte[] data) {
        s = S;
        b = data;
    }

    @Override
    public void run() {
        try {
            s.btOutput.write(b);
            if(s.btOutput!=null) {
                s.btOutput.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.handler.sendEmptyMessage(CString.bt_SendError);
        }
    }
}
