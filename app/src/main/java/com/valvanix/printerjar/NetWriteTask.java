/*
 * Runnable that SendDataTest queues on netExecutor. It writes one byte array to the network output
 * stream and flushes it; a null stream skips the write without any message, and any exception
 * posts net_SendError.
 */
package com.valvanix.printerjar;

class NetWriteTask implements Runnable {
    private final ThermalService s;
    private final byte[] data;

    NetWriteTask(ThermalService S, byte[] b) {
        s = S;
        data = b;
    }

    @Override
    public void run() {
        try {
            if(s.netOutput!=null) {
                s.netOutput.write(data);
                s.netOutput.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.handler.sendEmptyMessage(CString.net_SendError);
        }
    }
}
