package com.quanetia.android.biometric.core.device;

/**
 * How a biometric device is reached: USB bulk, USB mass-storage (SCSI), a named serial port, or the
 * board's built-in serial port.
 */
public enum TransportType {
    USB,
    USBSCSI,
    SERIALPORT,
    HHSERIALPORT
}
