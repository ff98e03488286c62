/*
 * Runnable that usbSendDatas queues on a slot's send executor. Arrays over 2048 bytes go through
 * writeUsbChunksAt and the rest as one bulk transfer. Example: 2048 bytes is a single transfer,
 * and 2049 becomes 2048 plus 1.
 */
package com.valvanix.printerjar;

class UsbIndexedSendTask implements Runnable {
    final ThermalService s;
    final byte[] b;
    final int dIndex;

    UsbIndexedSendTask(ThermalService S, byte[] data,int index) {
        s = S;
        b = data;
        dIndex = index;
    }

    @Override
    public void run() {
        try {
            if (b.length > 2048) {
                s.writeUsbChunksAt(b,dIndex);
            } else {
                s.writeUsbBytesAt(b,dIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.handler.sendEmptyMessage(CString.usb_SendError);
        }
    }
}
