/*
 * Transaction that runs a queue of child transactions one after another on the same context and
 * channel, while acting toward callers as a single Transaction. build() fills the queue during
 * construction, subscribe() sends the first child that accepts, and each resolve() passes the
 * response to the head child. When a child succeeds, the next queued child inherits its params and
 * is subscribed; result() and onResult report the group outcome only when the chain stops
 * advancing. Child callbacks are wrapped so that listeners see the group, and in async mode
 * responses are resolved on the channel's event loop.
 */
package com.quanetia.android.module.communication.best.transaction;

import android.content.Context;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.Channel;
import io.netty.util.concurrent.Future;

import java.util.Iterator;

public abstract class TransactionGroup extends Transaction {

    /**
     * Holds the child transactions; the head is the one currently in flight.
     */
    private TransactionQueue mQueue;
    /**
     * Futures for the async subscribe and the async resolve, cancelled together by
     * cancelGroupAsyncTask().
     */
    private Future<?> mGroupAsyncTask;
    private Future<?> mGroupAsyncTask2;
    /**
     * Set once subscribeAsync() runs; from then on, resolve() hands responses to the event loop
     * and returns ENQUEUED.
     */
    private boolean mSubscribeAsynchronously;

    public TransactionGroup() {
        super();

        init();
    }

    public TransactionGroup(Context context, Channel channel, TransactionCallback callback) {
        super(context, channel, callback);

        init();
    }

    /**
     * build() runs from the constructor, before the subclass's own field initializers, so it can
     * rely only on state set up here or in Transaction.
     */
    private void init() {
        mQueue = new TransactionQueue();

        build();
    }

    private void cancelGroupAsyncTask() {
        if (mGroupAsyncTask != null && !mGroupAsyncTask.isDone()) {
            mGroupAsyncTask.cancel(false);
        }

        mGroupAsyncTask = null;

        if (mGroupAsyncTask2 != null && !mGroupAsyncTask2.isDone()) {
            mGroupAsyncTask2.cancel(false);
        }

        mGroupAsyncTask2 = null;
    }

    /**
     * Resolves the response with the head child and advances the chain. On success the next child
     * that accepts is sent and PROCEEDING is returned; otherwise the child's result is reported as
     * the group result.
     */
    private Result resolveInternally(final Transaction current, GenericMessageBody resp) throws ProtocolException {
        if (isCancelled()) {
            LogTag.info("zkcommunication", "The transaction group was cancelled");
            return null;
        }

        // peek() has just reset current's callback to null, so this wrapper has nothing to forward
        // unless a callback was set on current in between.
        Result result = current.resolve(resp, new TransactionGroupCallback(current.getCallback()));
        if (Result.isSucceeded(result)) {
            // Removes the finished child; its params are handed to the next child below so that
            // values gathered earlier reach later steps.
            Transaction last = dequeue();
            boolean subscribed = false;
            Transaction newTransaction;
            // Move on to the next queued transaction, skipping those that cannot be subscribed
            do {
                newTransaction = peek();
                if (newTransaction != null) {
                    // Example: params {a=1} on the finished child are merged into the next child's
                    // map and override that child's own value for a.
                    newTransaction.withParams(last.getParams());
                    // This callback only copies the new mid to the group; the outside listener is
                    // not told about intermediate subscriptions.
                    subscribed = newTransaction.subscribe(new TransactionCallback() {
                        @Override
                        public void onSubscribed(Transaction transaction, String mid) {
                            TransactionGroup.this.setMid(mid);
                        }

                        @Override
                        public void onUnsubscribed(Transaction transaction) {

                        }

                        @Override
                        public void onResult(Transaction transaction, String mid, Result result) {

                        }

                        @Override
                        public void onDeviceOptionsChanged(Context context, Channel channel) {

                        }

                        @Override
                        public void onReplied(Transaction transaction) {

                        }

                        @Override
                        public void onError(Transaction transaction, Throwable throwable) {

                        }

                        @Override
                        public void onCompleted(Transaction transaction) {

                        }
                    });
                    // A child that refuses is dropped, and the loop tries the one after it.
                    if (!subscribed) {
                        dequeue();
                    }
                }
            } while (!subscribed && newTransaction != null && !isCancelled());

            // result() and onResult are skipped while the chain continues; they run once the queue
            // runs out or a child does not succeed.
            if (subscribed) {
                return Result.PROCEEDING;
            }
        }

        // A failed child abandons all remaining children.
        if (Result.isFailed(result)) {
            clear();
        }

        // current.resolve has already sent the child's reply. super.reply() runs Transaction.reply
        // on the group, whose newResponse returns null, so it only stops the group timer and sends
        // nothing.
        if (Result.isReply(result)) {
            super.reply();
            result(resp, result);
        } else {
            result(resp, result);
            if (getCallback() != null) {
                getCallback().onResult(this, getMid(), result);
            }
        }

        return result;
    }

    /**
     * Id of the head child, or null when the queue is empty; it is final so the group always
     * mirrors its current step.
     */
    @Override
    public final String getId() {
        Transaction current = peek();
        if (current != null) {
            return current.getId();
        }

        return null;
    }

    /**
     * Subscribes the first child that accepts and drops the ones that refuse; an empty queue
     * counts as immediate success and reports result(null, SUCCEEDED). Returns false when the
     * context or channel is inactive, or when the group is cancelled before any child accepts.
     */
    @Override
    public boolean subscribe() throws ProtocolException {
        boolean subscribed = false;
        do {
            Transaction newTransaction = peek();
            if (!isTargetActive()) {
                break;
            }

            if (newTransaction == null) {
                result(null, Result.SUCCEEDED);
                subscribed = true;
                break;
            }

            // The wrapper records the child's mid on the group and forwards events to the group's
            // callback, with the group as the source.
            subscribed = newTransaction.subscribe(new TransactionGroupCallback(getCallback()));
            if (!subscribed) {
                dequeue();
            }
        } while (!subscribed && !isCancelled());

        return subscribed;
    }

    public abstract void build();

    /**
     * The group sends nothing itself: these methods return null, so
     * Transaction.subscribe(callback) and Transaction.reply(callback) called on the group never
     * write to the channel.
     */
    @Override
    public Object buildRequestPayload() {
        return null;
    }

    @Override
    public Object buildResponsePayload() {
        return null;
    }

    @Override
    public GenericMessageBody newRequest(Object payload) {
        return null;
    }

    @Override
    public GenericMessageBody newResponse(Object payload) {
        return null;
    }

    /**
     * Makes the same checks as Transaction.subscribeAsync but runs the group's own subscribe(),
     * and switches the group into async mode before submitting.
     */
    @Override
    public void subscribeAsync() throws ProtocolException {
        if (getChannel() == null ||
                getChannel().eventLoop() == null ||
                getChannel().eventLoop().isShutdown() ||
                getChannel().eventLoop().isShuttingDown()) {
            if (getCallback() != null) {
                getCallback().onError(this, new NullPointerException("The channel was closed"));
            }

            throw new ProtocolException("The channel was closed");
        }

        if (isCancelled()) {
            LogTag.info("zkcommunication", "The transaction group was cancelled");
            return;
        }

        mSubscribeAsynchronously = true;
        mGroupAsyncTask = getChannel().eventLoop().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!subscribe() && getCallback() != null) {
                        getCallback().onUnsubscribed(TransactionGroup.this);
                    }
                } catch (ProtocolException e) {
                    if (getCallback() != null) {
                        getCallback().onError(TransactionGroup.this, e);
                    }

                }
            }
        });
    }

    /**
     * Replies for the head child with a wrapper around the group's callback; returns false when
     * the queue is empty.
     */
    @Override
    public boolean reply() {
        Transaction newTransaction = peek();
        if (newTransaction != null) {
            return newTransaction.reply(new TransactionGroupCallback(getCallback()));
        }

        return false;
    }

    /**
     * Always PROCEEDING, so Transaction.resolve(resp, callback) called on the group never changes
     * its state.
     */
    @Override
    public Result process(GenericMessageBody resp) {
        return Result.PROCEEDING;
    }

    /**
     * An empty queue gives PROCEEDING with no effect. In async mode the work is posted to the
     * event loop and ENQUEUED is returned at once, with the real result only logged; a closed
     * event loop gives onError and FAILED. Otherwise resolveInternally runs on the calling thread.
     */
    @Override
    public Result resolve(final GenericMessageBody resp) throws ProtocolException {
        if (isCancelled()) {
            LogTag.info("zkcommunication", "The transaction group was cancelled");
            return null;
        }

        Result result;
        // Captured now so that the posted task resolves against this child.
        final Transaction current = peek();
        if (current == null) {
            result = Result.PROCEEDING;
        } else if (mSubscribeAsynchronously) {
            if (getChannel() == null ||
                    getChannel().eventLoop() == null ||
                    getChannel().eventLoop().isShutdown() ||
                    getChannel().eventLoop().isShuttingDown()) {
                if (getCallback() != null) {
                    getCallback().onError(this, new NullPointerException("The channel was closed"));
                }

                result = Result.FAILED;
            } else {
                mGroupAsyncTask2 = getChannel().eventLoop().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogTag.debug("zkbest", "Resolve ret:" + resolveInternally(current, resp));
                        } catch (ProtocolException e) {
                            if (getCallback() != null) {
                                getCallback().onError(TransactionGroup.this, e);
                            }

                        }
                    }
                });
                result = Result.ENQUEUED;
            }
        } else {
            result = resolveInternally(current, resp);
        }

        return result;
    }

    public abstract void result(GenericMessageBody resp, Result result);

    /**
     * Attaches the group's context and channel, keeping the child's own if still alive, and always
     * resets the child's callback to null, so children report only through the callbacks the group
     * passes in.
     */
    public Transaction peek() {
        Transaction transaction = mQueue.get();
        if (transaction != null) {
            transaction.withBaseResources(getContext(), getChannel(), null);
        }

        return transaction;
    }

    /**
     * Hands the group's resources to the removed transaction the same way peek() does.
     */
    public Transaction dequeue() {
        Transaction transaction = mQueue.take();
        if (transaction != null) {
            transaction.withBaseResources(getContext(), getChannel(), null);
        }

        return transaction;
    }

    /**
     * Children are added as they are; resources are attached only when peek() or dequeue() returns
     * them.
     */
    public void enqueue(Transaction transaction) {
        mQueue.put(transaction);
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public void clear() {
        mQueue.clear();
    }

    /**
     * Fixed at -1, so Transaction never starts a timer for the group itself; each child still uses
     * its own timeout.
     */
    @Override
    public final int getTimeout() {
        return -1;
    }

    /**
     * Throws, so a group timeout cannot be configured.
     */
    @Override
    public final Transaction setTimeout(int timeout) {
        throw new RuntimeException("Unsupported for transaction group.");
    }

    @Override
    public final void onTimeout() {
        throw new RuntimeException("Unsupported for transaction group.");
    }

    /**
     * Stops both async tasks, cancels every child not yet cancelled and detaches its observers,
     * empties the queue, then runs the base cancel for the group's own timer, flag and params.
     */
    @Override
    public void cancel() {
        cancelGroupAsyncTask();

        Iterator<Transaction> iterator = mQueue.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Transaction transaction = iterator.next();
                if (!transaction.isCancelled()) {
                    transaction.cancel();
                    transaction.removeAllObservers();
                }
            }
        }

        clear();
        super.cancel();
    }

    /**
     * Relays child events to an outside callback and substitutes the group as the transaction, so
     * listeners see one unit; with a null inner callback, every method except onSubscribed does
     * nothing.
     */
    private class TransactionGroupCallback implements TransactionCallback {
        private TransactionCallback mTransactionCallback;

        public TransactionGroupCallback(TransactionCallback callback) {
            mTransactionCallback = callback;
        }

        @Override
        public void onSubscribed(Transaction transaction, String mid) {
            // Keeps the group's mid in step with the child currently in flight.
            TransactionGroup.this.setMid(mid);

            if (mTransactionCallback != null) {
                mTransactionCallback.onSubscribed(TransactionGroup.this, mid);
            }
        }

        @Override
        public void onUnsubscribed(Transaction transaction) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onUnsubscribed(TransactionGroup.this);
            }
        }

        @Override
        public void onResult(Transaction transaction, String mid, Result result) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onResult(TransactionGroup.this, mid, result);
            }
        }

        @Override
        public void onDeviceOptionsChanged(Context context, Channel channel) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onDeviceOptionsChanged(context, channel);
            }
        }

        @Override
        public void onReplied(Transaction transaction) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onReplied(TransactionGroup.this);
            }
        }

        @Override
        public void onError(Transaction transaction, Throwable throwable) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onError(TransactionGroup.this, throwable);
            }
        }

        @Override
        public void onCompleted(Transaction transaction) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onCompleted(TransactionGroup.this);
            }
        }
    }
}
