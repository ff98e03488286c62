/*
 * Builds the Netty pipeline for each new socket channel of a BestProtocolRunner. Inbound data
 * passes through optional TLS, then the HTTP codec and aggregator for the handshake, WebSocket
 * compression, idle detection, UTF-8 string decoding and the heartbeat and JSON handlers. It then
 * reaches JobHandler, which receives the handshaker chosen here. The runner supplies the URI,
 * host, port and SSL context. The static BestProtocolConfig values in effect when each channel is
 * initialized set its idle times and size limits.
 */
package com.quanetia.android.module.communication.best;

import android.content.Context;

import com.quanetia.android.module.communication.best.handler.HeartbeatHandler;
import com.quanetia.android.module.communication.best.handler.JobHandler;
import com.quanetia.android.module.communication.best.handler.JsonObjectDecoder;
import com.quanetia.android.module.communication.best.handler.JsonObjectEncoder;
import com.quanetia.android.module.communication.best.handler.WebSocketClientHandshakerV13;
import com.quanetia.android.util.ThreadHelper;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketClientCompressionHandler;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public final class BestProtocolInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * The runner is held through a soft reference and fetched again on each initChannel call and
     * inside the error callback.
     */
    private final SoftReference<BestProtocolRunner> mRunnerRef;
    private final Context mContext;
    private final boolean mDirectConnectionOn;

    public BestProtocolInitializer(Context context, BestProtocolRunner runner, boolean directConnectionOn) {
        this.mRunnerRef = new SoftReference<>(runner);
        this.mContext = context;
        this.mDirectConnectionOn = directConnectionOn;
    }

    @Override
    public void initChannel(SocketChannel ch) throws IOException {
        ChannelPipeline pipeline = ch.pipeline();
        BestProtocolRunner runner = mRunnerRef.get();
        SslContext sslCtx = runner.getSslContext();
        // A null SSL context means a plain connection with no TLS handler.
        if (sslCtx != null) {
            // Added first, so every later handler sees decrypted data; host and port are passed to
            // the TLS engine as the peer identity.
            pipeline.addLast(sslCtx.newHandler(ch.alloc(), runner.getHost(), runner.getPort()));
        }
        pipeline.addLast("logging", new LoggingHandler(LogLevel.WARN));
        pipeline.addLast("httpCodec", new HttpClientCodec());
        // Merges the handshake HTTP response into one message of up to getMaxContentLength bytes,
        // 65536 by default.
        pipeline.addLast("aggregator", new HttpObjectAggregator(BestProtocolConfig.getMaxContentLength()));
        pipeline.addLast("compressionHandler", WebSocketClientCompressionHandler.INSTANCE);
        // Idle times are read at this point, so builder changes made later apply only to channels
        // created afterwards; a zero value turns that check off.
        pipeline.addLast("timeout", new IdleStateHandler(BestProtocolConfig.readerIdleTime(), BestProtocolConfig.writerIdleTime(), BestProtocolConfig.allIdleTime(), TimeUnit.MILLISECONDS));
        // Text is decoded and encoded as UTF-8 in both directions.
        pipeline.addLast("stringDecoder", new StringDecoder(Charset.forName("utf-8")));
        pipeline.addLast("stringEncoder", new StringEncoder(Charset.forName("utf-8")));
        pipeline.addLast("heartbeatHandler", new HeartbeatHandler());
        pipeline.addLast("jsonObjectDecoder", new JsonObjectDecoder());
        pipeline.addLast("jsonObjectEncoder", new JsonObjectEncoder());
        WebSocketClientHandshaker handshaker;
        // With direct connection on, the local V13 handshaker is used and given an error callback;
        // otherwise Netty's factory builds a standard version 13 handshaker. Both get no
        // subprotocol, allow extensions and use the frame payload limit.
        if (mDirectConnectionOn) {
            handshaker = new WebSocketClientHandshakerV13(runner.getUri(), null, true, new DefaultHttpHeaders(), BestProtocolConfig.getMaxFramePayloadLength());
            ((WebSocketClientHandshakerV13) handshaker).setErrorCallback(new WebSocketClientHandshakerV13.ErrorCallback() {
                @Override
                public void onError(int code, String message) {
                    try {
                        // Reset the last connect time when the direct connection reports an error
                        mRunnerRef.get().resetLastConnectMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the reset throws, the callback waits 800 ms before returning.
                        ThreadHelper.sleep(800);
                    }
                }
            });
        } else {
            handshaker = WebSocketClientHandshakerFactory.newHandshaker(runner.getUri(), WebSocketVersion.V13, null, true, new DefaultHttpHeaders(), BestProtocolConfig.getMaxFramePayloadLength());
        }
        // Added last, so it sits at the end of the pipeline after all codecs and holds the
        // handshaker for the connection.
        pipeline.addLast("jobHandler", new JobHandler(mContext, handshaker));
    }
}
