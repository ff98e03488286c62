/*
 * BestProtocolClient uses this contract to start, stop and query a connection runner and its Netty
 * channel; connect builds a BestProtocolRunner as the implementation.
 */
package com.quanetia.android.module.communication.best;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.handler.ssl.SslContext;
import io.netty.util.HashedWheelTimer;

import java.net.ConnectException;
import java.net.URI;

import org.json.JSONObject;

public interface BestProtocolProvider {
    void execute();
    void shutdown() throws ConnectException;
    HashedWheelTimer getTimer();
    URI getUri();
    String getHost();
    int getPort();
    SslContext getSslContext();
    Channel getChannel();
    void sendJsonMessage(JSONObject jsonObject);
    void sendTextMessage(String text);
    void sendBinaryMessage(byte[] binaryMessage);
    Bootstrap getBootstrap();
    /**
     * connect checks this to decide whether a new runner must be built.
     */
    boolean isTerminated();
}
