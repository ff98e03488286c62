/*
 * Sends the device key together with the auth code that AuthenticateCodeTransaction stored in
 * BestProtocolHelper, and stores the returned secret back into BestProtocolHelper on success. If
 * the reply is an error or carries no secret, it re-subscribes on the channel's event loop after a
 * fixed delay, up to a retry limit, while the result stays PROCEEDING. A pending retry is
 * cancelled on timeout or cancel.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.ProtocolManager;
import com.quanetia.android.module.communication.best.BestProtocolHelper;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionCallback;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.Channel;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is used to authorize current device to a target server. It's
 * normally invoked after AuthenticateCodeTransaction.
 * 
 */
public class AuthorizeDeviceTransaction extends Transaction<Map<String, Object>, Void> {

	/**
	 * Counts failed replies, not scheduled retries; since the counter is incremented before the
	 * comparison, the 10th failure returns FAILED, so at most 9 retries are scheduled.
	 */
	private static final int MAX_RETRY_TIMES = 10;
	private static final int RETRY_INTERVAL = 8 * 1000; // 8 seconds

	/**
	 * Never reset here, so the limit spans the whole life of this transaction object.
	 */
	private AtomicInteger mRetryCounter = new AtomicInteger(0);
	/**
	 * Holds the latest scheduled retry so that cancelTask can stop it; each new schedule
	 * overwrites it.
	 */
	private ScheduledFuture<?> mRetryTask;

	public AuthorizeDeviceTransaction() {
		super();
	}
	
	/**
	 * Create an Authorize request transaction
	 * @param context - application context
	 * @param channel - communication channel
	 * @param callback - callback
	 */
	public AuthorizeDeviceTransaction(Context context, Channel channel,
			TransactionCallback callback) {
		super(context, channel, callback);
	}
	
	/**
	 * Uses cancel(false), so a retry that is already running finishes; clearing the field lets a
	 * later timeout or cancel skip it.
	 */
	private void cancelTask() {
		if ((mRetryTask != null) && (!mRetryTask.isDone())) {
			mRetryTask.cancel(false);
		}

		mRetryTask = null;		
	}	

	@Override
	public String getId() {
		return "device.accredit";
	}

	@Override
	public int getType() {
		return DEVICE_TRANSACTION;
	}

	@Override
	public Map<String, Object> buildRequestPayload() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceKey", getDeviceKey());
		// The authcode transaction must have succeeded first; otherwise this sends whatever the
		// helper currently holds.
		params.put("authcode", BestProtocolHelper.getAuthenticateCode());
		return params;
	}

	@Override
	public GenericMessageBody newRequest(Map<String, Object> payload) {
		if (ProtocolManager.getInstance().isDirectConnectionOn()) {
			// mark the crypto server as ready
			ZKCryptoServerManager.getInstance().setReady(true);
		}
				
		GenericMessageBody req = new GenericMessageBody(getId());
		req.addPayloadParams(payload);
		
		return req;
	}

	@Override
	public Void buildResponsePayload() {
		return null;
	}

	@Override
	public GenericMessageBody newResponse(Void arg0) {
		return null;
	}

	@Override
	public Result process(GenericMessageBody req) throws ProtocolException {
		// Success needs both a non-error code and a non-empty secret; anything else falls through
		// to the retry logic below.
		if (!ErrorCodes.isError(req.getCode())) {
		    String secret = (String) req.obtainPayloadResult("secret");
		    if (!TextUtils.isEmpty(secret)) {
				BestProtocolHelper.setSecret(secret);
				return Result.SUCCEEDED;
			}
		}
		
		// process error
		if (mRetryCounter.incrementAndGet() < MAX_RETRY_TIMES) {
			// check if the communication is still available
			if (!isTargetActive()) {
				// The peer is gone, so it stops without scheduling a retry and without reporting
				// FAILED.
				return Result.PROCESSED;
			}
			
			// Runs on the channel's own event loop after RETRY_INTERVAL milliseconds (8000).
			mRetryTask = getChannel().eventLoop().schedule(new Runnable() {
				
				@Override
				public void run() {
					boolean result = false;
					// enquire authorize result again
					try {
						// This callback only records the new message id; the outcome of the
						// re-sent request comes back through process again.
						result = subscribe(new TransactionCallback() {

							@Override
							public void onSubscribed(
									Transaction transaction,
									String mid) {
								setMid(mid);
							}

							@Override
							public void onUnsubscribed(
									Transaction transaction) {
							}							
							
							@Override
							public void onDeviceOptionsChanged(
									Context context, Channel channel) {
							}

							@Override
							public void onReplied(
									Transaction transaction) {
							}

							@Override
							public void onCompleted(
									Transaction transaction) {
							}

							@Override
							public void onError(
									Transaction transaction,
									Throwable cause) {
							}

							@Override
							public void onResult(
									Transaction transaction,
									String mid, Result result) {
							}

						});
					} catch (ProtocolException e) {
						e.printStackTrace();
					}
					
					// A false return or a ProtocolException (which leaves result false) ends the
					// retry chain: it reports FAILED to the callback, or closes the channel when
					// there is no callback.
					if (!result) {
						if (getCallback() != null) {
							getCallback().onResult(
									AuthorizeDeviceTransaction.this,
									getMid(), Result.FAILED);
						} else {
							getChannel().close();
						}
					}
				}
				
			}, RETRY_INTERVAL, TimeUnit.MILLISECONDS);
			
			// Tells the caller the outcome is still pending while the retry waits.
			return Result.PROCEEDING;
		}
		
		return Result.FAILED;
	}

	@Override
	public void onTimeout() {
		// close the channel on timeout
		cancelTask();
		
		if(getChannel() != null){
			getChannel().close();
		}
	}

	@Override
	public void cancel() {
		// Stops a pending retry first, so it cannot re-subscribe after this transaction is
		// cancelled.
		cancelTask();
		
		super.cancel();
	}

	@Override
	public boolean allowSubscribe() {
		return true;
	}

}
