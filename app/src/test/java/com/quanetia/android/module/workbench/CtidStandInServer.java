/*
 * Serves the CTID and QR-code HTTP endpoints the tests call, from one handler that dispatches on
 * the request path. Tests register app credentials and citizens through the chained app and
 * citizen calls, then point the code under test at url(). A login with a matching key and secret
 * stores a random token, which later credit/ requests must send in a token header. The QR-code
 * random endpoints store each business number they hand out, and ValidateCode accepts only stored
 * numbers together with a registered identity number. Every answer except the bodiless 404 for
 * unknown paths is JSON with a code and payload.results.
 */
package com.quanetia.android.module.workbench;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Test stand-in for the outside CTID cloud (auth/, credit/) and QR-code (qrcode/) services, on
 * 127.0.0.1. It keeps a register of citizens (identity number to name) and of app credentials,
 * hands out tokens and business numbers, and answers each check from what the request carries.
 */
public class CtidStandInServer {
    /**
     * Bound to the loopback address on port 0, so the system picks a free port; url() and port()
     * read it back from the bound socket.
     */
    private final HttpServer server;
    private final Map<String, String> citizens = new HashMap<>();
    private final Map<String, String> apps = new HashMap<>();
    /**
     * Maps each token to the app key that logged in. Tokens are never removed, so each one stays
     * valid until the server stops.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Maps each business number to the random number issued with it; validation only checks that
     * the key is present.
     */
    private final Map<String, String> businessNumbers = new HashMap<>();
    /**
     * Counts every request, including those answered with 404. It is read under the same lock that
     * handle holds while updating it.
     */
    private int requests;

    public CtidStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized int requests() {
        return requests;
    }

    /**
     * Registering the same identity number again replaces the name.
     */
    public CtidStandInServer citizen(String identityNumber, String name) {
        citizens.put(identityNumber, name);
        return this;
    }

    public CtidStandInServer app(String appKey, String appSecret) {
        apps.put(appKey, appSecret);
        return this;
    }

    /**
     * A delay of zero closes the listener at once, without waiting for exchanges still in
     * progress.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * Synchronized, so the maps and the counter are updated by one exchange at a time even if
     * requests arrive on several threads.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        // Counted before the path is examined, so requests to unknown paths count too.
        requests++;
        String path = exchange.getRequestURI().getPath();
        // An empty body parses to null, so params falls back to an empty object; the same happens
        // when payload or params is missing. Every getString below then returns null.
        JSONObject request = JSON.parseObject(readBody(exchange.getRequestBody()));
        JSONObject params = request == null || request.getJSONObject("payload") == null ? new JSONObject()
                : request.getJSONObject("payload").getJSONObject("params");
        if (params == null) params = new JSONObject();
        Map<String, Object> results = new HashMap<>();
        String code;
        if (path.equals("/auth/login")) {
            // A missing or unknown appKey finds no secret, so the login answers 00000101 with
            // empty results.
            String secret = apps.get(params.getString("appKey"));
            if (secret != null && secret.equals(params.getString("appSecret"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, params.getString("appKey"));
                results.put("token", token);
                code = "00000000";
            } else {
                code = "00000101";
            }
        } else if (path.startsWith("/credit/")) {
            // The token travels in a header, not in the body. An absent or unknown token gives
            // 00000102 before any citizen lookup.
            String token = exchange.getRequestHeaders().getFirst("token");
            if (token == null || !tokens.containsKey(token)) {
                code = "00000102";
            } else {
                String name = citizens.get(params.getString("cardNum"));
                boolean photo = params.getString("picData") != null && !params.getString("picData").isEmpty();
                // Passes only when the number is registered, the name equals the registered one,
                // and picData is non-empty. For example, the right number and name with an empty
                // picData give 00000201.
                code = name != null && name.equals(params.getString("name")) && photo ? "000000XX" : "00000201";
            }
        } else if (path.equals("/qrcode/getValidateRandom") || path.equals("/qrcode/getRandom")
                || path.equals("/qrcode/getCreateRandom")) {
            // All three random endpoints behave the same way: each call issues a new business
            // number from nanoTime in hex and stores it with a dash-free random UUID.
            String businessNumber = Long.toHexString(System.nanoTime());
            String randomNumber = UUID.randomUUID().toString().replace("-", "");
            businessNumbers.put(businessNumber, randomNumber);
            results.put("businessNumber", businessNumber);
            results.put("randomNumber", randomNumber);
            code = "00000000";
        } else if (path.equals("/qrcode/ValidateCode")) {
            // The identity number is read from idcardAuthData; unless the business number was
            // issued and the number is registered, the code is 00000301.
            boolean issued = businessNumbers.containsKey(params.getString("businessNumber"));
            boolean known = citizens.containsKey(params.getString("idcardAuthData"));
            code = issued && known ? "00000000" : "00000301";
        } else {
            // A length of -1 means no body is sent; the exchange is closed here because the reply
            // code below is skipped.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        JSONObject payload = new JSONObject();
        payload.put("results", results);
        reply.put("payload", payload);
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        // Sends the exact body length before writing. Closing the stream in the try block ends the
        // exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads the stream to its end into memory and decodes it as UTF-8; read returns -1 at end of
     * stream, which stops the loop.
     */
    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
