package com.quanetia.android.updater;

public final class R {
    private R() {}

    public static final class xml {
        public static final int update_apk_path = 0x7f13001a;

        private xml() {}
    }
}
