/*
 * Callbacks to show progress by type, refresh it, set its message and state, and redraw
 * everything.
 */
package com.quanetia.android.module.workbench.view;

public interface WorkbenchStateProgressListener {
    void showProgress(int type);

    void updateProgress();

    void updateProgressMessage(String message);

    void updateProgressState(int state);

    void invalidateAll();
}
