/*
 * Runs a command as a chain of transactions kept in a private queue. exec lets the subclass decide
 * whether to run and fill the queue, then subscribes the head transaction. Each reply goes to the
 * head; on success the head is removed, its params are passed to the next transaction, and that
 * one is subscribed, while any transaction that refuses to subscribe is dropped. A failed result
 * clears the rest of the queue. The command's id is the head's id, and transaction events are
 * re-issued with the command as their source.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.content.Context;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionCallback;
import com.quanetia.android.module.communication.best.transaction.TransactionManager;
import com.quanetia.android.module.communication.best.transaction.TransactionQueue;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.Channel;

public abstract class StubCommand<K, P> extends Command<K, P> {
    /**
     * Callers read the queue through peek or dequeue, which bind the command's context and channel
     * to the transaction they return.
     */
    private TransactionQueue mQueue = new TransactionQueue();

    /**
     * Returns null once the queue is empty, so the id changes as the chain advances.
     */
    @Override
    public final String getId() {
        Transaction transaction = peek();
        return transaction != null ? transaction.getId() : null;
    }

    @Override
    public boolean allowSubscribe() {
        return true;
    }

    /**
     * Transactions whose subscribe returns false are dequeued and the next one is tried; if the
     * queue runs out, the subclass gets result() with SUCCEEDED. Both paths return true.
     */
    @Override
    public final boolean subscribe() throws ProtocolException {
        Transaction transaction;
        while ((transaction = peek()) != null &&
                !transaction.subscribe(new CommandTransactionCallback(getCallback()))) {
            dequeue();
        }

        if (transaction == null) {
            result(getType(), Result.SUCCEEDED);
            return true;
        }

        return true;
    }

    /**
     * While a transaction is pending, that transaction sends the reply; with an empty queue the
     * base command reply is used.
     */
    @Override
    public boolean reply() {
        Transaction transaction = peek();
        if (transaction != null) {
            return transaction.reply(new CommandTransactionCallback(getCallback()));
        } else {
            return super.reply();
        }
    }

    @Override
    public K buildRequestPayload() {
        return null;
    }

    @Override
    public GenericMessageBody newRequest(K payload) {
        return null;
    }

    @Override
    public Result resolve(GenericMessageBody reply) throws ProtocolException {
        // 如果是命令消息，直接处理
        if (TransactionManager.isCmd(reply)) {
            return super.resolve(reply);
        }

        // An empty queue means the chain has already finished, so the reply is reported as
        // PROCESSED without calling result().
        Result result;
        Transaction transaction;
        if (isEmpty()) {
            return Result.PROCESSED;
        }

        if ((transaction = peek()) == null) {
            return Result.PROCEEDING;
        }

        // The head resolves the reply with its own callback wrapped, so the events it raises name
        // this command.
        result = transaction.resolve(reply, new CommandTransactionCallback(transaction.getCallback()));

        if (Result.isSucceeded(result)) {
            Transaction finished = dequeue();

            Transaction next;
            // Walks forward until a transaction subscribes. For example, with queue A, B, C, if A
            // succeeds and B refuses, A and B are dropped, C is subscribed and PROCEEDING is
            // returned. The inline callback only records the new mid.
            while ((next = peek()) != null) {
                next.withParams(finished.getParams());
                if (next.subscribe(new TransactionCallback() {
                    @Override
                    public void onSubscribed(Transaction transaction, String mid) {
                        setMid(mid);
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
                    public void onError(Transaction transaction, Throwable cause) {

                    }

                    @Override
                    public void onCompleted(Transaction transaction) {

                    }
                })) {
                    return Result.PROCEEDING;
                } else {
                    dequeue();
                }
            }
        }

        // If the walk empties the queue, control falls through with the head's successful result.
        // A failed result drops all queued transactions, so later replies take the empty-queue
        // branch.
        if (Result.isFailed(result)) {
            clear();
        }

        // Reply results run the base reply and then result(); other results also notify the
        // command's callback with the current mid.
        if (Result.isReply(result)) {
            super.reply();
            result(transaction.getType(), result);
        } else {
            result(transaction.getType(), result);
            if (getCallback() != null) {
                getCallback().onResult(this, getMid(), result);
            }
        }

        return result;
    }

    /**
     * allowExecute returning false counts as success with nothing queued, and so does an empty
     * queue after withTransactions.
     */
    @Override
    public Result exec(P args) throws ProtocolException {
        if (!allowExecute(args)) {
            return Result.SUCCEEDED;
        }
        withTransactions(args);
        if (!isEmpty()) {
            subscribe();
            return Result.PROCEEDING;
        } else {
            return Result.SUCCEEDED;
        }
    }

    public abstract boolean allowExecute(P args);

    public abstract void withTransactions(P args);

    /**
     * Leaves the head in the queue and binds the resources again on every call.
     */
    public Transaction peek() {
        Transaction transaction;
        if ((transaction = mQueue.get()) != null) {
            transaction.withBaseResources(getContext(), getChannel(), null);
        }
        return transaction;
    }

    public Transaction dequeue() {
        Transaction transaction;
        if ((transaction = mQueue.take()) != null) {
            transaction.withBaseResources(getContext(), getChannel(), null);
        }
        return transaction;
    }

    public void enqueue(Transaction transaction) {
        mQueue.put(transaction);
    }

    private boolean isEmpty() {
        return mQueue.isEmpty();
    }

    private void clear() {
        mQueue.clear();
    }

    /**
     * Receives the type of the transaction that produced the result, or this command's own type
     * when subscribe finds no transaction left.
     */
    public abstract void result(int type, Result result);

    /**
     * Forwards each transaction event to the wrapped callback with StubCommand.this in place of
     * the transaction, and does nothing when the wrapped callback is null; onSubscribed also
     * stores the mid on the command first.
     */
    private class CommandTransactionCallback implements TransactionCallback {
        private TransactionCallback mTransactionCallback;

        public CommandTransactionCallback(TransactionCallback callback) {
            mTransactionCallback = callback;
        }

        @Override
        public void onSubscribed(Transaction transaction, String mid) {
            setMid(mid);
            if (mTransactionCallback != null) {
                mTransactionCallback.onSubscribed(StubCommand.this, mid);
            }
        }

        @Override
        public void onUnsubscribed(Transaction transaction) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onUnsubscribed(StubCommand.this);
            }
        }

        @Override
        public void onResult(Transaction transaction, String mid, Result result) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onResult(StubCommand.this, mid, result);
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
                mTransactionCallback.onReplied(StubCommand.this);
            }
        }

        @Override
        public void onError(Transaction transaction, Throwable cause) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onError(StubCommand.this, cause);
            }
        }

        @Override
        public void onCompleted(Transaction transaction) {
            if (mTransactionCallback != null) {
                mTransactionCallback.onCompleted(StubCommand.this);
            }
        }
    }
}
