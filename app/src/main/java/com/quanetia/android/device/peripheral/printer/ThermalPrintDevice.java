/*
 * Drives a USB thermal printer through the ThermalService library by turning the PrintDevice calls
 * into command byte arrays sent over USB. open finds the device by vendor and product id, rebuilds
 * a handler thread and the service, and starts the connection. It then blocks until the handler
 * reports a result or 3000 ms pass. close tears the service and thread down, and a one-permit
 * semaphore stops open and close from overlapping. The connection flag set on the handler thread
 * gates every print method, and most of them send a style command, the trimmed text with a
 * carriage return in GBK, then commands that set the style back.
 */
package com.quanetia.android.device.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.valvanix.printerjar.CString;
import com.valvanix.printerjar.ImageCommand;
import com.valvanix.printerjar.ThermalService;
import com.quanetia.android.util.HexDump;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * USB热敏打印机设备
 */
public class ThermalPrintDevice extends PrintDevice {
    /**
     * One permit, so open and close run one at a time; the print methods never take it.
     */
    private Semaphore mDeviceLock = new Semaphore(1);

    private static final String TAG = "ThermalPrint";

    private static final boolean DEBUG = true;

    /**
     * 打印机USB描述
     */
    private static final int PRINTER_VID = 1155;

    private static final int PRINTER_PID = 22304;

    /**
     * Terminator appended to every trimmed text line sent by the print methods.
     */
    private static final String EOF = "\r";

    private static final int FEED_PAPER = 20;

    private static final String DEFAULT_CHARSET = "GBK";
    private static final String DEFAULT_BARCODE_TYPE = "CODE128";

    public ThermalService mThermalService;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private WeakReference<Context> mContextRef;

    /**
     * Replaced by open on each call and counted down by the handler on connect, connect error or
     * disconnect, so waitForConnect can return early.
     */
    private CountDownLatch mWaitLatch = null;
    /**
     * Written on the handler thread and read by callers on other threads; it is the only check
     * behind isOpened, isReady and sendData.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);

    /**
     * 构造方法
     * @param context
     */
    public ThermalPrintDevice(Context context) {
        // Held weakly so the device does not keep the context alive; open reads it both for the
        // USB service and for the ThermalService constructor.
        mContextRef = new WeakReference<>(context);
    }

    /**
     * 初始化事件处理程序
     */
    public void initHandler() {
        // Messages are handled on this dedicated thread, so the connect result can arrive while
        // the thread calling open is blocked in waitForConnect.
        mHandlerThread = new HandlerThread("PrinterHandler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Only these three connection outcomes change mConnected and release the latch;
                // send errors and read data are only logged.
                if (msg.what == CString.usb_Connected) {
                    mConnected.set(true);
                    if (mWaitLatch != null) {
                        mWaitLatch.countDown();
                    }
                    if (DEBUG) Log.i(TAG, "Usb connected");
                } else if (msg.what == CString.usb_ConnectError) {
                    String error = msg.getData().getString(CString.reData);
                    mConnected.set(false);
                    if (mWaitLatch != null) {
                        mWaitLatch.countDown();
                    }
                    if (DEBUG) Log.i(TAG, "Usb connect error:" + error);
                } else if (msg.what == CString.usb_DisConnected) {
                    mConnected.set(false);
                    if (mWaitLatch != null) {
                        mWaitLatch.countDown();
                    }
                    if (DEBUG) Log.i(TAG, "Usb disconnected");
                } else if (msg.what == CString.usb_SendError) {
                    if (DEBUG) Log.i(TAG, "Usb send error");
                } else if (msg.what == CString.usb_ReadData) {
                    String error = msg.getData().getString(CString.reData);
                    if (DEBUG) Log.i(TAG, "Read message:" + error);
                }
            }
        };
    }

    /**
     * 释放事件处理程序
     */
    public void releaseHandler() {
        // The looper is quit first, dropping pending messages, and then the thread is asked to
        // quit and given 50 ms to end; if it is still alive only an error is logged, and the
        // reference is dropped anyway.
        if (mHandler != null) {
            mHandler.getLooper().quit();
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mHandlerThread.isAlive()) {
                if (DEBUG) Log.e(TAG, "Failed to stop the looper.");
            }
            mHandlerThread = null;
        }
    }

    /**
     * 等待连接完成
     * @return
     */
    private boolean waitForConnect() {
        // The latch is created and mConnected is cleared in open before usbConns is called. The
        // wait lasts at most 3000 ms, and the result is whatever the handler set by the time it
        // wakes or times out.
        try {
            // If the handler has already reported a connection, the wait is skipped.
            if (!mConnected.get()) {
                mWaitLatch.await(3000, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mConnected.get();
    }

    /**
     * 图片转换
     * @param bitmap
     * @return
     */
    private Bitmap transferBitmap(Bitmap bitmap) {
        // Images wider than 334 pixels are returned unchanged, so the caller's own bitmap is the
        // one that printImage later recycles.
        if (bitmap.getWidth() > 334) {
            return bitmap;
        }

        // Narrower images are centred on a white canvas 334 pixels wide with the same height; a
        // 200-pixel-wide image is drawn at left offset (334 - 200) / 2 = 67, and a 334-wide one at
        // offset 0.
        int newWidth = 334;
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        canvas.drawBitmap(bitmap, (newWidth - bitmap.getWidth()) / 2, 0, paint);
        // Detaches the canvas from the new bitmap once drawing is done.
        canvas.setBitmap(null);
        return newBitmap;
    }

    /**
     * 发送数据
     * @param data
     */
    public void sendData(byte[] data) {
        // Data is dropped without notice when not connected, when null or empty, or when no
        // service exists; the caller gets no signal of the loss.
        if (!mConnected.get()) {
            return;
        }
        if (data == null || data.length == 0) {
            return;
        }
        if (mThermalService != null) {
            mThermalService.usbSendDatas(data, 0);
        }
    }

    /**
     * 发送字符串以及字符集编码
     * @param data
     * @param charset
     */
    public void sendString(String data, String charset) {
        if (data == null) {
            return;
        }
        try {
            // An unsupported charset name only prints a stack trace, and nothing is sent.
            sendData(data.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复为默认值
     */
    private void resetToDefault() {
        sendData(ThermalCommand.T_1B40);
    }

    /**
     * 获取打印机的USB设备
     * @param manager
     * @return
     */
    private UsbDevice findPrinterUsbDevice(UsbManager manager) {
        UsbDevice printer = null;
        // Returns the first device whose product and vendor ids both match, in the order
        // getDeviceList yields them, or null when none matches.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if ((device.getProductId() == ThermalPrintDevice.PRINTER_PID) && (device.getVendorId() == ThermalPrintDevice.PRINTER_VID)) {
                printer = device;
                break;
            }
        }
        return printer;
    }

    /**
     * 将数字转换成16进制字符
     * @param data
     * @return
     */
    private String toHexString(int data) {
        // The cast keeps only the low 8 bits, so 300 becomes 44 and 256 becomes 0 before
        // formatting.
        return HexDump.toHexString((byte) data);
    }

    /**
     * 打开打印机设备
     * @param params
     * @return
     */
    @Override
    public boolean open(Map<String, String> params) {
        boolean locked = false;
        try {
            mDeviceLock.acquire();
            locked = true;
            // The USB lookup comes first, so with no printer attached the existing service and
            // handler are left untouched and false is returned.
            UsbManager usbManager = (UsbManager)mContextRef.get().getSystemService(Context.USB_SERVICE);
            UsbDevice printer = findPrinterUsbDevice(usbManager);
            if (printer == null) {
                // 没有找到打印机USB设备
                return false;
            }
            // 开始初始化
            if (mThermalService != null) {
                // The previous service is cancelled and the handler thread rebuilt, so the new
                // service is built with a fresh handler.
                mThermalService.cancelService();
            }
            releaseHandler();
            initHandler();
            mThermalService = new ThermalService(mHandler, mContextRef.get());
            // Any thread still waiting on an earlier latch is released before the latch is replaced,
            // so it does not hang until its own timeout. The new latch exists before usbConns.
            if ((mWaitLatch != null) && (mWaitLatch.getCount() > 0)) {
                mWaitLatch.countDown();
            }
            mWaitLatch = new CountDownLatch(1);
            // Cleared before usbConns so that a true left over from an earlier connection cannot
            // satisfy the wait.
            mConnected.set(false);
            mThermalService.usbConns(printer, 0);
            // 等待连接
            waitForConnect();
            // The flag is read again after the wait; a connection reported after 3000 ms leaves
            // this false, though the handler may still set the flag later.
            return mConnected.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (locked) {
                mDeviceLock.release();
            }
        }
    }

    /**
     * 判断打印机设备是否已经打开或已经初始化，以及准备好接收新数据
     * @return
     */
    @Override
    public boolean isOpened() {
        // Same flag as isReady; there is no separate query to the printer.
        return mConnected.get();
    }

    /**
     * 提交打印请求，正式开始打印
     * @return
     */
    @Override
    public boolean submit() {
        // 没有接口实现，直接返回成功
        return true;
    }

    /**
     * 判断打印机设备是否已经打开，以及已经准备好接收下一次打印请求
     * @return
     */
    public boolean isReady() {
        return mConnected.get();
    }

    /**
     * 清空打印机内部缓存的已打印内容
     */
    @Override
    public void clean() {
        if (!isOpened()) {
            return;
        }
        // Sends the same command as resetToDefault.
        sendData(ThermalCommand.T_1B40);
    }

    /**
     * 设置打印机行间距
     * @param pixels
     */
    @Override
    public void setLineSpace(int pixels) {
        if (!isOpened()) {
            return;
        }
        // Half the requested value is sent, with division toward zero: 10 becomes 5, -1 becomes 0,
        // and -4 becomes -2, which is then raised to 1.
        pixels /= 2;
        if (pixels < 0) {
            pixels = 1;
        }
        sendData(ThermalCommand.T_1B31(toHexString(pixels)));
    }

    /**
     * 设置打印机左边距
     * @param pixels
     */
    @Override
    public void setLeftMargin(int pixels) {
        if (!isOpened()) {
            return;
        }
        // The margin is split into a low and a high byte: 300 gives 300 % 256 = 44 and 300 / 256 =
        // 1.
        sendData(ThermalCommand.T_1D4C(toHexString(pixels % 256), toHexString(pixels / 256)));
    }

    /**
     * 设置打印机右边距
     * @param pixels
     */
    @Override
    public void setRightMargin(int pixels) {
        if (!isOpened()) {
            return;
        }
        // Only the low byte of pixels is sent, with a fixed second argument.
        sendData(ThermalCommand.T_1D57(toHexString(pixels), "02"));
    }

    /**
     * 打印标题文本，文本各种格式需要另外再定义
     * @param text
     */
    @Override
    public void printTitle(String text) {
        if (!isOpened()) {
            return;
        }
        // Size and alignment are set before the text and both set back to "00" after it, so later
        // lines use the plain settings.
        sendData(ThermalCommand.T_1D21("11"));
        sendData(ThermalCommand.T_1B61("01"));
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        sendData(ThermalCommand.T_1D21("00"));
        sendData(ThermalCommand.T_1B61("00"));
    }

    /**
     * 打印副标题文本
     * @param text
     */
    public void printSubTitle(String text) {
        // Unlike the other print methods this one has no isOpened check, but sendData still drops
        // everything while disconnected.
        sendData(ThermalCommand.T_1B61("01"));
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        sendData(ThermalCommand.T_1B61("00"));
    }

    /**
     * 打印文本
     * @param text
     */
    @Override
    public void printString(String text, boolean bold) {
        if (!isOpened()) {
            return;
        }
        // Bold is switched on only around this one line and switched off again after it.
        if (bold) {
            sendData(ThermalCommand.T_1B45("01"));
        }
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        if (bold) {
            sendData(ThermalCommand.T_1B45("00"));
        }
    }

    /**
     * 打印指定尺寸文本
     * @param text
     * @param size
     */
    @Override
    public void printString(String text, int size) {
        if (!isOpened()) {
            return;
        }
        // A size of zero or less sends neither the size command nor the reset, so the current size
        // is kept; a positive size passes through toHexString, so only its low 8 bits reach the
        // printer.
        if (size > 0) {
            sendData(ThermalCommand.T_1D21(toHexString(size)));
        }
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        if (size > 0) {
            sendData(ThermalCommand.T_1D21("00"));
        }
    }

    /**
     * 不允许换行打印文本
     * @param text
     * @param size
     */
    @Override
    public void printStringNoWrap(String text, int size) {
        if (!isOpened()) {
            return;
        }
        // Sends exactly the same sequence as printString with text and size.
        if (size > 0) {
            sendData(ThermalCommand.T_1D21(toHexString(size)));
        }
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        if (size > 0) {
            sendData(ThermalCommand.T_1D21("00"));
        }
    }

    /**
     * 不允许换行打印文本
     * @param text
     * @param size
     * @param bold
     */
    @Override
    public void printStringNoWrap(String text, int size, boolean bold) {
        if (!isOpened()) {
            return;
        }
        if (size > 0) {
            sendData(ThermalCommand.T_1D21(toHexString(size)));
        }
        if (bold) {
            sendData(ThermalCommand.T_1B45("01"));
        }
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        // Size is reset before bold, the reverse of the order in which they were set.
        if (size > 0) {
            sendData(ThermalCommand.T_1D21("00"));
        }
        if (bold) {
            sendData(ThermalCommand.T_1B45("00"));
        }
    }

    /**
     * 打印指定尺寸和对齐方式的文本
     * @param text
     * @param size
     * @param align
     */
    @Override
    public void printString(String text, int size, int align) {
        if (!isOpened()) {
            return;
        }
        // Alignment is always set and reset, even when size is zero or less.
        sendData(ThermalCommand.T_1B61(toHexString(align)));
        if (size > 0) {
            sendData(ThermalCommand.T_1D21(toHexString(size)));
        }
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        if (size > 0) {
            sendData(ThermalCommand.T_1D21("00"));
        }
        sendData(ThermalCommand.T_1B61("00"));
    }

    /**
     * 打印指定对齐方式以及样式的文本，尺寸参数不生效
     * @param text
     * @param size
     * @param align
     * @param bold
     */
    @Override
    public void printString(String text, int size, int align, boolean bold) {
        if (!isOpened()) {
            return;
        }
        // The size argument is never sent; only alignment and bold apply.
        sendData(ThermalCommand.T_1B61(toHexString(align)));
        if (bold) {
            sendData(ThermalCommand.T_1B45("01"));
        }
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
        if (bold) {
            sendData(ThermalCommand.T_1B45("00"));
        }
        sendData(ThermalCommand.T_1B61("00"));
    }

    /**
     * 打印文本
     * @param text
     */
    @Override
    public void printString(String text) {
        if (!isOpened()) {
            return;
        }
        sendString(text.trim() + EOF, DEFAULT_CHARSET);
    }

    /**
     * 打印二维码
     * @param text
     * @param margin 与左边的边距
     */
    @Override
    public void printQRCode(String text, int margin) {
        // The margin is split into low and high bytes as in setLeftMargin, the code is sent at
        // size 5, and the margin is then set to zero, so it applies only to this code.
        if (!isOpened()) {
            return;
        }
        // 设置左边的边距
        sendData(ThermalCommand.T_1D4C(toHexString(margin % 256), toHexString(margin / 256)));
        // 打印二维码
        sendData(ThermalCommand.T_1D28(text, 5, DEFAULT_CHARSET));
        // 恢复原来的左边边距设置
        sendData(ThermalCommand.T_1D4C("00", "00"));
    }

    /**
     * 居中打印指定尺寸的二维码
     * @param text
     * @param margin 未使用
     * @param size
     */
    @Override
    public void printQRCode(String text, int margin, int size) {
        // Alignment is set with "01" before the code and "00" after it; the margin is never sent.
        if (!isOpened()) {
            return;
        }
        // 设置对齐方式
        sendData(ThermalCommand.T_1B61("01"));
        // 打印二维码
        sendData(ThermalCommand.T_1D28(text, size, DEFAULT_CHARSET));
        // 恢复对齐方式
        sendData(ThermalCommand.T_1B61("00"));
    }

    /**
     * 打印二维码
     * @param text
     */
    @Override
    public void printQRCode(String text) {
        if (!isOpened()) {
            return;
        }
        // Uses the same fixed size 5 as printQRCode with a margin.
        sendData(ThermalCommand.T_1D28(text, 5, DEFAULT_CHARSET));
    }

    /**
     * 打印一维条码，未实现
     * @param text
     */
    @Override
    public void print1Dbar(String text) {
        if (!isOpened()) {
            return;
        }
    }

    /**
     * 打印图片
     * @param bitmap
     */
    @Override
    public void printImage(Bitmap bitmap) {
        if (!isOpened()) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        // transferBitmap may return the caller's bitmap, which is then recycled here and must not
        // be used afterwards; otherwise only the padded copy is recycled. The command is built
        // before recycling because recycle frees the pixels that Print_1D76 reads.
        bitmap = transferBitmap(bitmap);
        byte[] cmd = ImageCommand.Print_1D76(bitmap, bitmap.getWidth(), bitmap.getHeight());
        bitmap.recycle();
        sendData(cmd);
    }

    /**
     * 打印若干条换行
     * @param lines
     */
    @Override
    public void printLine(int lines) {
        if (!isOpened()) {
            return;
        }
        // Half the requested lines are sent, with at least one: 5 gives 2 line breaks, while 0 and
        // 1 both give 1.
        lines = lines / 2;
        if (lines <= 0) {
            lines = 1;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines; ++i) {
            builder.append("\r\n");
        }
        sendString(builder.toString(), DEFAULT_CHARSET);
    }

    /**
     * 打印1条换行
     */
    @Override
    public void printSingleLine() {
        if (!isOpened()) {
            return;
        }
        sendString("\r\n", DEFAULT_CHARSET);
    }

    /**
     * 切纸处理
     * @param fullcut
     * @param cutterHeight
     */
    @Override
    public void cutpaper(int fullcut, int cutterHeight) {
        if (!isOpened()) {
            return;
        }
        // Feeds fullcut - 3 through printLine's halving before the cut command: fullcut 7 gives 4
        // and then 2 line breaks, and fullcut 3 or less gives 1.
        printLine(fullcut - 3);
        sendData(ThermalCommand.T_1B6D);
    }

    /**
     * 检测指定值的当前状态
     * @param value
     * @return
     */
    @Override
    public boolean checkStatus(int value) {
        // Reports true whatever value is asked about.
        return true;
    }

    /**
     * 获取当前状态
     * @return
     */
    @Override
    public int getStatus() {
        return 0;
    }

    /**
     * 关闭打开的设备
     */
    @Override
    public void close() {
        boolean locked = false;
        try {
            mDeviceLock.acquire();
            locked = true;
            // The flag is cleared first so that print calls made meanwhile stop sending.
            mConnected.set(false);
            if (mThermalService != null) {
                // The field is set to null after cancelling, so a later open sees no old service
                // to cancel.
                mThermalService.cancelService();
                mThermalService = null;
            }
            releaseHandler();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) {
                mDeviceLock.release();
            }
        }
    }

    /**
     * 获取当前状态的错误描述
     * @return
     */
    @Override
    public String getError() {
        return null;
    }

    /**
     * 获取设备类型
     * @return
     */
    @Override
    public int getType() {
        return PrintManager.PRINTER_TYPE_THERMAL;
    }
}
