package com.quanetia.android.device.camera;

public final class R {
    private R() {
    }
}
