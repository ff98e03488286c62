/*
 * Listener for a transaction's life cycle: it receives the request's mid on subscribe, a notice
 * when an async subscribe fails, results or reply completion after a response, and channel or
 * protocol errors.
 */
package com.quanetia.android.module.communication.best.transaction;

import android.content.Context;

import io.netty.channel.Channel;

public interface TransactionCallback {
    void onSubscribed(Transaction transaction, String mid);

    void onUnsubscribed(Transaction transaction);

    void onResult(Transaction transaction, String mid, Transaction.Result result);

    void onDeviceOptionsChanged(Context context, Channel channel);

    void onReplied(Transaction transaction);

    void onError(Transaction transaction, Throwable throwable);

    void onCompleted(Transaction transaction);
}
