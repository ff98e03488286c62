package com.quanetia.android.device.peripheral.printer;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the printers PrintManager drives; keeps the parameters the printer was opened with.
 */
public abstract class PrintDevice implements PrintInterface {
    protected final Map<String, String> mParams = new HashMap<String, String>();

    public Map<String, String> getParams() {
        return mParams;
    }
}
