/*
 * Runnable that usbSendData queues on usbExecutor. Arrays over 2048 bytes are sent in paced
 * 2048-byte chunks and shorter ones as one bulk transfer, and an exception posts usb_SendError.
 */
package com.valvanix.printerjar;

class UsbSendTask implements Runnable {
    final ThermalService s;
    final byte[] b;

    UsbSendTask(ThermalService S, byte[] data) {
        s = S;
        b = data;
    }

    @Override
    public void run() {
        try {
            if (b.length > 2048) {
                s.writeUsbChunks(b);
            } else {
                s.writeUsbBytes(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.handler.sendEmptyMessage(CString.usb_SendError);
        }
    }
}
