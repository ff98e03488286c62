package com.quanetia.android.module.communication.provider;

/**
 * Listener for changes in the message queue.
 *
 */
public interface MessageQueueChangedListener {
    /**
     * Called with an int command code whenever the message queue changes.
     */
    void onChange(int command);
}
