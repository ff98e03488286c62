package com.quanetia.android.terminal.emulator;

/**
 * Hears how commands run by {@link TerminalEmulator} ended: onSuccess when they exited with 0,
 * onFailure when they exited otherwise, onError when they could not run; onComplete after each.
 */
public interface TermCallback {

    void onError(int errorCode);

    void onFailure();

    void onSuccess();

    void onComplete();
}
