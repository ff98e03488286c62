/*
 * Sends the device.login request with the device key and the auth code and secret held by
 * BestProtocolHelper. An error code in the reply yields FAILED. Otherwise the payload's devOptions
 * is stored as a string parameter and SUCCEEDED is returned. A timeout closes the channel instead
 * of retrying.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import com.alibaba.fastjson.JSON;
import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.ProtocolManager;
import com.quanetia.android.module.communication.best.BestProtocolHelper;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

public class LoginTransaction extends Transaction {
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
        // On a direct connection, the crypto server is marked ready as the login request is built.
        if(ProtocolManager.getInstance().isDirectConnectionOn()) {
            ZKCryptoServerManager.getInstance().setReady(true);
        }
        final GenericMessageBody message = new GenericMessageBody(getId());
        message.addPayloadParam("deviceKey", this.getDeviceKey());
        // Empty values are still sent as they are; DeviceTransactionGroup.build queues the
        // credential steps ahead of the login when they are empty.
        message.addPayloadParam("authcode", BestProtocolHelper.getAuthenticateCode());
        message.addPayloadParam("secret", BestProtocolHelper.getSecret());
        return message;
    }

    @Override
    public GenericMessageBody newResponse(Object request) {
        return null;
    }

    @Override
    public Result process(GenericMessageBody message) throws ProtocolException {
        if(ErrorCodes.isError(message.getCode())) {
            return Result.FAILED;
        }
        try {
            // A missing devOptions is a null cast that succeeds, so null is stored. A non-string
            // value throws ClassCastException and is handled below.
            final String devOptions = (String) message.obtainPayloadResult("devOptions");
            this.withParam("devOptions", devOptions);
        } catch (final Exception e) {
            // devOptions is not a string; store it as JSON
            final Object devOptions = message.obtainPayloadResult("devOptions");
            if (devOptions != null) {
                // A non-string value, such as a map, is serialized with fastjson; a null value is
                // skipped here.
                this.withParam("devOptions", JSON.toJSONString(devOptions));
            }
        }
        return Result.SUCCEEDED;
    }

    @Override
    public int getType() {
        return DEVICE_TRANSACTION;
    }

    @Override
    public String getId() {
        return "device.login";
    }

    @Override
    public void onTimeout() {
        if(null != getChannel()) {
            getChannel().close();
        }
    }
}
