/*
 * Decodes QR codes from NV21 camera frames on one background thread and hands each non-empty
 * result to a registered callback. One shared instance is created lazily with double-checked
 * locking on the volatile field. setCallback must come first: a non-null callback sets up the
 * ZbarUtils scanner and clears the cancelled flag, while null sets the flag, tears down the
 * executor and task, and destroys the scanner. scan then takes at most one frame at a time and
 * drops frames while a decode is pending.
 */
package com.quanetia.android.module.workbench.qrcode;

import android.os.Process;
import android.text.TextUtils;

import com.quanetia.android.qrcode.ZbarUtils;
import com.quanetia.android.util.ThreadFactory;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class QRCodeScanner {
    public interface Callback {
        void onQRCodeScanned(String qrcode);
    }

    /**
     * Checked both before a frame is accepted and again when the queued task starts, so a task
     * queued before setCallback(null) does no decoding.
     */
    private AtomicBoolean mCancelled = new AtomicBoolean(false);

    private ExecutorService mScanExecutor;
    private Future<?> mScanTask;
    private Callback mCallback;

    private byte[] mNV21ImageBuf;
    private int mNV21ImageWidth;
    private int mNV21ImageHeight;

    private static volatile QRCodeScanner sInstance = null;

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

    public void scan(byte[] nv21Image, int width, int height) {
        if (mCancelled.get()) {
            return;
        }

        // Frames arriving while a decode is still pending are dropped rather than queued, which
        // also keeps the shared buffer from being overwritten mid-decode.
        if (mScanTask != null && !mScanTask.isDone()) {
            return;
        }

        if (mScanExecutor == null || mScanExecutor.isShutdown()) {
            mScanExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("QRCodeScanner", Process.THREAD_PRIORITY_BACKGROUND));
        }

        // The frame is copied because the caller may reuse its array; the buffer is reallocated
        // only when the frame size changes, e.g. a 640x480 NV21 frame is 460800 bytes and later
        // frames of that size reuse it.
        if (mNV21ImageBuf == null || mNV21ImageBuf.length != nv21Image.length) {
            mNV21ImageBuf = Arrays.copyOf(nv21Image, nv21Image.length);
        } else {
            System.arraycopy(nv21Image, 0, mNV21ImageBuf, 0, nv21Image.length);
        }
        mNV21ImageWidth = width;
        mNV21ImageHeight = height;

        mScanTask = mScanExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mCancelled.get()) {
                    return;
                }

                String qrcode = ZbarUtils.getInstance().decodeNv21Image(mNV21ImageBuf, mNV21ImageWidth, mNV21ImageHeight);
                if (TextUtils.isEmpty(qrcode)) {
                    return;
                }

                // Read once into a local so a concurrent setCallback cannot change it between the
                // null check and the call; the callback runs on the scan thread.
                Callback callback = mCallback;
                if (callback != null) {
                    callback.onQRCodeScanned(qrcode);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
        if (callback == null) {
            mCancelled.set(true);
            cancel();
            ZbarUtils.getInstance().destroyScanner();
        } else {
            ZbarUtils.getInstance().setupScanner();
            mCancelled.set(false);
        }
    }
}
