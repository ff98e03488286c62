package com.quanetia.android.device.peripheral;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int barcode_scanner_device_filter = 2131951616;

        private xml() {
        }
    }
}
