package com.quanetia.android.device;

public final class R {
    private R() {
    }
}
