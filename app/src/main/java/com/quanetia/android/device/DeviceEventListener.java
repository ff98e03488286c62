/*
 * Callback that receives a dispatched GenericDeviceEvent and answers with a boolean.
 */
package com.quanetia.android.device;

public interface DeviceEventListener {
    boolean onEventDispatched(GenericDeviceEvent event);
}
