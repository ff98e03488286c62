/*
 * Lifecycle contract for a communication service: activate, deactivate, reboot and query
 * activation, each reporting a boolean where declared.
 */
package com.quanetia.android.communication;

public interface ICommunicationService {
    boolean activate();

    void deactivate();

    /**
     * 重启设备
     */
    boolean reboot();

    boolean isActivated();
}
