/*
 * Callback notified by an Observable together with the extra payload set on it.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

public interface Observer {
    void update(Observable observable, Object extra);
}
