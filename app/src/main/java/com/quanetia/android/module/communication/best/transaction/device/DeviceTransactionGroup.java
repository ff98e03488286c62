/*
 * Drives a device's sign-in sequence over a Netty channel. build() queues key exchange,
 * credential, login, options and machine-code transactions according to what BestProtocolHelper
 * already holds. subscribeAsync() checks the channel, device id and model before passing the queue
 * to the base class. result() receives each outcome: it sets the shared LoginObservable on
 * success, and for some error codes it clears the stored auth code and secret, schedules a rebuild
 * on the channel's event loop, or closes the channel. Both retry paths draw on one AtomicInteger
 * budget.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.ProtocolUtils;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.device.DevicesInfo;
import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.module.communication.ProtocolManager;
import com.quanetia.android.module.communication.R;
import com.quanetia.android.module.communication.best.BestProtocolHelper;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.LoginObservable;
import com.quanetia.android.module.communication.best.transaction.OnCancelListener;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionCallback;
import com.quanetia.android.module.communication.best.transaction.TransactionGroup;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.util.SerialNoHelper;
import com.quanetia.android.util.SharedPreferencesHelper;

import io.netty.channel.Channel;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceTransactionGroup extends TransactionGroup implements OnCancelListener {
    /**
     * The cap is shared by doRetry and doRetry2, and the counter is incremented before the
     * comparison, so calls 1 to 999 may schedule a retry and the 1000th and later calls return
     * false.
     */
    private static final int MAX_RETRY_TIMES = 1000;
    /**
     * Delays in milliseconds before a full rebuild (doRetry) and before a plain resubscribe
     * (doRetry2).
     */
    private static final int RETRY_INTERVAL = 8000;
    private static final int RETRY_INTERVAL2 = 5000;
    private static final int SO_TIMEOUT = 30000;

    /**
     * Starts false in the constructor and is set to true only when result() sees a succeeded
     * outcome.
     */
    private final LoginObservable mLoginObservable = new LoginObservable();
    /**
     * Never reset in this class, so retries are counted over the group's whole life rather than
     * per error.
     */
    private final AtomicInteger mRetryCounter;
    private ScheduledFuture<?> mRetryTask;
    private ScheduledFuture<?> mRetryTask2;

    public DeviceTransactionGroup(final Context context,
                                  final Channel channel,
                                  final TransactionCallback callback,
                                  final LoginObservable.OnLoginStateChangedListener onLoginStateChangedListener) {
        super(context, channel, callback);
        mLoginObservable.set(false);
        mLoginObservable.setOnLoginStateChangedListener(onLoginStateChangedListener);
        mRetryCounter = new AtomicInteger(0);
    }

    /**
     * Cancels pending retries without interrupting one already running (cancel(false)), then drops
     * both handles so a later call finds nothing to cancel.
     */
    private void cancelTask() {
        if (null != mRetryTask) {
            if (!mRetryTask.isDone()) {
                mRetryTask.cancel(false);
            }
        }
        mRetryTask = null;

        if (null != mRetryTask2) {
            if (!mRetryTask2.isDone()) {
                mRetryTask2.cancel(false);
            }
        }
        mRetryTask2 = null;
    }

    /**
     * Schedules build() plus subscribe() after RETRY_INTERVAL. It returns false when the budget is
     * spent or the target is inactive, which tells the caller to fall through to closing the
     * channel.
     */
    private boolean doRetry() {
        if (mRetryCounter.incrementAndGet() < MAX_RETRY_TIMES) {
            if (!isTargetActive()) {
                return false;
            }
            mRetryTask = getChannel().eventLoop().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The group may have been cancelled during the delay, in which case
                        // nothing is rebuilt.
                        if (isCancelled()) return;
                        // Rebuilding before subscribing re-enqueues the credential steps for any
                        // auth code or secret that result() emptied.
                        DeviceTransactionGroup.this.build();
                        DeviceTransactionGroup.this.subscribe();
                    } catch (final ProtocolException e) {
                        e.printStackTrace();
                    }
                }
            }, RETRY_INTERVAL, TimeUnit.MILLISECONDS);
            return true;
        }
        return false;
    }

    /**
     * Uses the same budget as doRetry but only re-runs subscribeAsync() after RETRY_INTERVAL2,
     * keeping the existing queue; it is used while the device id or model is missing.
     */
    private boolean doRetry2() {
        if (mRetryCounter.incrementAndGet() < MAX_RETRY_TIMES) {
            if (!isTargetActive()) {
                return false;
            }
            mRetryTask2 = getChannel().eventLoop().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceTransactionGroup.this.subscribeAsync();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }
                }
            }, RETRY_INTERVAL2, TimeUnit.MILLISECONDS);
            return true;
        }
        return false;
    }

    /**
     * Succeeded sets the observable. Failed either retries or closes the channel. Any other result
     * closes the channel only for the listed codes and never retries.
     */
    @Override
    public void result(final GenericMessageBody body, final Transaction.Result result) {
        if (isCancelled()) {
            LogTag.info("zkcommunication", "The device transaction was cancelled");
            return;
        }
        if(Transaction.Result.isSucceeded(result)) {
            mLoginObservable.set(true);
        } else if(Transaction.Result.isFailed(result)) {
            // A null body gives a null code, and the outcome then rests on ErrorCodes.isError; a
            // code that is not an error leaves everything untouched.
            final String code = null != body ? body.getCode() : null;
            if (ErrorCodes.isError(code)) {
                // EDS00002 only wipes the credentials and matches neither retry list below, so it
                // always ends with the channel closed.
                if("EDS00002".equalsIgnoreCase(code)) {
                    BestProtocolHelper.setAuthenticateCode("");
                    BestProtocolHelper.setSecret("");
                }
                if ("EDS00003".equalsIgnoreCase(code)
                    || "ESS00005".equalsIgnoreCase(code)
                    || "EDS00001".equalsIgnoreCase(code)
                    || "EDS00004".equalsIgnoreCase(code)
                    || "ESS00003".equalsIgnoreCase(code)) {
                    BestProtocolHelper.setAuthenticateCode("");
                    BestProtocolHelper.setSecret("");
                    // If doRetry cannot schedule, control falls through the ESSC check, which does
                    // not match, to the close below.
                    if(doRetry()) return;
                }
                // These codes retry with the credentials kept, so the rebuilt queue skips the
                // auth-code and authorize steps while those values are non-empty.
                if ("ESSC0006".equalsIgnoreCase(code)
                    || "ESSC0007".equalsIgnoreCase(code)
                    || "ESSC0010".equalsIgnoreCase(code)) {
                    if(doRetry()) return;
                }
                LogTag.debug("zkbest", "Login failed!");
                if (null != getChannel()) {
                    getChannel().close();
                }
            }
        } else {
            // This branch has no retry path, and error codes outside the two lists are ignored.
            final String code = null != body ? body.getCode() : null;
            if (ErrorCodes.isError(code)) {
                if("EDS00002".equalsIgnoreCase(code)
                        || "EDS00003".equalsIgnoreCase(code)
                        || "EDS00004".equalsIgnoreCase(code)) {
                    BestProtocolHelper.setAuthenticateCode("");
                    BestProtocolHelper.setSecret("");
                    LogTag.debug("zkbest", "Invalid authen code!");
                    if (null != getChannel()) {
                        getChannel().close();
                    }
                }
                if ("ESSC0006".equalsIgnoreCase(code)
                        || "ESSC0007".equalsIgnoreCase(code)
                        || "ESSC0010".equalsIgnoreCase(code)) {
                    LogTag.debug("zkbest", "Exchange key failed!");
                    if (null != getChannel()) {
                        getChannel().close();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the queue from the current credential state, in this order: key exchange, auth
     * code, authorization, login, device options, machine code.
     */
    @Override
    public void build() {
        clear();
        if(ProtocolManager.getInstance().isDirectConnectionOn()) {
            // Key exchange is queued only on a direct connection that has not yet exchanged crypto
            // material.
            if(!BestProtocolHelper.isCryptoExchanged()) { // exchange key
                enqueue(new ExchangePublicKeyTransaction().setTimeout(SO_TIMEOUT));
                enqueue(new ExchangeFactorTransaction().setTimeout(SO_TIMEOUT));
            }
        }
        // Each credential step is queued only when its stored value is empty. For example, after
        // result() wipes both values, a retry queues AuthenticateCodeTransaction and
        // AuthorizeDeviceTransaction again before the login.
        if(TextUtils.isEmpty(BestProtocolHelper.getAuthenticateCode())) {
            enqueue(new AuthenticateCodeTransaction().setTimeout(SO_TIMEOUT));
        }
        if(TextUtils.isEmpty(BestProtocolHelper.getSecret())) {
            enqueue(new AuthorizeDeviceTransaction().setTimeout(SO_TIMEOUT));
        }
        enqueue(new LoginTransaction().setTimeout(SO_TIMEOUT));
        // device data
        enqueue(new DeviceOptionsTransaction().setTimeout(SO_TIMEOUT));
        // The flag is read while the queue is built, so this step depends on its value at that
        // moment.
        if(DeviceOptionsTransaction.isMachineCodeVer2()) {
            enqueue(new MachineCodeTransaction().setTimeout(SO_TIMEOUT));
        }
    }

    /**
     * A dead channel is reported to the callback and then thrown, a cancelled group returns
     * quietly, and a missing device id or model leads to a delayed retry instead of a
     * subscription.
     */
    @Override
    public final void subscribeAsync() throws ProtocolException {
        if (null == getChannel() || null == getChannel().eventLoop() || getChannel().eventLoop().isShutdown() || getChannel().eventLoop().isShuttingDown()) {
            if (null != getCallback()) {
                getCallback().onError(this, new NullPointerException("The channel was closed"));
            }
            throw new ProtocolException("The channel was closed");
        }
        if (isCancelled()) {
            LogTag.info("zkcommunication", "The transaction group was cancelled");
            return;
        }
        if (TextUtils.isEmpty(BestProtocolHelper.getDeviceId())) {
            LogTag.error("zkbest", "No device sn specified");
            // The "retryTimes" preference is shared with the model check below. Stored values 0 to
            // 19 are bumped; at 20 the value resets to 0 and a serial number is set from
            // DevicesInfo, or from SerialNoHelper when that is empty.
            final int retryTimes = SharedPreferencesHelper.getInt(getContext(), "best_comm", "retryTimes", 0);
            if (retryTimes >= 20) {
                SharedPreferencesHelper.setIntValue(getContext(), "best_comm", "retryTimes", 0);
                final DevicesInfo di = new DevicesInfo();
                final String sn = di.getDeviceSN();
                DeviceInfo.setSerialno(TextUtils.isEmpty(sn) ? SerialNoHelper.getSerialNo() : sn);
            } else {
                SharedPreferencesHelper.setIntValue(getContext(), "best_comm", "retryTimes", retryTimes + 1);
            }
            // When doRetry2 cannot schedule, because the budget is spent or the target is
            // inactive, the channel is closed instead.
            if (!doRetry2()) {
                if (null != getChannel()) {
                    getChannel().close();
                }
            }
            return;
        }
        if (TextUtils.isEmpty(ProtocolUtils.getDeviceModel(getContext()))) {
            LogTag.error("zkbest", "No device model specified");
            final int retryTimes = SharedPreferencesHelper.getInt(getContext(), "best_comm", "retryTimes", 0);
            // Same counter with a threshold of 10: values 0 to 9 are bumped, and at 10 the model
            // falls back to the localized unknown string.
            if (retryTimes >= 10) {
                SharedPreferencesHelper.setIntValue(getContext(), "best_comm", "retryTimes", 0);
                DeviceInfo.setDeviceModel(getContext().getString(R.string.unknown));
            } else {
                SharedPreferencesHelper.setIntValue(getContext(), "best_comm", "retryTimes", retryTimes + 1);
            }
            if (!doRetry2()) {
                if (null != getChannel()) {
                    getChannel().close();
                }
            }
            return;
        }
        super.subscribeAsync();
    }

    /**
     * Pending retries are stopped before the base cancel runs.
     */
    @Override
    public void cancel() {
        cancelTask();
        super.cancel();
    }

    @Override
    public void onCancelled() {
        cancel();
    }

    @Override
    public boolean allowSubscribe() {
        return true;
    }

    @Override
    public int getType() {
        return DEVICE_TRANSACTION;
    }
}
