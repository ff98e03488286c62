/*
 * Combines the device lifecycle with Runnable, adding start/stop, pause state, a wait interval and
 * doRun.
 */
package com.quanetia.android.device;

public interface RunnableDeviceInterface extends DeviceInterface, Runnable {
    void start();

    void stop();

    boolean isPaused();

    long getWaitInterval();

    int doRun();
}
