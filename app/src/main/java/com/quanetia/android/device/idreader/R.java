package com.quanetia.android.device.idreader;

public final class R {
    private R() {
    }
}
