package com.quanetia.android.device.fpsensor;

public final class R {
    private R() {
    }

    public static final class xml {

        public final static int fpsensor_device_filter = 2131951621;
        public final static int fpsensor_no_driver_device_filter = 2131951622;

        private xml() {
        }
    }
}
