/*
 * Declares a Closeable receiver for a stream of results, with hooks for start, each item, an error
 * and completion.
 */
package com.quanetia.android.module.communication.best.transaction;

import java.io.Closeable;

public interface ResultCallback<T> extends Closeable {

    void onNext(T t);

    void onStart(Closeable closeable);

    void onError(Throwable th);

    void onComplete();
}
