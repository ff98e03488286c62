/*
 * Sends the factor currently held as the encrypt factor to the peer and installs the factor it
 * returns as the decrypt factor in the crypto manager singleton. DeviceTransactionGroup.build
 * queues it straight after ExchangePublicKeyTransaction, so the factor sent here is the random one
 * that the earlier step set while building its request. A timeout closes the channel instead of
 * producing a result.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.BestProtocolHelper;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

/**
 * This is the second key-exchange step and runs after ExchangePublicKeyTransaction. Only this step
 * marks the crypto as exchanged.
 */
public class ExchangeFactorTransaction extends Transaction {
    /**
     * The same key names the outgoing factor in the request and the peer's factor in the response.
     */
    private static final String PARAM_FACTOR = "factor";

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
        // The factor is read from the manager when the request is built, not when the transaction
        // is queued.
        message.addPayloadParam(PARAM_FACTOR, getFactor());
        return message;
    }

    @Override
    public GenericMessageBody newResponse(Object request) {
        return null;
    }

    @Override
    public Result process(GenericMessageBody message) throws ProtocolException {
        // An error code returns FAILED before the payload is read, so the decrypt factor and the
        // exchanged flag keep their earlier values.
        if(ErrorCodes.isError(message.getCode())) {
            return Result.FAILED;
        }
        // A missing factor is passed to setDecryptFactor as is, and that call's boolean decides
        // the result.
        final String fac = (String) message.obtainPayloadResult(PARAM_FACTOR);
        LogTag.debug("zkbest", "fac received:" + (fac != null));
        final boolean result = setFactor(fac);
        LogTag.info("zkbest", "set fac:" + result);
        if(result) {
            // Once this is set, later build() calls skip both exchange steps until something
            // clears the flag.
            BestProtocolHelper.setCryptoExchanged(true);
        }
        return result ? Result.SUCCEEDED : Result.FAILED;
    }

    @Override
    public int getType() {
        return DEVICE_TRANSACTION;
    }

    @Override
    public String getId() {
        return "device.exchange.factor";
    }

    @Override
    public void onTimeout() {
        // The channel may already be gone, so it is only closed when present.
        if(null != getChannel()) {
            getChannel().close();
        }
    }

    private String getFactor() {
        // This is null or stale unless ExchangePublicKeyTransaction has already built its request
        // and set a factor.
        return ZKCryptoServerManager.getInstance().getEncryptFactor();
    }

    private boolean setFactor(final String factor) {
        return ZKCryptoServerManager.getInstance().setDecryptFactor(factor);
    }
}
