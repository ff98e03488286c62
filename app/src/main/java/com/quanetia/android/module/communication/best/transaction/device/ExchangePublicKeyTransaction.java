/*
 * Sends this side's public key to the peer and hands the peer's returned key to the crypto manager
 * as the decryption key. Building the request first stores a new random encrypt factor, which
 * ExchangeFactorTransaction, queued next by DeviceTransactionGroup.build, then sends. An error
 * code in the response, or a key the manager rejects, gives FAILED, and a timeout closes the
 * channel.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import java.security.SecureRandom;

/**
 * This is the first key-exchange step. It sends the local public key and stores the peer's key for
 * decryption.
 */
public class ExchangePublicKeyTransaction extends Transaction {
    /**
     * The same key names the local key in the request and the peer's key in the response.
     */
    private static final String PARAM_PUBLIC_KEY = "publicKey";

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
        // A fresh factor is set each time a request is built, so a rebuilt queue after a retry
        // sends a new one.
        message.addPayloadParam(PARAM_PUBLIC_KEY, getPublicKey());
        return message;
    }

    @Override
    public GenericMessageBody newResponse(Object request) {
        return null;
    }

    @Override
    public Result process(GenericMessageBody message) throws ProtocolException {
        // An error code returns FAILED before the payload is read, so the decrypt public key is
        // left unchanged.
        if(ErrorCodes.isError(message.getCode())) {
            return Result.FAILED;
        }
        // A missing key comes through as null and goes to setDecryptPublicKey as is; that call's
        // boolean decides the result.
        final String pk = (String) message.obtainPayloadResult(PARAM_PUBLIC_KEY);
        LogTag.debug("zkbest", "pk:" + pk);
        final boolean result = setPublicKey(pk);
        LogTag.info("zkbest", "set pk:" + result);
        // Success here does not set isCryptoExchanged. That only happens after
        // ExchangeFactorTransaction succeeds.
        return result ? Result.SUCCEEDED : Result.FAILED;
    }

    @Override
    public int getType() {
        return DEVICE_TRANSACTION;
    }

    @Override
    public String getId() {
        return "device.exchange.publicKey";
    }

    @Override
    public void onTimeout() {
        // The channel may already be gone, so it is only closed when present.
        if(null != getChannel()) {
            getChannel().close();
        }
    }

    private String getPublicKey() {
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, stored as its decimal text, for
        // example 42 becomes "42".
        String pk = null;
        try {
            // A fresh random encrypt factor is set before the public key is read.
            // ExchangeFactorTransaction later sends whatever getEncryptFactor() returns.
            ZKCryptoServerManager.getInstance().setEncryptFactor(
                    String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE)));
            pk = ZKCryptoServerManager.getInstance().getEncryptPublicKey();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return pk;
    }

    private boolean setPublicKey(final String pk) {
        return ZKCryptoServerManager.getInstance().setDecryptPublicKey(pk);
    }
}
