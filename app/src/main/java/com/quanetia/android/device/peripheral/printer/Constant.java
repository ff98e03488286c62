/*
 * Printer text constants; the private constructor blocks instances.
 */
package com.quanetia.android.device.peripheral.printer;

/**
 * Printer messages.
 */
public class Constant {
    public static final String PaperWillExhausted_CN = "纸将尽";

    private Constant() {
    }
}
