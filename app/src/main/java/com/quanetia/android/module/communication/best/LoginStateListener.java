/*
 * Callback for login state changes and for restarts of data synchronization.
 */
package com.quanetia.android.module.communication.best;

public interface LoginStateListener {

    public void onLoginStateChanged(boolean newState);

    public void onDataSyncRestart();
}
