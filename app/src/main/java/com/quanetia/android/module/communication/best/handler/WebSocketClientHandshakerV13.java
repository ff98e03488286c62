/*
 * Wraps netty's response check so that only a failing verify is observed: the parent does the real
 * validation, and a WebSocketHandshakeException is passed to the callback and then rethrown, so
 * the handshake fails the same way with or without a callback.
 */
package com.quanetia.android.module.communication.best.handler;

import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker13;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;

import java.net.URI;

/**
 * The version 13 handshaker of netty that also reports a refused handshake (HTTP status and
 * reason) to an ErrorCallback.
 */
public class WebSocketClientHandshakerV13 extends WebSocketClientHandshaker13 {

    public interface ErrorCallback {
        void onError(int code, String message);
    }

    /**
     * Volatile so that a callback set from another thread is seen by the thread running verify.
     * When it is null, nothing is notified.
     */
    private volatile ErrorCallback mErrorCallback;

    public WebSocketClientHandshakerV13(URI webSocketURL, String subprotocol, boolean allowExtensions,
                                        HttpHeaders customHeaders, int maxFramePayloadLength) {
        super(webSocketURL, WebSocketVersion.V13, subprotocol, allowExtensions, customHeaders, maxFramePayloadLength);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        mErrorCallback = errorCallback;
    }

    @Override
    protected void verify(FullHttpResponse response) {
        try {
            super.verify(response);
        } catch (WebSocketHandshakeException e) {
            // Read once into a local so that a concurrent setErrorCallback(null) between the null
            // test and the call cannot cause a NullPointerException.
            ErrorCallback callback = mErrorCallback;
            if (callback != null) {
                callback.onError(response.status().code(), e.getMessage());
            }
            // Rethrown after notifying so that netty still fails the handshake.
            throw e;
        }
    }
}
