package com.quanetia.android.biometric.recognizer;

public final class R {
    private R() {
    }
}
