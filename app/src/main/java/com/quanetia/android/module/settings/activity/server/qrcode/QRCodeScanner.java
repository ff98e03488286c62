/*
 * Decodes NV21 camera frames for QR content on a single background thread shared through one
 * process-wide instance. At most one decode runs at a time, and frames that arrive while it is
 * busy are dropped. Setting a non-null callback prepares the decoder and enables scanning. Setting
 * null disables scanning, stops the worker and releases the decoder. Decoded text goes to the
 * callback on the worker thread.
 */
package com.quanetia.android.module.settings.activity.server.qrcode;

import android.text.TextUtils;

import com.quanetia.android.qrcode.ZbarUtils;
import com.quanetia.android.util.ThreadFactory;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class QRCodeScanner {
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile QRCodeScanner sInstance;

    private ExecutorService mScanExecutor;
    private Future<?> mScanTask;
    private Callback mCallback;
    /**
     * Checked both before queuing and inside the task, so clearing the callback stops new and
     * already queued decodes.
     */
    private AtomicBoolean mCancelled = new AtomicBoolean(false);

    private byte[] mNV21ImageBuf;
    private int mNV21ImageWidth;
    private int mNV21ImageHeight;

    private QRCodeScanner() {
    }

    public static QRCodeScanner getInstance() {
        if (sInstance == null) {
            synchronized (QRCodeScanner.class) {
                if (sInstance == null) {
                    sInstance = new QRCodeScanner();
                }
            }
        }
        return sInstance;
    }

    /**
     * Interrupts the worker and drops the executor, task and buffer, so the next scan starts with
     * a fresh executor and a new copy.
     */
    public void cancel() {
        if (mScanExecutor != null && !mScanExecutor.isShutdown()) {
            mScanExecutor.shutdownNow();
        }
        if (mScanTask != null && !mScanTask.isDone()) {
            mScanTask.cancel(true);
        }

        mScanExecutor = null;
        mScanTask = null;
        mNV21ImageBuf = null;
    }

    public void scan(byte[] nv21ImageBuf, int nv21ImageWidth, int nv21ImageHeight) {
        if (mCancelled.get()) {
            return;
        }

        // A frame is skipped while the previous decode is still running, instead of being queued.
        if (mScanTask != null && !mScanTask.isDone()) {
            return;
        }

        if (mScanExecutor == null || mScanExecutor.isShutdown()) {
            mScanExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("QRCodeScanner", Thread.MAX_PRIORITY));
        }

        // The buffer is reused when the size matches; for example, every 640x480 NV21 frame is
        // 460800 bytes, so only the first frame allocates. The decode works on this copy, so the
        // caller may keep using its own array.
        if (mNV21ImageBuf != null && mNV21ImageBuf.length == nv21ImageBuf.length) {
            System.arraycopy(nv21ImageBuf, 0, mNV21ImageBuf, 0, nv21ImageBuf.length);
        } else {
            mNV21ImageBuf = Arrays.copyOf(nv21ImageBuf, nv21ImageBuf.length);
        }
        this.mNV21ImageWidth = nv21ImageWidth;
        this.mNV21ImageHeight = nv21ImageHeight;
        mScanTask = mScanExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Checked again because the callback may have been cleared between submit and run.
                if (mCancelled.get()) {
                    return;
                }

                String scanData = ZbarUtils.getInstance().decodeNv21Image(mNV21ImageBuf, mNV21ImageWidth, mNV21ImageHeight);
                if (TextUtils.isEmpty(scanData)) {
                    return;
                }
                // Runs on the scanner thread, not the UI thread.
                if (mCallback != null) {
                    mCallback.onQRCodeScanned(scanData);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
        if (callback == null) {
            // The flag is set before cancel, so scan calls made meanwhile return early.
            mCancelled.set(true);
            cancel();
            ZbarUtils.getInstance().destroyScanner();
        } else {
            ZbarUtils.getInstance().setupScanner();
            mCancelled.set(false);
        }
    }

    public interface Callback {
        void onQRCodeScanned(String data);
    }
}
