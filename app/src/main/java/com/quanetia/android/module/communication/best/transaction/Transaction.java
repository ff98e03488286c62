/*
 * Base class for one request/response exchange over a Netty channel, with T as the request payload
 * and E as the response payload. Subclasses build the payloads and message bodies and decide
 * through process() how each incoming response ends. subscribe() sends the request, resolve()
 * classifies a response and may trigger reply(), and the outcomes reach a TransactionCallback.
 * Context and channel are held through soft references, and an optional HashedWheelTimer fires
 * onTimeout() unless resolve() or reply() stops it first. subscribeAsync() runs subscribe on the
 * channel's event loop, and cancel() stops the timer and any pending task so that later subscribe,
 * resolve and reply calls return early.
 */
package com.quanetia.android.module.communication.best.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.strategy.Observable;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.TimerTask;
import io.netty.util.concurrent.Future;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Transaction Unit.
 *
 * @param <T> request payload type
 * @param <E> response payload type
 */
public abstract class Transaction<T, E> extends Observable {

    public static final String CMD_TRANSACTION_ID_PREFIX = "cmd.";

    public static final String DEFAULT_PROTOCOL = "best";
    public static final String DEFAULT_VERSION = "1.0.0";
    public static final String DEFAULT_DEVICE_TYPE = "icc";
    public static final String DEFAULT_DEVICE_KEY = "YOUR_DEVICE_KEY";

    public static final int DEVICE_TRANSACTION = 0x0001;
    public static final int DATA_TRANSACTION = 0x0002;
    public static final int COMMAND_TRANSACTION = 0x0004;
    public static final int FILE_TRANSACTION = 0x0008;

    /**
     * Combined types are ORs of the flags above: 0x0006 is DATA (0x2) | COMMAND (0x4) and 0x000C
     * is COMMAND (0x4) | FILE (0x8), while the control command type equals COMMAND alone.
     */
    public static final int CONTROL_COMMAND_TRANSACTION = 0x0004;
    public static final int DATA_COMMAND_TRANSACTION = 0x0006;
    public static final int FILE_COMMAND_TRANSACTION = 0x000C;

    public static final String PARAM_PROTOCOL = "prot";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_CMD_ID = "cmdId";
    public static final String PARAM_DATA_FORMAT = "dataFmt";
    public static final String PARAM_DEVICE_KEY = "deviceKey";
    public static final String PARAM_DEVICE_OPTIONS = "devOptions";
    public static final String PARAM_DEVICE_TYPE = "devType";
    public static final String PARAM_DEVICE_NAME = "deviceName";
    public static final String PARAM_FIRMWARE_VERSION = "FWVersion";
    public static final String PARAM_AUTHEN_CODE = "authcode";
    public static final String PARAM_IP_ADDR = "IPAddress";
    public static final String PARAM_SECRET = "secret";
    public static final String PARAM_FILE_NAME = "fileName";
    public static final String PARAM_EVENT_LOGS = "logs";

    public static final String PARAM_CMD_RESULT = "return";
    public static final String PARAM_EVENT_PICTURE = "picture";
    public static final String PARAM_USERS = "users";
    public static final String PARAM_PHOTOS = "photos";

    /**
     * Outcome of handling one response, encoded as bit flags so the isX helpers can test them with
     * masks; SUCCEEDED, FAILED and REJECTED each carry the PROCESSED bit (1), which gives them the
     * values 9, 17 and 65.
     */
    public enum Result {
        PROCESSED(1),
        PROCEEDING(2),
        REPLY(4),
        SUCCEEDED(8 | PROCESSED.value),
        FAILED(16 | PROCESSED.value),
        ENQUEUED(32),
        REJECTED(64 | PROCESSED.value);

        private int value;

        Result(int value) {
            this.value = value;
        }

        /**
         * True for PROCESSED, SUCCEEDED, FAILED and REJECTED, since each of them contains bit 1;
         * false for null.
         */
        public static boolean isProcessed(Result result) {
            if (result == null) {
                return false;
            }
            return (result.value & PROCESSED.value) == PROCESSED.value;
        }

        public static boolean isProceeding(Result result) {
            if (result == null) {
                return false;
            }
            return (result.value & PROCEEDING.value) == PROCEEDING.value;
        }

        public static boolean isReply(Result result) {
            if (result == null) {
                return false;
            }
            return (result.value & REPLY.value) == REPLY.value;
        }

        /**
         * Masks with all of SUCCEEDED's bits (9), so PROCESSED alone (1) and FAILED (17 & 9 = 1)
         * do not match; only SUCCEEDED does.
         */
        public static boolean isSucceeded(Result result) {
            if (result == null) {
                return false;
            }
            return (result.value & SUCCEEDED.value) == SUCCEEDED.value;
        }

        public static boolean isFailed(Result result) {
            if (result == null) {
                return false;
            }
            return (result.value & FAILED.value) == FAILED.value;
        }

        public static boolean isRejected(Result result) {
            if (result == null) {
                return false;
            }
            return (result.value & REJECTED.value) == REJECTED.value;
        }
    }

    /**
     * Soft references let the context and channel be reclaimed under memory pressure; getContext
     * and getChannel then return null, and isTargetActive() turns false.
     */
    private SoftReference<Context> mContextRef;
    private SoftReference<Channel> mChannelRef;
    private TransactionCallback mCallback;
    /**
     * Future of the subscribe task submitted by subscribeAsync, kept so that a timeout or cancel()
     * can stop it before it runs.
     */
    private Future<?> mAsyncTask;
    /**
     * Message id, taken from the outgoing request in subscribe() and overwritten from each
     * response in resolve().
     */
    private String mMid;
    private Map<String, Object> mParams;
    private Timer mTimer = null;
    private Timeout mTimeOutTask = null;
    /**
     * Timeout in milliseconds; zero or a negative value (the default is -1) means no timer is
     * started.
     */
    private int mTimeout = -1;
    private boolean mCancelled;
    private TransactionState mTransactionState = new TransactionState();

    public Transaction() {
    }

    public Transaction(Context context, Channel channel, TransactionCallback callback) {
        this();

        mContextRef = new SoftReference<>(context);
        mChannelRef = new SoftReference<>(channel);
        mCallback = callback;
    }

    /**
     * Arms a one-shot timeout of getTimeout() ms. It calls stopTimer() first, which also discards
     * the old HashedWheelTimer, so each arming creates a fresh timer and drops any earlier
     * timeout.
     */
    private void startTimerIfNeeded() {
        if (getTimeout() <= 0) {
            return;
        }

        stopTimer();
        try {
            if (mTimer == null) {
                mTimer = new HashedWheelTimer();
            }

            mTimeOutTask = mTimer.newTimeout(new TimerTask() {
                @Override
                public void run(Timeout timeout) throws Exception {
                    if (timeout == null || timeout.isCancelled()) {
                        return;
                    }

                    LogTag.info("zkcommunication", "Transaction timeout");
                    // Runs on the timer's thread: it drops a still-pending async subscribe, then
                    // lets the subclass react through onTimeout().
                    cancelAsyncTask();
                    onTimeout();
                }
            }, getTimeout(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the pending timeout and stops the timer's worker thread; both fields are nulled so
     * that startTimerIfNeeded() builds new ones.
     */
    private void stopTimer() {
        try {
            if (mTimeOutTask != null) {
                mTimeOutTask.cancel();
                mTimeOutTask = null;
            }

            if (mTimer != null) {
                mTimer.stop();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(false) does not interrupt a subscribe that is already running; it only prevents a
     * task that has not yet started.
     */
    private void cancelAsyncTask() {
        if (mAsyncTask != null && !mAsyncTask.isDone()) {
            mAsyncTask.cancel(false);
        }

        mAsyncTask = null;
    }

    /**
     * Sends the request once. It returns false without sending when cancelled, when
     * allowSubscribe() refuses, when the context or channel is gone or inactive, or when the built
     * request or its sn is null. On success a non-null callback learns the mid, and the timer
     * starts, both before the write; the true result does not wait for the write to finish.
     */
    public boolean subscribe(TransactionCallback callback) throws ProtocolException {
        if (isCancelled()) {
            LogTag.info("zkbest", "The transaction was cancelled");
            return false;
        }

        if (!allowSubscribe()) {
            return false;
        }

        if (!isTargetActive()) {
            LogTag.error("zkbest", "The channel is inactive");
            return false;
        }

        GenericMessageBody request = newRequest(buildRequestPayload());
        if (request == null || request.getSn() == null) {
            LogTag.error("zkbest", "Empty request or sn");
            return false;
        }
        // The mid is saved so it can be reported now and overwritten later by resolve().
        mMid = request.getMid();

        if (callback != null) {
            LogTag.info("zkbest", "Send data with mid:" + mMid);
            callback.onSubscribed(this, mMid);
        }

        startTimerIfNeeded();

        Channel channel = getChannel();
        channel.writeAndFlush(request);
        return true;
    }

    /**
     * Uses the callback given to the constructor or to setCallback().
     */
    public boolean subscribe() throws ProtocolException {
        return subscribe(mCallback);
    }

    /**
     * Runs subscribe(callback) on the channel's event loop. If the loop is missing or shutting
     * down, the callback gets onError and a ProtocolException is thrown on the caller's thread. On
     * the event-loop thread, a false result from subscribe is reported as onUnsubscribed and a
     * ProtocolException as onError.
     */
    public void subscribeAsync(TransactionCallback callback) throws ProtocolException {
        if (getChannel() == null ||
                getChannel().eventLoop() == null ||
                getChannel().eventLoop().isShutdown() ||
                getChannel().eventLoop().isShuttingDown()) {
            if (callback != null) {
                callback.onError(this, new NullPointerException("The channel was closed"));
            }

            throw new ProtocolException("The channel was closed");
        }

        // A cancelled transaction submits nothing and reports nothing to the callback.
        if (isCancelled()) {
            LogTag.info("zkbest", "The transaction was cancelled");
            return;
        }

        // The future is stored so that cancel() or a timeout can drop the task if it has not
        // started.
        mAsyncTask = getChannel().eventLoop().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!subscribe(callback) && callback != null) {
                        callback.onUnsubscribed(Transaction.this);
                    }
                } catch (ProtocolException e) {
                    if (callback != null) {
                        callback.onError(Transaction.this, e);
                    }

                }
            }
        });
    }

    public void subscribeAsync() throws ProtocolException {
        subscribeAsync(mCallback);
    }

    /**
     * Requires both soft references to be still alive and the channel to be active.
     */
    public boolean isTargetActive() {
        Context context = getContext();
        Channel channel = getChannel();
        return (context != null && channel != null && channel.isActive());
    }

    /**
     * Handles one response: it records the response's mid, classifies the response, updates the
     * TransactionState, then either sends a reply or reports the result. When cancelled it returns
     * null and has no effect.
     */
    public Result resolve(GenericMessageBody resp, TransactionCallback callback) throws ProtocolException {
        if (isCancelled()) {
            LogTag.info("zkbest", "The transaction was cancelled");
            return null;
        }
        mMid = resp.getMid();

        Result ret;
        // Responses carrying this code, compared case-insensitively, are marked REJECTED without
        // calling process(), and the timer is stopped.
        if ("EUS00009".equalsIgnoreCase(resp.getCode())) {
            ret = Result.REJECTED;
            stopTimer();
        } else {
            // An issued transaction expects further responses, so its timeout is re-armed from
            // now; otherwise the timer is stopped before process() runs.
            if (isIssued()) {
                startTimerIfNeeded();
            } else {
                stopTimer();
            }

            ret = process(resp);
        }

        // Only the three terminal outcomes change the state; PROCEEDING, REPLY and ENQUEUED leave
        // it untouched.
        if (Result.isSucceeded(ret)) {
            mTransactionState.setState(TransactionState.SUCCESS);
        } else if (Result.isFailed(ret)) {
            mTransactionState.setState(TransactionState.FAILED);
        } else if (Result.isRejected(ret)) {
            mTransactionState.setState(TransactionState.REJECTED);
        }

        // A REPLY result sends the response through reply(), which uses the stored callback for
        // onReplied; the callback passed here then gets no onResult.
        if (Result.isReply(ret)) {
            reply();
        } else {
            if (callback != null) {
                callback.onResult(this, mMid, ret);
            }
        }

        return ret;
    }

    public Result resolve(GenericMessageBody resp) throws ProtocolException {
        return resolve(resp, mCallback);
    }

    /**
     * Sends the response built from buildResponsePayload(). The timer is stopped first, even when
     * cancelled or inactive. Returns false when cancelled, when inactive, or when newResponse
     * yields null. True means the write was queued, and onReplied fires when the write completes,
     * whether it succeeded or failed.
     */
    public boolean reply(TransactionCallback callback) {
        stopTimer();
        if (isCancelled()) {
            LogTag.info("zkbest", "The transaction was cancelled");
            return false;
        }

        if (!isTargetActive()) {
            return false;
        }

        GenericMessageBody response = newResponse(buildResponsePayload());
        if (response == null) {
            return false;
        }

        Channel channel = getChannel();
        channel.writeAndFlush(response).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (callback != null) {
                    callback.onReplied(Transaction.this);
                }
            }
        });
        return true;
    }

    public boolean reply() {
        return reply(mCallback);
    }

    /**
     * Merges into the existing map, so keys already present are overwritten and others are kept;
     * the map is created even when params is null.
     */
    public void withParams(Map<String, Object> params) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }

        if (params != null) {
            mParams.putAll(params);
        }
    }

    /**
     * Null or empty keys are ignored; null values are stored.
     */
    public void withParam(String key, Object value) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }

        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value);
        }
    }

    /**
     * Only replaces a missing or reclaimed context; a live one is kept, so later calls with
     * another context have no effect.
     */
    public void setContext(Context context) {
        if (mContextRef == null || mContextRef.get() == null) {
            mContextRef = new SoftReference<>(context);
        }
    }

    public Context getContext() {
        return (mContextRef == null) ? null : mContextRef.get();
    }

    /**
     * Same rule as setContext: a channel that is still referenced is never replaced.
     */
    public void setChannel(Channel channel) {
        if (mChannelRef == null || mChannelRef.get() == null) {
            mChannelRef = new SoftReference<>(channel);
        }
    }

    public Channel getChannel() {
        return (mChannelRef == null) ? null : mChannelRef.get();
    }

    public TransactionCallback getCallback() {
        return mCallback;
    }

    public void setCallback(TransactionCallback transactionCallback) {
        mCallback = transactionCallback;
    }

    /**
     * Context and channel follow the keep-if-alive rule, but the callback is always overwritten,
     * including with null.
     */
    public void withBaseResources(Context context, Channel channel, TransactionCallback callback) {
        setContext(context);
        setChannel(channel);
        setCallback(callback);
    }

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        mMid = mid;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void updateTransactionState(int state) {
        mTransactionState.setState(state);
    }

    @Override
    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    public abstract int getType();

    public String getDeviceKey() {
        return DEFAULT_DEVICE_KEY;
    }

    public abstract String getId();

    /**
     * Checked by subscribe() before any request is built; false makes subscribe() return false.
     */
    public abstract boolean allowSubscribe();

    /**
     * Build request payload
     *
     * @return to request as a message body
     */
    public abstract T buildRequestPayload();

    public abstract E buildResponsePayload();

    /**
     * The returned body must carry an sn, otherwise subscribe() refuses to send; its mid becomes
     * the transaction's mid.
     */
    public abstract GenericMessageBody newRequest(T payload);

    public abstract GenericMessageBody newResponse(E payload);

    /**
     * Decides the outcome of any response that is not rejected; in resolve(), the returned flags
     * drive the state change, the reply and onResult.
     */
    public abstract Result process(GenericMessageBody resp) throws ProtocolException;

    /**
     * Overloads equals(Object) rather than overriding it, so it is chosen only when the argument's
     * static type is Transaction; ids are compared ignoring case.
     */
    public boolean equals(Transaction obj) {
        return getId().equalsIgnoreCase(obj.getId());
    }

    /**
     * Subclasses that return true keep the timeout re-armed on each response in resolve().
     */
    public boolean isIssued() {
        return false;
    }

    /**
     * Cancelling here stops the timer and any pending task when the object is collected; errors
     * are only printed.
     */
    @Override
    public void finalize() {
        try {
            cancel();
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in this order: the pending task, then the flag, then the timer. Afterwards mid and
     * params are null, getTransactionState() returns null, and subscribe, resolve and reply return
     * early.
     */
    public void cancel() {
        cancelAsyncTask();
        mCancelled = true;
        stopTimer();

        mMid = null;
        if (mParams != null) {
            mParams.clear();
            mParams = null;
        }
        mTransactionState = null;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * Takes milliseconds and returns this for chaining; the value takes effect on the next
     * startTimerIfNeeded(), not on a timer already running.
     */
    public Transaction setTimeout(int timeout) {
        mTimeout = timeout;
        return this;
    }

    /**
     * Called on the timer thread after the pending async task is cancelled; it does nothing by
     * default.
     */
    public void onTimeout() {
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
