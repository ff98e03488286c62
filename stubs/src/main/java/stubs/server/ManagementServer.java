// Stand-in for the management server the sync client talks to (a server that commands devices,
// not rebuilt here). A small netty WebSocket server on 127.0.0.1 that answers the device's
// function ids in the JSON shape the client's transactions parse: key exchange, authenticate code,
// accredit, login, option upload, machine code, heartbeat, server time and the data uploads. It
// records what it receives and can send each cmd.* command and wait for the device's cmd.response.
// It also serves files put into it over plain HTTP under /files/ (upgrade packages, licence files).
// The key exchange and the encrypted messages go through the same zkcryptoserver stand-in
// (com.quanetia.ZKCryptoServerService, loaded from the app's class path) as the client, with a
// handle of the server's own.
package stubs.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class ManagementServer implements AutoCloseable {
    public static final String SUCCESS = "00000000";
    public static final String ERROR_SN_NOT_FOUND = "ESS00003";
    public static final String ERROR_INVALID_AUTHEN_CODE = "EDS00003";
    public static final String ERROR_WRONG_SECRET = "EDS00012";
    public static final String ERROR_EXCHANGE_PUBLIC_KEY_FAILED = "ESSC0006";
    public static final String ERROR_EXCHANGE_FACTOR_FAILED = "ESSC0007";

    private final EventLoopGroup mGroup = new NioEventLoopGroup(1);
    private final List<JSONObject> mReceived = new CopyOnWriteArrayList<>();
    private final Map<String, String> mCommandResults = new ConcurrentHashMap<>();
    private final Map<String, String> mAuthCodes = new ConcurrentHashMap<>();
    private final Map<String, String> mSecrets = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> mDeviceOptions = new ConcurrentHashMap<>();
    private final List<String> mRefusedSerialNos = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final List<String> mEncryptedFuncIds = new CopyOnWriteArrayList<>();
    private final Map<String, String> mErrorAnswers = new ConcurrentHashMap<>();
    private volatile Channel mServerChannel;
    private volatile Channel mDevice;

    /**
     * Binds to 127.0.0.1 on a free port; the device reaches it through its server setting.
     */
    public ManagementServer start() throws InterruptedException {
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(mGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec());
                        ch.pipeline().addLast(new HttpObjectAggregator(64 * 1024));
                        ch.pipeline().addLast(new FileHandler());
                        ch.pipeline().addLast(new WebSocketServerProtocolHandler("/", null, true, 3 * 1024 * 1024, false, true));
                        ch.pipeline().addLast(new DeviceHandler());
                    }
                });
        mServerChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", 0)).sync().channel();
        return this;
    }

    public int getPort() {
        return ((InetSocketAddress) mServerChannel.localAddress()).getPort();
    }

    /**
     * Serves the data under /files/name over HTTP and returns its address.
     */
    public String putFile(String name, byte[] data) {
        mFiles.put(name, data);
        return "http://127.0.0.1:" + getPort() + "/files/" + name;
    }

    /**
     * Answers messages with this function id with the error code (null: answer normally again).
     */
    public void answerWithError(String funcId, String code) {
        if (code == null) {
            mErrorAnswers.remove(funcId);
        } else {
            mErrorAnswers.put(funcId, code);
        }
    }

    /**
     * Devices with this serial number are told their sn is unknown (ESS00003) at login.
     */
    public void refuseSerialNo(String sn) {
        mRefusedSerialNos.add(sn);
    }

    public boolean isDeviceConnected() {
        Channel device = mDevice;
        return device != null && device.isActive();
    }

    /**
     * The device options last uploaded by the device with this serial number.
     */
    public JSONObject getDeviceOptions(String sn) {
        return mDeviceOptions.get(sn);
    }

    /**
     * Whether a message with this function id came encrypted.
     */
    public boolean arrivedEncrypted(String funcId) {
        return mEncryptedFuncIds.contains(funcId);
    }

    /**
     * Every message received so far (decrypted), in order.
     */
    public List<JSONObject> getReceived() {
        return new ArrayList<>(mReceived);
    }

    /**
     * Forgets the messages received so far (the devices and their codes stay known).
     */
    public void clearReceived() {
        mReceived.clear();
        mEncryptedFuncIds.clear();
    }

    /**
     * Waits for the next-received message with this function id (after the first {@code skip} ones).
     */
    public JSONObject awaitMessage(String funcId, int skip, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            int seen = 0;
            for (JSONObject message : mReceived) {
                if (funcId.equals(message.optString("funcId"))) {
                    if (seen++ == skip) {
                        return message;
                    }
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public JSONObject awaitMessage(String funcId, long timeoutMillis) throws InterruptedException {
        return awaitMessage(funcId, 0, timeoutMillis);
    }

    /**
     * Sends a command to the connected device and returns its cmdId.
     */
    public String sendCommand(String funcId, JSONObject params) throws JSONException {
        Channel device = mDevice;
        if (device == null || !device.isActive()) {
            throw new IllegalStateException("No device is connected");
        }
        String cmdId = UUID.randomUUID().toString().replace("-", "");
        JSONObject p = params != null ? new JSONObject(params.toString()) : new JSONObject();
        p.put("cmdId", cmdId);
        JSONObject message = new JSONObject();
        message.put("funcId", funcId);
        message.put("mid", cmdId);
        message.put("sn", device.attr(Session.KEY).get().sn);
        message.put("payload", new JSONObject().put("params", p));
        send(device, message);
        return cmdId;
    }

    /**
     * Waits for the device's cmd.response to the command; returns its "return" value or null.
     */
    public String awaitCommandResult(String cmdId, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            String result = mCommandResults.get(cmdId);
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Closes the device's connection, as a server restart would.
     */
    public void dropDevice() throws InterruptedException {
        Channel device = mDevice;
        if (device != null) {
            device.close().sync();
        }
    }

    @Override
    public void close() {
        try {
            if (mServerChannel != null) {
                mServerChannel.close().sync();
            }
            Channel device = mDevice;
            if (device != null) {
                device.close().sync();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            mGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        }
    }

    private void send(Channel channel, JSONObject message) {
        Session session = channel.attr(Session.KEY).get();
        String text = message.toString();
        if (session != null && session.encrypted) {
            text = session.crypto.encryptBase64(text);
        }
        channel.writeAndFlush(new TextWebSocketFrame(text));
    }

    private static JSONObject params(JSONObject message) {
        JSONObject payload = message.optJSONObject("payload");
        JSONObject params = payload != null ? payload.optJSONObject("params") : null;
        return params != null ? params : new JSONObject();
    }

    private JSONObject answer(Session session, JSONObject request) throws JSONException {
        String funcId = request.optString("funcId");
        String sn = request.optString("sn");
        JSONObject params = params(request);
        JSONObject results = new JSONObject();
        String code = SUCCESS;

        String error = mErrorAnswers.get(funcId);
        if (error != null) {
            code = error;
            funcId = "";
        }
        switch (funcId) {
            case "device.exchange.publicKey": {
                String key = session.crypto.exchangePublicKey(params.optString("publicKey", null));
                if (key == null) {
                    code = ERROR_EXCHANGE_PUBLIC_KEY_FAILED;
                } else {
                    results.put("publicKey", key);
                }
                break;
            }
            case "device.exchange.factor": {
                String factor = session.crypto.exchangeFactor(params.optString("factor", null));
                if (factor == null) {
                    code = ERROR_EXCHANGE_FACTOR_FAILED;
                } else {
                    results.put("factor", factor);
                }
                break;
            }
            case "device.authcode.get": {
                if (sn.isEmpty() || mRefusedSerialNos.contains(sn)) {
                    code = ERROR_SN_NOT_FOUND;
                    break;
                }
                String authcode = UUID.randomUUID().toString().replace("-", "");
                mAuthCodes.put(sn, authcode);
                results.put("authcode", authcode);
                break;
            }
            case "device.accredit": {
                String authcode = mAuthCodes.get(sn);
                if (authcode == null || !authcode.equals(params.optString("authcode"))) {
                    code = ERROR_INVALID_AUTHEN_CODE;
                    break;
                }
                String secret = UUID.randomUUID().toString().replace("-", "");
                mSecrets.put(sn, secret);
                results.put("secret", secret);
                break;
            }
            case "device.login": {
                if (mRefusedSerialNos.contains(sn)) {
                    code = ERROR_SN_NOT_FOUND;
                    break;
                }
                String authcode = mAuthCodes.get(sn);
                String secret = mSecrets.get(sn);
                if (authcode == null || !authcode.equals(params.optString("authcode"))) {
                    code = ERROR_INVALID_AUTHEN_CODE;
                } else if (secret == null || !secret.equals(params.optString("secret"))) {
                    code = ERROR_WRONG_SECRET;
                } else {
                    JSONObject options = mDeviceOptions.get(sn);
                    results.put("devOptions", options != null ? options.toString() : "{}");
                    session.sn = sn;
                    mDevice = session.channel;
                }
                break;
            }
            case "device.option.upload":
                mDeviceOptions.put(sn, params);
                break;
            case "device.server.time.get":
                results.put("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
                break;
            case "cmd.response":
                mCommandResults.put(params.optString("cmdId"), params.optString("return"));
                return null;
            default:
                // device.heartbeat, device.data.upload.* and the machine code are taken as they come.
                if (error == null && !funcId.startsWith("device.")) {
                    return null;
                }
                break;
        }

        JSONObject response = new JSONObject();
        response.put("funcId", request.optString("funcId"));
        response.put("mid", request.optString("mid"));
        response.put("sn", sn);
        response.put("code", code);
        response.put("message", SUCCESS.equals(code) ? "OK" : "ERROR");
        response.put("payload", new JSONObject().put("results", results));
        return response;
    }

    private static final class Session {
        static final io.netty.util.AttributeKey<Session> KEY = io.netty.util.AttributeKey.valueOf("bestSession");

        final Channel channel;
        final Crypto crypto = new Crypto();
        volatile String sn;
        volatile boolean encrypted;

        Session(Channel channel) {
            this.channel = channel;
        }
    }

    private final class FileHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

        FileHandler() {
            super(false);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
            String uri = request.uri();
            if (!uri.startsWith("/files/")) {
                ctx.fireChannelRead(request);
                return;
            }
            request.release();
            String name = uri.substring("/files/".length());
            while (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            byte[] data = mFiles.get(name);
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    data != null ? HttpResponseStatus.OK : HttpResponseStatus.NOT_FOUND,
                    data != null ? Unpooled.wrappedBuffer(data) : Unpooled.EMPTY_BUFFER);
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/octet-stream");
            response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private final class DeviceHandler extends SimpleChannelInboundHandler<TextWebSocketFrame> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            ctx.channel().attr(Session.KEY).set(new Session(ctx.channel()));
            super.channelActive(ctx);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) throws Exception {
            Session session = ctx.channel().attr(Session.KEY).get();
            String text = frame.text().trim();
            if (!text.startsWith("{")) {
                // The device encrypts once the keys are exchanged; the answers are encrypted too.
                text = session.crypto.decryptBase64(text);
                session.encrypted = true;
                if (text == null) {
                    return;
                }
            }
            JSONObject request = new JSONObject(text);
            if (session.encrypted) {
                mEncryptedFuncIds.add(request.optString("funcId"));
            }
            mReceived.add(request);
            JSONObject response = answer(session, request);
            if (response != null) {
                send(ctx.channel(), response);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            if (mDevice == ctx.channel()) {
                mDevice = null;
            }
            ctx.channel().attr(Session.KEY).get().crypto.free();
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            cause.printStackTrace();
            ctx.close();
        }
    }

    /**
     * The server's own handle on the zkcryptoserver stand-in. Parameters as the device uses them:
     * 1 own factor, 2 peer's public key, 3 own public key, 4 peer's factor.
     */
    private static final class Crypto {
        private static final String SERVICE = "com.quanetia.ZKCryptoServerService";
        private long mHandle;

        private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
            return Class.forName(SERVICE).getMethod(name, types).invoke(null, args);
        }

        private boolean ensureHandle() {
            try {
                if (mHandle == 0) {
                    mHandle = (Long) call("init", new Class<?>[0]);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return mHandle != 0;
        }

        private boolean set(int index, String value) throws Exception {
            byte[] data = value.trim().getBytes(StandardCharsets.UTF_8);
            return (Integer) call("setParameter", new Class<?>[]{long.class, int.class, byte[].class, int.class},
                    mHandle, index, data, data.length) == 0;
        }

        private String get(int index) throws Exception {
            byte[] out = new byte[4096];
            int[] len = new int[]{out.length};
            int status = (Integer) call("getParameter", new Class<?>[]{long.class, int.class, byte[].class, int[].class},
                    mHandle, index, out, len);
            return status != 0 || len[0] <= 0 ? null : new String(out, 0, len[0], StandardCharsets.UTF_8);
        }

        String exchangePublicKey(String peerKey) {
            if (peerKey == null || peerKey.isEmpty() || !ensureHandle()) {
                return null;
            }
            try {
                if (!set(2, peerKey) || !set(1, UUID.randomUUID().toString().substring(0, 8))) {
                    return null;
                }
                return get(3);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        String exchangeFactor(String peerFactor) {
            if (peerFactor == null || peerFactor.isEmpty() || !ensureHandle()) {
                return null;
            }
            try {
                return set(4, peerFactor) ? get(1) : null;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        private String crypt(String name, String text) {
            if (!ensureHandle()) {
                return null;
            }
            try {
                byte[] data = text.getBytes(StandardCharsets.UTF_8);
                byte[] out = new byte[data.length * 2 + 64];
                int[] len = new int[]{out.length};
                int status = (Integer) call(name, new Class<?>[]{long.class, byte[].class, int.class, byte[].class, int[].class},
                        mHandle, data, data.length, out, len);
                return status != 0 ? null : new String(out, 0, len[0], StandardCharsets.UTF_8);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        String encryptBase64(String text) {
            return crypt("encryptDataBase64", text);
        }

        String decryptBase64(String text) {
            return crypt("decryptDataBase64", text);
        }

        void free() {
            if (mHandle != 0) {
                try {
                    call("free", new Class<?>[]{long.class}, mHandle);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mHandle = 0;
            }
        }
    }
}
