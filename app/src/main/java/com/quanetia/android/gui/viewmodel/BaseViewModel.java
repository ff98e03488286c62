/*
 * Lifecycle hooks a view model exposes: initialize, reset and cleanup.
 */
package com.quanetia.android.gui.viewmodel;

public interface BaseViewModel {
    void initialize();
    void reset();
    void cleanup();
}
