package com.quanetia.android.module.communication.best.handler;

import android.content.Context;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.LoginStateListener;
import com.quanetia.android.module.communication.best.transaction.TransactionManager;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Last handler of the pipeline. It runs the WebSocket handshake when the channel is active, logs in
 * once it completes, hands every message to TransactionManager, sends the heartbeat when the
 * channel is idle, asks for the server time after login and logs out when the channel closes.
 * The login state is the channel's that logged in last, so a closed older channel whose close
 * arrives after a reconnect does not log out the new one.
 */
public class JobHandler extends SimpleChannelInboundHandler<Object> implements LoginStateListener {
    private static final AtomicReference<Channel> sLoginChannel = new AtomicReference<>();
    private final Context mContext;
    private final WebSocketClientHandshaker mHandshaker;
    private volatile Channel mChannel;

    public JobHandler(Context context, WebSocketClientHandshaker handshaker) {
        this.mContext = context;
        this.mHandshaker = handshaker;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        mChannel = ctx.channel();
        mHandshaker.handshake(ctx.channel());
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        LogTag.info("zkbest", "The channel is inactive");
        TransactionManager.getInstance().removeLoginStateListener(this);
        if (sLoginChannel.compareAndSet(ctx.channel(), null)) {
            TransactionManager.getInstance().reset();
        }
        super.channelInactive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel channel = ctx.channel();
        if (!mHandshaker.isHandshakeComplete()) {
            if (msg instanceof FullHttpResponse) {
                mHandshaker.finishHandshake(channel, (FullHttpResponse) msg);
                LogTag.info("zkbest", "WebSocket handshake completed");
                Channel previous = sLoginChannel.getAndSet(channel);
                if (previous != null && previous != channel) {
                    // the older channel has not told its close yet: drop its login first
                    TransactionManager.getInstance().reset();
                }
                TransactionManager.getInstance().addLoginStateListener(this);
                TransactionManager.getInstance().login(mContext, channel);
            }
            return;
        }

        if (msg instanceof GenericMessageBody) {
            TransactionManager.getInstance().process(mContext, channel, (GenericMessageBody) msg);
        } else if (msg instanceof CloseWebSocketFrame) {
            LogTag.info("zkbest", "The server closed the connection");
            channel.close();
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            if (mHandshaker.isHandshakeComplete()) {
                TransactionManager.getInstance().ping(mContext, ctx.channel());
            }
            return;
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        LogTag.error("zkbest", "Channel error:" + cause.getMessage());
        ctx.close();
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        Channel channel = mChannel;
        if (isLogin && channel != null && channel.isActive()) {
            TransactionManager.getInstance().getServerTime(mContext, channel);
        }
    }

    @Override
    public void onDataSyncRestart() {
    }
}
