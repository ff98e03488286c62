package com.quanetia.android.util;

public final class R {

    private R() {
        // Do nothing!
    }

}
