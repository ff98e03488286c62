/*
 * Routes every message that arrives on the channel and tracks the transactions that are waiting
 * for a reply, as one process-wide instance. Messages whose funcId starts with "cmd." are handed
 * to a single-thread executor, which builds a Command from its funcId and runs it. Any other
 * message is matched by mid to a queued Transaction, which then resolves it. Transactions enter
 * the queue through the onSubscribed callback after send, post or login, and leave it when
 * onResult reports them processed. onLoggedIn and onLogout flip the online flag, and logout also
 * tears down the executor, the queue, the command-id cache and the reject counter.
 */
package com.quanetia.android.module.communication.best.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.BestProtocolHelper;
import com.quanetia.android.module.communication.best.LoginStateListener;
import com.quanetia.android.module.communication.best.transaction.command.Command;
import com.quanetia.android.module.communication.best.transaction.command.CommandMapper;
import com.quanetia.android.module.communication.best.transaction.device.DeviceOptionsTransaction;
import com.quanetia.android.module.communication.best.transaction.device.DeviceServerTimeTransaction;
import com.quanetia.android.module.communication.best.transaction.device.DeviceTransactionGroup;
import com.quanetia.android.module.communication.best.transaction.device.HeartbeatTransaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import io.netty.channel.Channel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class TransactionManager implements TransactionCallback, LoginObservable.OnLoginStateChangedListener {
    /**
     * More than this many rejections in a row, that is the 11th, schedules a delayed data-sync
     * restart and resets the counter.
     */
    private static final int MAX_REJECTED_TIMES = 10;
    /**
     * 3 * 60 * 1000 = 180000 ms, the delay passed to DataSyncManager once the reject limit is
     * exceeded.
     */
    private static final int RESTART_DATA_SYNC_DELAYED = 3 * 60 * 1000;
    /**
     * Transactions waiting for a response, found again by mid when a non-command message arrives.
     */
    private final TransactionQueue mTransactionQueue = new TransactionQueue();
    private Set<OnCancelListener> mOnCancelListenerSet;
    /**
     * Maps cmdId to the time in ms it was last received, so a command still in progress is not run
     * twice. An entry is removed by onReplied, or by ping once it is two hours old. ping iterates
     * the map inside a synchronized block because the wrapper only locks single calls.
     */
    private final Map<String, Long> mCmdIdCache = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile TransactionManager sInstance;
    private final AtomicBoolean mOnline = new AtomicBoolean(false);
    /**
     * Counts consecutive server-busy results; process clears it on any result that is not a
     * rejection, and cleanup clears it too.
     */
    private final AtomicInteger mRejectCounter = new AtomicInteger();
    /**
     * Created lazily by processCommand and shut down by cleanup. With one thread, commands run one
     * at a time in the order they arrive.
     */
    private ExecutorService mExecutor;
    private static final int AWAIT_TIME_OUT = 1000;
    /**
     * One permit guarding mLoginStateListenerSet. Every user waits at most AWAIT_TIME_OUT ms and
     * then silently skips its work, so under contention a listener can go unregistered or
     * unnotified. The permit is not reentrant, so a listener that calls
     * add/removeLoginStateListener from its callback waits out the timeout and then gives up.
     */
    private final Semaphore mLock = new Semaphore(1);
    private Set<LoginStateListener> mLoginStateListenerSet;

    private TransactionManager() {

    }

    public static TransactionManager getInstance() {
        if (sInstance == null) {
            synchronized (TransactionManager.class) {
                if (sInstance == null) {
                    sInstance = new TransactionManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Only drops the static reference, so the next getInstance builds a fresh manager; it does not
     * run cleanup or change the online state of the old one.
     */
    public static void destroyInstance() {
        synchronized (TransactionManager.class) {
            sInstance = null;
        }
    }
    
    /**
     * Sends the current value of mOnline to each listener while holding mLock. If the permit is
     * not obtained within 1000 ms, or the wait is interrupted, nobody is notified.
     */
    private void notifyLoginStateChange () {
        boolean acquired = false;
        try {
            if (!(acquired = mLock.tryAcquire(AWAIT_TIME_OUT, TimeUnit.MILLISECONDS))) {
                return;
            }
            
            if (mLoginStateListenerSet != null) {
                for (LoginStateListener listener : mLoginStateListenerSet) {
                    listener.onLoginStateChanged(mOnline.get());
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Same locking pattern as notifyLoginStateChange; ping calls it to ask listeners to restart
     * data sync.
     */
    private void notifyDataSyncRestart () {
        boolean acquired = false;
        try {
            if (!(acquired = mLock.tryAcquire(AWAIT_TIME_OUT, TimeUnit.MILLISECONDS))) {
                return;
            }

            if (mLoginStateListenerSet != null) {
                for (LoginStateListener listener : mLoginStateListenerSet) {
                    listener.onDataSyncRestart();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    private void processCommand(final Context context, final Channel channel, final GenericMessageBody message) {
        // cleanup shuts the executor down and nulls it, so the first command after a new login
        // builds a fresh one.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("Transaction"));
        }

        mExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // Checked when the task runs, not when it is submitted, so commands already queued
                // at logout are dropped.
                if (!mOnline.get()) {
                    LogTag.info("zkbest", "The client has logout");
                    return;
                }

                try {
                    // A funcId with no mapped class is ignored and gets no reply.
                    Class<?> cmdClass = CommandMapper.getCmd(message.getFuncId());
                    if (cmdClass == null) {
                        return;
                    } else {
                        // The mapped class must have an accessible no-arg constructor; if it
                        // doesn't, the exception is caught and only printed.
                        Command cmd = (Command) cmdClass.newInstance();
                        // getType is a bit mask. Data commands go to the DataSyncManager queue,
                        // file commands skip the duplicate check, and all other commands are
                        // de-duplicated by cmdId.
                        if ((cmd.getType() & Transaction.DATA_COMMAND_TRANSACTION) == Transaction.DATA_COMMAND_TRANSACTION) {
                            // Handled by the data sync queue
                            DataSyncManager.getInstance().enqueueCommandJob(message);
                            return;
                        } else if ((cmd.getType() & Transaction.FILE_COMMAND_TRANSACTION) != Transaction.FILE_COMMAND_TRANSACTION) {
                            String cmdId = cmd.parseCmdId(message);
                            if (cmdId != null) {
                                // Example: if cmdId "A" arrives at t=0 and again at t=5000 before
                                // any reply, the second copy only moves the timestamp to 5000. The
                                // two-hour expiry in ping then counts from the latest delivery.
                                if (mCmdIdCache.containsKey(cmdId)) {
                                    // Already being processed: refresh its timestamp only
                                    mCmdIdCache.put(cmdId, System.currentTimeMillis());
                                    return;
                                } else {
                                    mCmdIdCache.put(cmdId, System.currentTimeMillis());
                                }
                            }
                        }

                        // Passing this as the callback is what lets onReplied drop the cmdId from
                        // the cache once the command answers.
                        cmd.withBaseResources(context, channel, TransactionManager.this);
                        cmd.resolve(message);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends a "cmd.response" carrying the given cmdId and return code, and uses "-3" when no code
     * is given; ping uses it to answer expired commands with "-13".
     */
    private void replyCommand(Context context, Channel channel, String mid, String returnCode) {
        GenericMessageBody response = new GenericMessageBody("cmd.response");
        response.addPayloadParam("cmdId", mid);
        response.addPayloadParam("return", returnCode != null ? returnCode : "-3");
        LogTag.info("zkbest", "Reply:" + mid);
        channel.writeAndFlush(response);
    }

    /**
     * Clears the crypto-ready flags first, then interrupts the running command with shutdownNow.
     * It then cancels each queued transaction and detaches its observers, tells the cancel
     * listeners (the login groups added in login) and forgets them. Last it clears the queue, the
     * command-id cache and the reject counter.
     */
    private void cleanup() {
        // Reset security status
        ZKCryptoServerManager.getInstance().setReady(false);
        BestProtocolHelper.setCryptoExchanged(false);

        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }

        Iterator<Transaction> iterator = mTransactionQueue.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Transaction transaction = iterator.next();
                transaction.cancel();
                transaction.removeAllObservers();
            }
        }

        if (mOnCancelListenerSet != null) {
            for (OnCancelListener listener : mOnCancelListenerSet) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }

            mOnCancelListenerSet.clear();
        }

        mTransactionQueue.clear();
        mCmdIdCache.clear();
        // Reset reject counter
        mRejectCounter.set(0);
    }

    /**
     * Case-insensitive prefix test: "CMD.reboot" gives true, while null or "" gives false.
     */
    public static boolean isCmd(String funcId) {
        if (TextUtils.isEmpty(funcId)) {
            return false;
        }

        return funcId.toLowerCase().startsWith("cmd.");
    }

    public static boolean isCmd(GenericMessageBody message) {
        return message != null && isCmd(message.getFuncId());
    }

    /**
     * Blocking send: returns what subscribe returns, or false when the transaction is null or
     * subscribe throws ProtocolException.
     */
    public boolean send(Context context, Channel channel, Transaction transaction) {
        if (transaction != null) {
            transaction.withBaseResources(context, channel, this);

            try {
                return transaction.subscribe();
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Fire-and-forget counterpart of send; a ProtocolException is only printed.
     */
    public void post(Context context, Channel channel, Transaction transaction) {
        if (transaction != null) {
            transaction.withBaseResources(context, channel, this);

            try {
                transaction.subscribeAsync();
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * message must be non-null, because getFuncId is called on it directly.
     */
    public void process(Context context, Channel channel, GenericMessageBody message) {
        if (isCmd(message.getFuncId())) { // Command
            LogTag.info("zkbest", "Receive cmd with the mid:" + message.getMid());
            processCommand(context, channel, message);
        } else { // Transaction
            // Matches mid case-insensitively against the queue. The transaction is not removed
            // here; onResult removes it once resolve reports the message processed.
            Transaction transaction = mTransactionQueue.get(message.getMid());
            if (transaction != null) {
                try {
                    Transaction.Result result = transaction.resolve(message);

                    // Count server busy rejections
                    if (Transaction.Result.isRejected(result)) {
                        LogTag.info("zkbest", "The server is busy");
                        // Example: after 11 busy replies in a row the counter reaches 11 (> 10),
                        // goes back to 0, and a restart is scheduled 180000 ms later. A single
                        // non-rejected result in between resets the count.
                        if (mRejectCounter.incrementAndGet() > MAX_REJECTED_TIMES) {
                            mRejectCounter.set(0);
                            // Restart the DataSyncManager after 3 minutes
                            // Avoid frequent data synchronization requests.
                            DataSyncManager.getInstance().restartDataSyncDelayed(context, RESTART_DATA_SYNC_DELAYED);
                        }
                    } else {
                        mRejectCounter.set(0);
                    }

                    LogTag.debug("zkbest", "Execute result:" + result);
                } catch (ProtocolException e) {
                    LogTag.debug("zkbest", "Execute error:" + e.getMessage());
                }
            } else {
                // With no pending transaction, the error codes ESS00005 or ESS00003 trigger a new
                // login attempt, which login itself skips while online.
                if ("ESS00005".equals(message.getCode())
                        || "ESS00003".equals(message.getCode())) {
                    if (channel != null) {
                        login(context, channel);
                    }
                }
            }
        }
    }

    public boolean isOnline() {
        return mOnline.get();
    }

    /**
     * Does nothing while online. mOnline becomes true only later, when the group reports success
     * through onLoggedIn.
     */
    public void login(Context context, Channel channel) {
        if (isOnline()) {
            return;
        }

        ZKCryptoServerManager.getInstance().setReady(false);
        BestProtocolHelper.setCryptoExchanged(false);

        // The group is stored as a cancel listener so that cleanup can cancel a login still in
        // flight; an empty group means no login info, and nothing is sent.
        DeviceTransactionGroup group = new DeviceTransactionGroup(context, channel, this, this);
        if (!group.isEmpty()) {
            if (mOnCancelListenerSet == null) {
                mOnCancelListenerSet = new HashSet<OnCancelListener>();
            }

            if (mOnCancelListenerSet != null) {
                mOnCancelListenerSet.add(group);
            }

            try {
                group.subscribeAsync();
            } catch (ProtocolException e) {
                LogTag.error("zkbest", "Login failed:" + e.getMessage());
            }
        } else {
            LogTag.info("zkbest", "No login info is specified");
        }
    }

    /**
     * While offline, a heartbeat with status true is sent only if transactions are still queued,
     * and any exception is swallowed. While online, the status tells the server whether commands
     * are still pending.
     */
    public void ping(Context context, Channel channel) {
        if (!isOnline()) {
            try {
                if (mTransactionQueue.isEmpty()) {
                    return;
                }

                new HeartbeatTransaction(context, channel).setStatus(true)
                        .subscribe();
            } catch (Exception e) {
            }
            return;
        }

        try {
            LogTag.debug("zkbest", "mCmdIdCache:" + mCmdIdCache);
            // True when a de-duplicated command is still awaiting its reply, or when
            // DataSyncManager reports a data command running.
            boolean constainCmd = !mCmdIdCache.isEmpty() || DataSyncManager.getInstance().hasDataCommandJobExecuting();
            new HeartbeatTransaction(context, channel).setStatus(constainCmd)
                    .subscribe();

            if (constainCmd && !mCmdIdCache.isEmpty()) {
                synchronized (mCmdIdCache) {
                    Iterator<Map.Entry<String, Long>> iterator = mCmdIdCache.entrySet().iterator();
                    while (iterator.hasNext()) {
                       Map.Entry<String, Long> entry = iterator.next();
                        Long value = entry.getValue();
                        // 2 * 60 * 60 * 1000 = 7200000 ms: an entry not seen for two hours is
                        // answered with "-13" and dropped.
                        if (System.currentTimeMillis() - value > 2 * 60 * 60 * 1000) {
                            replyCommand(context, channel, entry.getKey(), "-13");
                            iterator.remove();
                        }
                    }
                }
            }

            // The DataSyncManager has been destroyed
            if (isOnline() && DataSyncManager.getInstance().isDestroyed()) {
                // Is the first server enabled?
                if (NetworkSettings.getDefault().getServerInfo(context, NetworkSettings.SERVER_TYPE_ZKBIOID).isEnabled()) {
                    notifyDataSyncRestart();
                }
            }


        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a DeviceOptionsTransaction only while online; onDeviceOptionsChanged routes here.
     */
    public void uploadDeviceOptions(Context context, Channel channel) {
        if (mOnline != null && mOnline.get()) {
            post(context, channel, new DeviceOptionsTransaction());
        }
    }

    /**
     * Creates the set on first use; if the lock times out the listener is not added.
     */
    public void addLoginStateListener(LoginStateListener listener) {
        boolean acquired = false;
        try {
            if (!(acquired = mLock.tryAcquire(AWAIT_TIME_OUT, TimeUnit.MILLISECONDS))) {
                return;
            }

            if (mLoginStateListenerSet == null) {
                mLoginStateListenerSet = new HashSet<LoginStateListener>();
            }

            mLoginStateListenerSet.add(listener);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    public void removeLoginStateListener(LoginStateListener listener) {
        boolean acquired = false;
        try {
            if (!(acquired = mLock.tryAcquire(AWAIT_TIME_OUT, TimeUnit.MILLISECONDS))) {
                return;
            }

            if (mLoginStateListenerSet != null) {
                mLoginStateListenerSet.remove(listener);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Same as a logout: tears down all state and tells listeners the client is offline.
     */
    public void reset() {
        onLogout();
    }

    @Override
    public void onLoggedIn() {
        // Set before notifying, so listeners read true.
        mOnline.set(true);

        notifyLoginStateChange();

        LogTag.debug("zkbest", "Login succeeded!");
    }

    @Override
    public void onLogout() {
        // cleanup runs before the flag goes false, so the executor and queue are already gone when
        // listeners hear about the logout.
        cleanup();
        mOnline.set(false);
        notifyLoginStateChange();
        LogTag.debug("zkbest", "Logout");
    }

    @Override
    public void onSubscribed(Transaction transaction, String mid) {
        // The only place transactions enter the queue, which is what lets process find them by
        // mid.
        mTransactionQueue.put(transaction);
    }

    @Override
    public void onUnsubscribed(Transaction transaction) {

    }

    @Override
    public void onError(Transaction transaction, Throwable e) {
        LogTag.error("zkbest", "onError:transaction:" + (e != null ? e.getMessage() : ""));
    }

    @Override
    public void onResult(Transaction transaction, String mid, Transaction.Result result) {
        // Results that are not "processed" leave the transaction queued, so later messages with
        // the same mid still reach it.
        if (Transaction.Result.isProcessed(result)) {
            if (transaction != null) {
                transaction.notifyObservers();
            }

            if (!TextUtils.isEmpty(mid)) {
                mTransactionQueue.remove(mid);
            }
        }
    }

    @Override
    public void onDeviceOptionsChanged(Context context, Channel channel) {
        uploadDeviceOptions(context, channel);
    }

    @Override
    public void onReplied(Transaction transaction) {
        // Dropping the cmdId lets a later delivery of the same cmdId run again, and lets ping
        // report no pending commands.
        if (transaction != null && transaction instanceof Command) {
            Command command = (Command) transaction;
            String cmdId = command.getCmdId();
            if (cmdId != null) {
                mCmdIdCache.remove(cmdId);
            }
        }
    }

    @Override
    public void onCompleted(Transaction transaction) {

    }

    /**
     * Runs on its own thread and waits 200 ms before subscribing the server-time request
     * asynchronously; errors are only printed.
     */
    public void getServerTime(final Context context, final Channel channel) {
        ThreadFactory.startNewThread("GetServerTime", new Runnable() {
            @Override
            public void run() {
                try {
                    ThreadHelper.sleep(200L);
                    new DeviceServerTimeTransaction(context, channel, TransactionManager.this).subscribeAsync();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
