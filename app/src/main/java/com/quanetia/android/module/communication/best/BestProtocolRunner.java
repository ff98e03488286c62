/*
 * Keeps a Netty WebSocket client connection to the ws or wss URL from a BestProtocolConfig open,
 * and sends text, JSON and byte frames over it. execute() runs run() on a background thread. run()
 * does nothing while the channel is active; otherwise establishConnection() starts a throttled
 * connect, and its listener either stores the channel and watches for it to close, or retries.
 * Retries take two paths: a one-shot scheduled executor for the first 60 failures, then the
 * HashedWheelTimer through scheduleReconnect(), which is also used after an established channel
 * closes. shutdown() stops the timers and the event loop, sends a close frame and drops state
 * through release(); after that, run() and scheduleReconnect() return without connecting.
 */
package com.quanetia.android.module.communication.best;

import android.content.Context;
import android.os.SystemClock;

import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.communication.exception.UnknownHostException;
import com.quanetia.android.communication.exception.UnsupportedSchemeException;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.TimerTask;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public final class BestProtocolRunner implements Runnable, BestProtocolProvider {
    private static final String TAG = BestProtocolRunner.class.getName();
    /**
     * Number of quick retries after consecutive connect failures, each RETRY_INTERVAL (8) seconds
     * apart. The 61st failure resets the count and waits RECONNECT_INTERVAL (30) seconds instead,
     * so the first fallback comes about 60 × 8 = 480 seconds after the first failure.
     */
    private static final int CONNECT_RETRY_TIMES = 60;
    private static final int RETRY_INTERVAL = 8;
    private static final int RECONNECT_INTERVAL = 30;
    /**
     * Delay in seconds that the close listener waits before reconnecting after an established
     * channel is lost.
     */
    private static final int RECONNECT_IMMEDIATELY_INTERVAL = 8;
    /**
     * Static lock, so sends and getChannel() are serialized across all runner instances, not just
     * this one.
     */
    private static final byte[] sLock = new byte[0];
    /**
     * Uptime of the last connect attempt, shared by all instances, so every runner's
     * establishConnection() is throttled against the attempts of all the others.
     */
    private static AtomicLong mLastConnectMillis = new AtomicLong();
    protected final HashedWheelTimer mTimer = new HashedWheelTimer();
    /**
     * Pending timer reconnect; cancelTimeout() clears it, and scheduleReconnect() replaces it, so
     * each runner has at most one.
     */
    protected Timeout mTimeout;
    private final URI mUri;
    private final String mHost;
    private final int mPort;
    private final int mConnectionTimeout;
    private SslContext mSslCtx;
    private EventLoopGroup mWorkerGroup;
    /**
     * Set only after a successful connect, and nulled when the channel closes or in release();
     * volatile because connect, timer and caller threads all read it.
     */
    private volatile Channel mChannel;
    private Bootstrap mBootstrap;
    /**
     * Task started by execute(); while it is pending, execute() returns without doing anything.
     */
    private volatile Future<?> mConnectFuture;
    /**
     * Pending quick retry from the connect listener; execute() also does nothing until it
     * finishes.
     */
    private volatile ScheduledFuture<?> mReconnectFuture;
    /**
     * Count of consecutive failed connects; reset to 0 on success and once the retry limit is
     * passed.
     */
    private AtomicInteger mReconnectAttempts = new AtomicInteger();
    /**
     * Serializes run() and shutdown(), so a shutdown cannot interleave with the active-channel
     * check and the start of a connect.
     */
    private Semaphore mConnectSemaphore = new Semaphore(1);
    /**
     * Serializes establishConnection(), which is reached from run() and also directly from the
     * quick-retry task.
     */
    private Semaphore mEstablishSemaphore = new Semaphore(1);
    /**
     * Set by shutdown() and release(), cleared by init() and execute(); scheduleReconnect()
     * schedules nothing while it is true.
     */
    private boolean mShutdown = false;
    private ChannelFutureListener mConnectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(final ChannelFuture future) throws Exception {
            if (future.isSuccess()) {
                LogTag.info("zkbest", "Connect to remote address " + mUri + " succeeded!");
                // The future has already succeeded, so sync() does not block here.
                mChannel = future.sync().channel();
                // reset the retry counter to '0' after connected.
                mReconnectAttempts.set(0);
                // Without this listener, a dropped connection would leave mChannel pointing at a
                // closed channel, and nothing would reconnect on its own.
                addReconnectOnCloseListener(mChannel);
            } else {
                LogTag.info("zkbest", "Connect to remote address " + mUri + " failed!");
                future.removeListener(this);
                // Closes the failed attempt's channel before a new attempt creates another one.
                future.channel().close();
                // retry the connection up to CONNECT_RETRY_TIMES times.
                if (mReconnectAttempts.incrementAndGet() <= BestProtocolRunner.CONNECT_RETRY_TIMES) {
                    // For example, after 3 failures this logs "Reconnect with times 3, remains
                    // 57".
                    LogTag.debug("zkbest", "Reconnect with times " + mReconnectAttempts.get() + ", remains " + (BestProtocolRunner.CONNECT_RETRY_TIMES - mReconnectAttempts.get()));
                    // retry once after RETRY_INTERVAL seconds on a single thread
                    ScheduledExecutorService scheduledExec = Executors.newScheduledThreadPool(1);
                    // The task checks the channel again when it fires, because another path may
                    // have connected meanwhile. It calls establishConnection() directly, skipping
                    // run()'s semaphore and isTerminated() check.
                    mReconnectFuture = scheduledExec.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (mChannel == null || !mChannel.isOpen() || !mChannel.isActive()) {
                                establishConnection();
                            }
                        }
                    }, BestProtocolRunner.RETRY_INTERVAL, java.util.concurrent.TimeUnit.SECONDS);
                    // Shutting the executor down only refuses new tasks; the retry already
                    // scheduled still runs, and then the thread ends.
                    scheduledExec.shutdown();
                } else {
                    // reset to 0 and reconnect until reconnect successfully.
                    mReconnectAttempts.set(0);
                    // Hands over to the timer path, which goes through run() and so honours
                    // shutdown and termination.
                    scheduleReconnect(RECONNECT_INTERVAL);
                }
            }
        }
    };

    /**
     * Parses the URL, works out host and port, and builds an SSL context only for wss, then
     * creates the event loop and the bootstrap. Bad syntax or another scheme throws
     * UnsupportedSchemeException; a missing host throws UnknownHostException.
     */
    public BestProtocolRunner(BestProtocolConfig config) throws ProtocolException {
        try {
            mUri = new URI(config.getUrl());
        } catch (URISyntaxException e) {
            throw new UnsupportedSchemeException(e.getMessage());
        }
        // A URL with no scheme is treated as ws.
        String scheme = mUri.getScheme() == null ? "ws" : mUri.getScheme();
        mHost = mUri.getHost();
        if (mHost == null) {
            throw new UnknownHostException(mHost);
        }
        if (mUri.getPort() == -1) {
            if ("ws".equalsIgnoreCase(scheme)) {
                mPort = 80;
            } else if ("wss".equalsIgnoreCase(scheme)) {
                mPort = 443;
            } else {
                mPort = -1;
            }
        } else {
            mPort = mUri.getPort();
        }
        if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
            throw new UnsupportedSchemeException(scheme);
        }
        if ("wss".equalsIgnoreCase(scheme)) {
            try {
                mSslCtx = SslContextBuilder.forClient().build();
            } catch (SSLException e) {
                throw new ProtocolException("Creates a new SSL client failure.");
            }
        } else {
            mSslCtx = null;
        }
        mWorkerGroup = new NioEventLoopGroup();
        mConnectionTimeout = config.getConnectionTimeout();
        // init() reads mWorkerGroup and mConnectionTimeout, so it has to run after both are set.
        init(config.getContext(), config.isDirectConnectionOn());
    }

    /**
     * Configures the bootstrap but does not connect; connecting waits for execute() or run(). Also
     * clears mShutdown and initializes the crypto server manager, which release() releases.
     */
    private void init(Context context, boolean directEnabled) {
        mBootstrap = new Bootstrap();
        // set the EventLoopGroup for backing the Channel
        mBootstrap.group(mWorkerGroup);
        // set the channel implementation to use
        mBootstrap.channel(NioSocketChannel.class);
        // set default options for the channel.
        BestProtocolOptions.options(mBootstrap, mConnectionTimeout);
        mBootstrap.remoteAddress(mHost, mPort);
        mBootstrap.handler(new BestProtocolInitializer(context, this, directEnabled));
        mShutdown = false;
        ZKCryptoServerManager.getInstance().initialize();
    }

    /**
     * Only drops references and sets mShutdown; it cancels and closes nothing, which is why
     * shutdown() does that first. Afterwards mWorkerGroup is null, so isTerminated() is true and
     * later run() and scheduleReconnect() calls stop early.
     */
    private void release() {
        ZKCryptoServerManager.getInstance().release();
        mBootstrap = null;
        mTimeout = null;
        mWorkerGroup = null;
        mChannel = null;
        mSslCtx = null;
        mConnectFuture = null;
        mReconnectFuture = null;
        mShutdown = true;
    }

    /**
     * Cancels with interruption, so a task blocked acquiring the semaphore leaves through its
     * InterruptedException handler.
     */
    private void cancelConnectTask() {
        if (mConnectFuture != null && !mConnectFuture.isDone()) {
            mConnectFuture.cancel(true);
        }
        mConnectFuture = null;

        if (mReconnectFuture != null && !mReconnectFuture.isDone()) {
            mReconnectFuture.cancel(true);
        }
        mReconnectFuture = null;
    }

    private void doConnect() throws ConnectException {
        run();
    }

    private void establishConnection() {
        boolean acquired = false;
        try {
            mEstablishSemaphore.acquire();
            acquired = true;
            long last = SystemClock.uptimeMillis();
            // A second attempt within 500 ms is dropped silently. For example, with the last
            // attempt at uptime 10,000 ms, a call at 10,300 ms gives 300 < 500, so this call
            // neither connects nor schedules a retry.
            if (Math.abs(last - mLastConnectMillis.get()) >= 500L) {
                mLastConnectMillis.set(last);
                // Start the client.
                mBootstrap.connect(mHost, mPort).addListener(mConnectListener);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEstablishSemaphore.release();
            }
        }
    }

    private void cancelTimeout() {
        if (mTimeout != null) {
            mTimeout.cancel();
            mTimeout = null;
        }
    }

    /**
     * Does nothing after shutdown or termination. Otherwise it replaces any pending timer
     * reconnect with one that fires after delay seconds and goes through run(). An exception from
     * newTimeout, as on a stopped timer, is printed and swallowed.
     */
    private void scheduleReconnect(long delay) {
        try {
            cancelTimeout();
            if (isTerminated()) {
                return;
            }
            if (mShutdown) {
                return;
            }
            mTimeout = mTimer.newTimeout(
                new TimerTask() {
                    @Override
                    public void run(Timeout timeout) throws Exception {
                        if (timeout.isCancelled()) {
                            return;
                        }

                        try {
                            LogTag.debug("zkbest", "Reconnecting...");
                            doConnect();
                        } catch (ConnectException e) {
                            e.printStackTrace();
                        }
                    }
                }, delay, TimeUnit.SECONDS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires once when the channel closes, for any reason. When shutdown() causes the close,
     * scheduleReconnect() returns early because mShutdown is set and the event loop is shutting
     * down.
     */
    private void addReconnectOnCloseListener(Channel channel) {
        channel.closeFuture().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                LogTag.debug("zkbest", "The connection was lost");
                future.removeListener(this);
                Channel channel = future.channel();
                if (channel != null) {
                    channel.close();
                }
                // Walks up through parent() and closes each ancestor until none is left.
                do {
                    channel = channel.parent();
                    if (channel != null) {
                        channel.close();
                    }
                } while (channel != null);
                // Cleared before scheduling, so sends are dropped and run() connects again when
                // the timer fires.
                mChannel = null;
                scheduleReconnect(RECONNECT_IMMEDIATELY_INTERVAL);
            }
        });
    }

    @Override
    public void run() {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            // Already connected, so repeated execute() or timer calls do nothing.
            if (mChannel != null && mChannel.isOpen() && mChannel.isActive()) {
                return;
            }

            // Drops any pending timer reconnect, because this call is about to connect.
            cancelTimeout();
            if (isTerminated()) {
                return;
            }
            establishConnection();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
    }

    @Override
    public void execute() {
        // Returns while a connect task or a quick retry is still pending, so repeated calls do not
        // pile up threads.
        if (mConnectFuture != null && !mConnectFuture.isDone()) {
            return;
        }
        if (mReconnectFuture != null && !mReconnectFuture.isDone()) {
            return;
        }
        // A new single-thread executor for each call; calling shutdown() right after submit lets
        // its thread end once run() returns.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        mConnectFuture = exec.submit(this);
        exec.shutdown();
        mShutdown = false;
    }

    @Override
    public void shutdown() throws ConnectException {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            mShutdown = true;
            cancelConnectTask();
            cancelTimeout();
            // A stopped HashedWheelTimer cannot be started again, so timer reconnects end for good
            // on this instance.
            mTimer.stop();
            // Clears the shared throttle, so this runner's last attempt does not hold back a
            // connect from any runner.
            mLastConnectMillis.set(0);
            EventLoopGroup workerGroup = mWorkerGroup;
            if (workerGroup != null && !workerGroup.isShutdown() && !workerGroup.isShuttingDown()) {
                workerGroup.shutdownGracefully();
            }
            if (mChannel != null) {
                try {
                    mChannel.closeFuture().removeListener(mConnectListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mChannel.writeAndFlush(new CloseWebSocketFrame());
                // Waits for the close on a separate thread so shutdown() does not block. release()
                // may already have nulled mChannel by then, hence the local copy.
                final Channel closing = mChannel;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (closing != null) {
                                closing.closeFuture().sync();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            release();
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
    }

    @Override
    public boolean isTerminated() {
        // True once release() has nulled the group, or once shutdown of the group has begun.
        return mWorkerGroup == null
                   || mWorkerGroup.isShutdown()
                   || mWorkerGroup.isShuttingDown()
                   || mWorkerGroup.isTerminated();
    }

    @Override
    public void sendTextMessage(String text) {
        synchronized (sLock) {
            if (mChannel != null && mChannel.isActive()) {
                TextWebSocketFrame frame = new TextWebSocketFrame(text);
                mChannel.writeAndFlush(frame);
            }
        }
    }

    @Override
    public void sendJsonMessage(JSONObject object) {
        synchronized (sLock) {
            if (mChannel != null && mChannel.isActive()) {
                TextWebSocketFrame frame = new TextWebSocketFrame(object.toString());
                mChannel.writeAndFlush(frame);
            }
        }
    }

    @Override
    public void sendBinaryMessage(byte[] data) {
        synchronized (sLock) {
            if (mChannel != null && mChannel.isActive()) {
                // wrappedBuffer shares the array instead of copying it, so the caller must not
                // change data until the frame is written.
                TextWebSocketFrame frame = new TextWebSocketFrame(Unpooled.wrappedBuffer(data));
                mChannel.writeAndFlush(frame);
            }
        }
    }

    @Override
    public Bootstrap getBootstrap() {
        return mBootstrap;
    }

    @Override
    public HashedWheelTimer getTimer() {
        return mTimer;
    }

    @Override
    public Channel getChannel() {
        synchronized (sLock) {
            return mChannel;
        }
    }

    @Override
    public SslContext getSslContext() {
        return mSslCtx;
    }

    @Override
    public URI getUri() {
        return mUri;
    }

    @Override
    public int getPort() {
        return mPort;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    /**
     * Lets the next establishConnection() on any instance connect at once, skipping the 500 ms
     * throttle.
     */
    public void resetLastConnectMillis() {
        mLastConnectMillis.set(0L);
    }
}
