/*
 * Sends a device.heartbeat message that carries the device's free/busy flag in the isFree
 * parameter. No payload objects or responses are built, and any reply is only logged and reported
 * as PROCESSED.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import android.content.Context;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.Channel;

public class HeartbeatTransaction extends Transaction {
    private static final String TAG = "HeartbeatTransaction";
    private static final String PARAM_IS_FREE = "isFree"; // Device status 1：Device is idle 0：Device is busy
    /**
     * Wire values for isFree; mStatus starts as IDLE.
     */
    private static final String BUSY = "0";
    private static final String IDLE = "1";
    private String mStatus = IDLE;

    public HeartbeatTransaction() {
        super();
    }

    public HeartbeatTransaction(Context context, Channel channel) {
        super(context, channel, null);
    }

    @Override
    public boolean allowSubscribe() {
        return true;
    }

    @Override
    public Object buildRequestPayload() {
        return null;
    }

    @Override
    public Object buildResponsePayload() {
        return null;
    }

    @Override
    public GenericMessageBody newRequest(Object request) {
        final GenericMessageBody message = new GenericMessageBody(getId());
        // Sends the current mStatus, so setStatus must be called before the request is built to
        // report anything other than idle.
        message.addPayloadParam(PARAM_IS_FREE, getStatus());
        return message;
    }

    @Override
    public GenericMessageBody newResponse(Object request) {
        return null;
    }

    /**
     * Any reply, with an error code or not, counts as PROCESSED.
     */
    @Override
    public Result process(GenericMessageBody message) throws ProtocolException {
        LogTag.debug("zkbest", "onResponse:" + message);
        return Result.PROCESSED;
    }

    @Override
    public int getType() {
        return DEVICE_TRANSACTION;
    }

    @Override
    public String getId() {
        return "device.heartbeat";
    }

    /**
     * Maps true to BUSY ("0") and false to IDLE ("1"), so passing true reports the device as not
     * free.
     */
    public HeartbeatTransaction setStatus(boolean status) {
        mStatus = status ? BUSY : IDLE;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }
}
