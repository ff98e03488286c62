/*
 * Holds the context, transport type and config that a biometric device is built with. The
 * constructor creates its transport once through TransportDevice.create, and subclasses then drive
 * that transport's init, open and close themselves.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import java.util.Map;

/**
 * Base of the biometric devices: holds the transport chosen by type and config.
 */
public abstract class BiometricDevice {
    protected final Context context;
    protected final TransportType transportType;
    protected final Map<String, Object> config;
    protected TransportDevice transportDevice;

    public BiometricDevice(Context context, TransportType transport, Map<String, Object> config) {
        this.context = context;
        this.transportType = transport;
        this.config = config;
        // Only builds the transport object; no port or USB device is touched until a subclass
        // calls init and open.
        this.transportDevice = TransportDevice.create(context, transport, config);
    }

    public TransportType getTransportType() {
        return transportType;
    }
}
