/*
 * Applies the socket options used for every BEST connection to a Netty Bootstrap before it
 * connects.
 */
package com.quanetia.android.module.communication.best;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.DefaultMessageSizeEstimator;
import io.netty.channel.WriteBufferWaterMark;

public final class BestProtocolOptions {
    private BestProtocolOptions() {
    }

    public static void options(Bootstrap bootstrap, int connectionTimeout) {
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.MESSAGE_SIZE_ESTIMATOR, DefaultMessageSizeEstimator.DEFAULT);
        // connectionTimeout is in milliseconds; TCP_NODELAY turns off Nagle's algorithm, so small
        // frames are sent without delay.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectionTimeout);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.WRITE_BUFFER_WATER_MARK, WriteBufferWaterMark.DEFAULT);
        // The receive and send buffers are each 512 * 1024 = 524288 bytes.
        bootstrap.option(ChannelOption.SO_RCVBUF, 512 * 1024);
        bootstrap.option(ChannelOption.SO_SNDBUF, 512 * 1024);
    }
}
