/*
 * Drives a printer on a serial port by turning each print, layout and paper call into PrintCmd
 * byte commands and sending them through one SerialHelper, which open() creates lazily and close()
 * discards. Every send is skipped while no helper exists. Printer status flows the other way: the
 * first byte of a reply is decoded by PrintCmd.CheckStatus4 into mStatus, where -1 means unknown,
 * 0 normal, 7 out of paper and 8 paper nearly out. submit() clears the status, sends a status
 * query and waits up to three seconds on a latch, which the receive callback or close() releases.
 */
package com.quanetia.android.device.peripheral.printer;

import android.graphics.Bitmap;
import android.util.Log;

import com.garnovex.cmd.PrintCmd;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class SerialPrintDevice extends PrintDevice {
    private static final String TAG = SerialPrintDevice.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String SPACER = "\n";
    public static final String SPACER2 = "\n\n";

    private static final String DEFAULT_PORT = "/dev/ttyS1";
    private static final String DEFAULT_BAUDRATE = "115200";

    private SerialHelper mSerialHelper = null;
    private DispatchQueueThread mDispatchQueue;
    /**
     * Last decoded printer status, shared between the serial receive callback and callers of
     * getStatus. -1 means no reply has been decoded since the last reset.
     */
    private AtomicInteger mStatus = new AtomicInteger(-1);
    /**
     * Latch a submit() call waits on. It is counted down by a status reply in the receive
     * callback, or by close() or a later submit() releasing a stale waiter, and is replaced on
     * each submit.
     */
    private CountDownLatch mSubmit;

    /**
     * Used only when open() builds a new helper. The rate is kept as the string passed to
     * setBaudRate.
     */
    private String mPort = DEFAULT_PORT;
    private String mBaudrate = DEFAULT_BAUDRATE;

    public SerialPrintDevice() {
    }

    /**
     * [打开串口 ]
     *
     * @param serialHelper :串口实体
     * @return true if success
     */
    private boolean openCommInternally(SerialHelper serialHelper) {
        // Returns true at once when the shared helper is already open. Otherwise it opens the
        // given helper and reports false if opening throws a security, I/O or invalid-parameter
        // exception.
        if (mSerialHelper.isOpen()) return true;
        try {
            if (serialHelper != null) {
                serialHelper.open();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidParameterException e) {
            return false;
        }
        return true;
    }

    /**
     * [关闭串口]
     *
     * @param serialHelper :串口实体
     */
    private void closeCommInternally(SerialHelper serialHelper) {
        // Stops sending before closing the port; a null helper is ignored.
        if (serialHelper != null) {
            serialHelper.stopSend();
            serialHelper.close();
        }
    }

    private void cleanPrinter() {
        if (mSerialHelper != null) {
            mSerialHelper.send(PrintCmd.SetClean());
        }
    }

    private void printFeedCutpaper(int feed, int n) throws IOException {
        // Feeds the given number of lines, sends the cut command with n, then the clean command,
        // in that order.
        if (mSerialHelper != null) {
            mSerialHelper.send(PrintCmd.PrintFeedline(feed));
            mSerialHelper.send(PrintCmd.PrintCutpaper(n));
            cleanPrinter();
        }

    }

    /**
     * Dispatch receiving data.
     *
     * @param comBean Data
     */
    private void dispatchRecvData(ComBean comBean) {
        if (comBean == null) {
            Log.d(TAG, "Recv:" + (String) null);
            return;
        }
        // Status is set to -1 first, so a failed decode leaves it unknown, and then to the value
        // CheckStatus4 derives from the first received byte. An empty byte array throws inside the
        // try and is logged, which leaves -1. Only 0 and 8 are logged as success, matching
        // checkStatus.
        mStatus.set(-1);
        StringBuilder sMsg = new StringBuilder();
        try {
            sMsg.append("");
            sMsg.append(PrintUtils.byteArrToHex(comBean.bRec));
            int status = PrintCmd.CheckStatus4(comBean.bRec[0]);
            mStatus.set(status);
            sMsg.append("");
            switch (status) {
                case 0:
                    sMsg.append("normal");
                    break;
                case 8:
                    sMsg.append("paperWillExh");
                    break;
                case 7:
                    sMsg.append("paperExh");
                    break;
                default:
                    sMsg.append("abnormal");
                    break;
            }

            if (status == 8 || status == 0) {
                Log.d(TAG, "Print succeeded");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Send commands.
     *
     * @param portHelper Serial port connection
     * @param sOut       Command character string
     * @param iFlag      The flag whether command sent by character or by hex
     */
    private void sendPortData(SerialHelper portHelper, String sOut, int iFlag) {
        try {
            // A closed or null port is only logged. iFlag 0 converts the text with getHexResult
            // before sending it as hex, 1 sends the string as hex unchanged, and any other flag
            // sends nothing.
            if (portHelper == null || !portHelper.isOpen()) {
                Log.e(TAG, "Serialport is not opened");
                return;
            }

            if (iFlag == 0) {
                portHelper.sendHex(PrintUtils.getHexResult(sOut));
            } else if (iFlag == 1) {
                portHelper.sendHex(sOut);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The new port and rate take effect only if no helper exists yet, because open() configures
     * the port only when it creates the helper. For example, open("/dev/ttyS3", 9600) on a fresh
     * or closed device opens that port with rate "9600".
     */
    public void open(String port, int baudrate) {
        mPort = port;
        mBaudrate = String.valueOf(baudrate);
        this.open();
    }

    public boolean open() {
        // The helper is built once and reused. Its receive callback hands replies to the dispatch
        // queue when one is set; otherwise it decodes the status itself and releases a waiting
        // submit().
        if (mSerialHelper == null) {
            mSerialHelper = new SerialHelper() {
                @Override
                protected void onDataReceived(ComBean comBean) {
                    if (comBean == null) return;
                    if (mDispatchQueue != null) {
                        mDispatchQueue.addQueue(comBean);
                    } else {
                        mStatus.set(-1);
                        int status = PrintCmd.CheckStatus4(comBean.bRec[0]);
                        mStatus.set(status);
                        Log.i(TAG, "Printer status:" + status);
                        // Releasing the latch here is what lets submit() return before its
                        // three-second timeout.
                        if (mSubmit != null && mSubmit.getCount() > 0) {
                            mSubmit.countDown();
                        }
                    }
                }
            };
            // The same GetStatus4 command that submit() sends is set as the helper's loop data.
            mSerialHelper.setbLoopData(PrintCmd.GetStatus4());
            mSerialHelper.setPort(mPort);
            mSerialHelper.setBaudRate(mBaudrate);
        }
        // Runs on every call, so calling open() again after a failed open retries with the
        // existing helper.
        return openCommInternally(mSerialHelper);
    }

    @Override
    public boolean open(Map<String, String> params) {
        // Params are merged into the inherited map but not read here; the port and rate still come
        // from mPort and mBaudrate.
        if (params != null) {
            mParams.putAll(params);
        }
        return this.open();
    }

    @Override
    public boolean isOpened() {
        if (mSerialHelper == null) return false;
        return mSerialHelper.isOpen();
    }

    /**
     * Returns the last decoded status without querying the printer; submit() fetches a fresh one.
     */
    @Override
    public int getStatus() {
        return this.mStatus.get();
    }

    @Override
    public String getError() {
        // Maps the current status to a Chinese message: -1 failed to get status, 0 normal, 7 out
        // of paper and please replace it, 8 the paper-nearly-exhausted constant, and anything else
        // abnormal.
        int status = getStatus();
        if (status == -1) {
            return "获取状态失败";
        } else if (status == 0) {
            return "正常";
        } else if (status == 7) {
            return "缺纸，请换纸";
        } else if (status == 8) {
            return Constant.PaperWillExhausted_CN;
        }
        return "异常";
    }

    @Override
    public boolean submit() {
        // Any earlier submit still waiting is released first with status -1, so it reports
        // failure.
        if (mSubmit != null && mSubmit.getCount() > 0) {
            mStatus.set(-1);
            mSubmit.countDown();
        }
        // Reset to -1 so that a timeout with no reply reports failure rather than a stale status.
        mStatus.set(-1);
        if (mSerialHelper != null) {
            mSerialHelper.send(PrintCmd.GetStatus4());
        }
        // A new latch is made per call. The await result is ignored: after three seconds with no
        // reply the status is still -1, and checkStatus returns false.
        mSubmit = new CountDownLatch(1);
        try {
            mSubmit.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return checkStatus(this.getStatus());
    }

    @Override
    public void clean() {
        cleanPrinter();
    }

    @Override
    public void setLineSpace(int space) {
        if (mSerialHelper != null) {
            mSerialHelper.send(PrintCmd.SetLinespace(space));
        }
    }

    @Override
    public void setLeftMargin(int margin) {
        if (mSerialHelper != null) {
            mSerialHelper.send(PrintCmd.SetLeftmargin(margin));
        }
    }

    @Override
    public void setRightMargin(int margin) {
        if (mSerialHelper != null) {
            mSerialHelper.send(PrintCmd.SetRightmargin(margin));
        }
    }

    @Override
    public void printTitle(String title) {
        if (mSerialHelper != null) {
            // Alignment 1 and size (1,1) apply only to the title. Both are then set to 0 rather
            // than to their earlier values, so later text uses alignment 0 and size 0,0.
            mSerialHelper.send(PrintCmd.SetAlignment(1));
            mSerialHelper.send(PrintCmd.SetSizetext(1, 1));
            mSerialHelper.send(PrintCmd.PrintString(title, 0));
            mSerialHelper.send(PrintCmd.SetAlignment(0));
            mSerialHelper.send(PrintCmd.SetSizetext(0, 0));
        }
    }

    @Override
    public void printString(String str, boolean isbold) {
        if (mSerialHelper != null) {
            // Bold is switched on only around this string and then turned off.
            if (isbold) {
                mSerialHelper.send((PrintCmd.SetBold(1)));
            }
            mSerialHelper.send(PrintCmd.PrintString(str, 0));
            if (isbold) {
                mSerialHelper.send(PrintCmd.SetBold(0));
            }
        }
    }

    @Override
    public void printString(String str, int textSize) {
        if (mSerialHelper != null) {
            // A size of 0 or less sends no size commands. For example, textSize 2 sends
            // SetSizetext(2,2), the text, then SetSizetext(0,0).
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(textSize, textSize));
            }
            mSerialHelper.send(PrintCmd.PrintString(str, 0));
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(0, 0));
            }
        }
    }

    @Override
    public void printStringNoWrap(String str, int textSize) {
        if (mSerialHelper != null) {
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(textSize, textSize));
            }
            // Mode 1 is passed to PrintString here, where the other string methods pass 0.
            mSerialHelper.send(PrintCmd.PrintString(str, 1));
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(0, 0));
            }
        }
    }

    @Override
    public void printStringNoWrap(String str, int textSize, boolean isBold) {
        if (mSerialHelper != null) {
            if (isBold) {
                mSerialHelper.send(PrintCmd.SetBold(1));
            }
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(textSize, textSize));
            }
            mSerialHelper.send(PrintCmd.PrintString(str, 1));
            if (isBold) {
                mSerialHelper.send(PrintCmd.SetBold(0));
            }
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(0, 0));
            }
        }
    }

    @Override
    public void printString(String str, int textSize, int alignment) {
        if (mSerialHelper != null) {
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(textSize, textSize));
            }
            // Alignment is only changed when positive, so 0 keeps the current alignment; a
            // positive value is reset to 0 afterwards.
            if (alignment > 0) {
                mSerialHelper.send(PrintCmd.SetAlignment(alignment));
            }
            mSerialHelper.send(PrintCmd.PrintString(str, 0));
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(0, 0));
            }
            if (alignment > 0) {
                mSerialHelper.send(PrintCmd.SetAlignment(0));
            }
        }
    }

    @Override
    public void printString(String str, int textSize, int alignment, boolean isbold) {
        // Combines the bold, size and alignment rules of the simpler overloads. Each setting
        // changed before the text is reset after it, in the order bold, size, alignment.
        if (mSerialHelper != null) {
            if (isbold) {
                mSerialHelper.send(PrintCmd.SetBold(1));
            }
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(textSize, textSize));
            }
            if (alignment > 0) {
                mSerialHelper.send(PrintCmd.SetAlignment(alignment));
            }
            mSerialHelper.send(PrintCmd.PrintString(str, 0));
            if (isbold) {
                mSerialHelper.send(PrintCmd.SetBold(0));
            }
            if (textSize > 0) {
                mSerialHelper.send(PrintCmd.SetSizetext(0, 0));
            }
            if (alignment > 0) {
                mSerialHelper.send(PrintCmd.SetAlignment(0));
            }
        }
    }

    @Override
    public void printString(String str) {
        if (mSerialHelper != null) {
            // Sends the text with mode 0 under whatever settings are current, changing none.
            mSerialHelper.send(PrintCmd.PrintString(str, 0));
        }
    }

    @Override
    public void printQRCode(String data, int size) {
        if (mSerialHelper != null) {
            // The third and fourth PrintQrcode arguments are fixed at 7 and 1; the errorLevel
            // overload replaces only the 7.
            mSerialHelper.send(PrintCmd.PrintQrcode(data, size, 7, 1));
        }
    }

    @Override
    public void printQRCode(String data, int size, int errorLevel) {
        if (mSerialHelper != null) {
            mSerialHelper.send(PrintCmd.PrintQrcode(data, size, errorLevel, 1));
        }
    }

    @Override
    public void printQRCode(String data) {
        // Default size 14 goes through the two-argument overload, so it also uses 7 and 1.
        printQRCode(data, 14);
    }

    @Override
    public void print1Dbar(String data) {
        if (mSerialHelper != null) {
            // The barcode is sent between alignment 1 and a reset to 0, with its other PrintCmd
            // arguments fixed.
            mSerialHelper.send(PrintCmd.SetAlignment(1));
            mSerialHelper.send(PrintCmd.Print1Dbar(2, 100, 0, 2, 10, data));
            mSerialHelper.send(PrintCmd.SetAlignment(0));
        }
    }

    @Override
    public void printImage(Bitmap bitmap) {
        if (mSerialHelper != null) {
            // Pixels are read row by row into one int array with a stride equal to the width, and
            // passed with the dimensions; a 384 by 100 bitmap gives 38400 ints.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            mSerialHelper.send(PrintCmd.PrintDiskImagefile(pixels, width, height));
        }
    }

    @Override
    public void printLine(int count) {
        // Sends one single-line feed per count, so count 3 makes three separate sends, and zero or
        // a negative count sends nothing.
        for (int i = 0; i < count; i++) {
            if (mSerialHelper != null) {
                mSerialHelper.send((PrintCmd.PrintFeedline(1)));
            }
        }
    }

    @Override
    public void printSingleLine() {
        if (mSerialHelper != null) {
            mSerialHelper.send((PrintCmd.PrintFeedline(1)));
        }
    }

    @Override
    public void cutpaper(int lineCount, int n) {
        // An IOException from the feed-and-cut sequence is printed and swallowed, so callers get
        // no failure signal.
        try {
            printFeedCutpaper(lineCount, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // A pending submit() is released with status -1, so it returns false instead of waiting
        // out its timeout.
        if (mSubmit != null && mSubmit.getCount() > 0) {
            mStatus.set(-1);
            mSubmit.countDown();
        }
        // Nulling the helper makes the next open() build a fresh one with the current port and
        // rate.
        if (mSerialHelper != null) {
            closeCommInternally(mSerialHelper);
            mSerialHelper = null;
        }
    }

    @Override
    public boolean checkStatus(int nStatus) {
        // Only normal (0) and paper nearly out (8) pass; 7, -1 and every other code fail.
        if (nStatus == 8 || nStatus == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        return PrintManager.PRINTER_TYPE_SERIAL;
    }

    /**
     * Worker that drains queued replies one at a time through dispatchRecvData, pausing 500 ms
     * after each, until interrupted. When the queue is empty it polls again immediately.
     */
    private class DispatchQueueThread extends Thread {
        private Queue<ComBean> mQueueList = new LinkedList<>();

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                final ComBean mComBean = mQueueList.poll();
                if (mComBean != null) {
                    dispatchRecvData(mComBean);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /**
         * Add byte data ComBean to one queue.
         * @param comBean Byte data class
         */
        public synchronized void addQueue(ComBean comBean) {
            // Items are appended in arrival order and dispatched first in, first out.
            if (mQueueList != null) {
                mQueueList.add(comBean);
            }
        }
    }


}
