package com.quanetia.android.gui.widget;

/**
 * Told when the camera hands on a new preview frame.
 */
public interface OnPreviewFrameAvailableListener {
    /**
     * @param timestamp uptime in milliseconds at which the frame arrived
     */
    void onPreviewFrameAvailable(long timestamp);
}
