/*
 * Turns key-down events from a keyboard-style barcode scanner into whole scan strings. One shared
 * instance buffers the typed characters and passes the line to the listener when Enter arrives.
 */
package com.quanetia.android.device.peripheral.barcodescanner;

import android.view.KeyEvent;

/**
 * Barcode scanner gun that types like a keyboard: the characters of its key-down events are
 * collected until Enter, and the line goes to the scan listener.
 */
public class ScannerGunManager {
    /**
     * volatile makes sure the double-checked locking in getInstance publishes a fully built
     * object.
     */
    private static volatile ScannerGunManager sInstance;

    private final StringBuilder mBuffer = new StringBuilder();
    private OnScanListener mScanListener;

    public interface OnScanListener {
        void onResult(String data);
    }

    private ScannerGunManager() {
    }

    public static ScannerGunManager getInstance() {
        if (sInstance == null) {
            synchronized (ScannerGunManager.class) {
                if (sInstance == null) {
                    sInstance = new ScannerGunManager();
                }
            }
        }
        return sInstance;
    }

    public void setScanListener(OnScanListener listener) {
        mScanListener = listener;
    }

    public void dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Only key-down events count, so one key press adds one character, not two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            String data = mBuffer.toString();
            mBuffer.setLength(0);
            OnScanListener listener = mScanListener;
            // The buffer is cleared before the listener runs, and an empty line, such as Enter
            // pressed alone, reaches no one.
            if (listener != null && !data.isEmpty()) {
                listener.onResult(data);
            }
            return;
        }
        int c = event.getUnicodeChar();
        // getUnicodeChar returns 0 for keys with no character, such as Shift, so those are
        // skipped.
        if (c != 0) {
            mBuffer.append((char) c);
        }
    }
}
