/*
 * Requests the server's time with an empty body and broadcasts it as a "timestamp" long extra on a
 * SYNC_TIME intent, for other components to set the clock. Only an error code in the reply yields
 * FAILED. A missing, empty or unparsable time is logged or skipped, and the transaction still
 * succeeds.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionCallback;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.Channel;

/**
 * Request the server time and broadcast it so the device clock can be synced
 * 
 */
public class DeviceServerTimeTransaction extends Transaction {
	
	/**
	 * The reply carries this value as a string that must parse as a long.
	 */
	private static final String PARAM_SERVER_TIME = "serverTime"; // timestamp as a string

	
	public DeviceServerTimeTransaction() {
	}
	
	/**
	 * Create a server time transaction
	 * @param context - application context
	 * @param channel - communication channel
	 * @param callback - callback
	 */
	public DeviceServerTimeTransaction(Context context, Channel channel,
			TransactionCallback callback) {
		super(context, channel, callback);
	}

	@Override
	public String getId() {
		return "device.server.time.get";
	}

	@Override
	public int getType() {
		return DEVICE_TRANSACTION;
	}

	@Override
	public Object buildRequestPayload() {
		return null;
	}

	@Override
	public GenericMessageBody newRequest(Object payload) {
		// The request carries only the transaction id, with no payload parameters.
		return new GenericMessageBody(getId());
	}

	@Override
	public Object buildResponsePayload() {
		return null;
	}

	@Override
	public GenericMessageBody newResponse(Object arg0) {
		return null;
	}

	@Override
	public Result process(GenericMessageBody req) throws ProtocolException {
		if (ErrorCodes.isError(req.getCode())) {
			return Result.FAILED;
		}
		
		// sync server time to current device
		try {
			// A non-String value makes this cast throw ClassCastException, which the catch below
			// absorbs.
			String serverTime = (String) req.obtainPayloadResult(PARAM_SERVER_TIME);
			LogTag.info("zkbest", "Server time:" + serverTime);

			// An empty or missing value sends no broadcast; a non-numeric value such as "abc"
			// throws NumberFormatException and is only logged.
			if (!TextUtils.isEmpty(serverTime)) {
				
				getContext().sendBroadcast(new Intent("com.quanetia.android.core.action.SYNC_TIME")
				.putExtra("timestamp", Long.parseLong(serverTime)));
			}
		} catch (Exception ex) {
			LogTag.error("zkbest", "Failed to sync time:" + ex.getMessage());
		}
		
		// Reached even when the time could not be synced, so callers cannot tell a skipped sync
		// from a successful one.
		return Result.SUCCEEDED;
	}

	@Override
	public boolean allowSubscribe() {
		return true;
	}



}
