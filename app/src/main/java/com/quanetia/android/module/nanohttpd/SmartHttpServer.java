/*
 * Runs a small HTTP API for the device on top of NanoHTTPD, answering with plain text, JSON
 * results or a file download. serve() merges body and query parameters, expands a JSON payload
 * into plain keys, then dispatches on the URI: the machine-code, date-sync and login routes are
 * open, and every other route needs a token header. Tokens are stored per remote IP with the time
 * of login or last refresh, in two maps guarded by sLock. open() registers a receiver and a
 * repeating alarm that prune stale entries, then starts the server; close() undoes this, and both
 * clear all tokens.
 */
package com.quanetia.android.module.nanohttpd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.nanohttpd.transaction.CommandTransaction;
import com.quanetia.android.module.nanohttpd.transaction.DateSyncTransaction;
import com.quanetia.android.module.nanohttpd.transaction.DeviceInfoTransaction;
import com.quanetia.android.module.nanohttpd.transaction.LicenseTransaction;
import com.quanetia.android.module.nanohttpd.transaction.LoginTransaction;
import com.quanetia.android.module.nanohttpd.transaction.MachineCodeTransaction;
import com.quanetia.android.module.nanohttpd.transaction.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.tempfiles.DefaultTempFile;
import org.nanohttpd.protocols.http.tempfiles.ITempFile;
import org.nanohttpd.protocols.http.tempfiles.ITempFileManager;
import org.nanohttpd.util.IFactory;

public class SmartHttpServer extends NanoHTTPD {
    private static final String TAG = "SmartHttpServer";
    private static final boolean DEBUG = false;

    /**
     * Parameter key whose value, when it is a JSON object, parseJsonParams spreads into separate
     * parameters; NanoHTTPD stores a raw, non-form POST body under this same key.
     */
    public static final String POST_DATA = "postData";
    /**
     * Broadcast sent by the repeating alarm set in open(); mUpdateTokenReceiver reacts to it by
     * calling updateToken().
     */
    private static final String ACTION_UPDATE_TOKEN = "com.quanetia.android.module.nanohttpd.action.UPDATE_SMART_HTTP_SERVER_TOKEN";
    /**
     * 10 分钟
     */
    private static final int TOKEN_TIMEOUT = 10 * 60 * 1000;
    /**
     * A request whose token header equals this constant passes validateToken with no login, IP
     * entry or age check.
     */
    private static final String DEFAULT_TOKEN = "RjBENzlDODRBOEZGNUI0RDUzOEFCM0ZBNDA3QzE1MkY";

    /**
     * Soft reference, so the Context can be cleared under memory pressure; open(), close() and the
     * authenticated routes check get() for null before using it.
     */
    private SoftReference<Context> mContextRef;

    /**
     * 设置为 0 则不超时，保持连接
     */
    private int mConnectionTimeout = 24 * 60 * 60 * 1000; // 24 小时

    /**
     * Remote IP to the token issued at login; changed only inside sLock and kept in step with
     * mCrc, since entries are added together in login() and removed together in updateToken().
     */
    private HashMap<String, String> mToken = new HashMap<>();
    /**
     * Remote IP to the millisecond time of login or of the last refresh in isTokenExpired;
     * compared against TOKEN_TIMEOUT.
     */
    private HashMap<String, Long> mCrc = new HashMap<>();
    private final Object sLock = new Object();

    /**
     * One permit, so serve() handles a single request at a time even though NanoHTTPD runs each
     * connection on its own thread; further requests wait in acquire().
     */
    private Semaphore mSessionSemaphore = new Semaphore(1);
    /**
     * Serializes open() and close() against each other; setTimeout() does not take it.
     */
    private Semaphore mServerSemaphore = new Semaphore(1);

    /**
     * 默认启动端口
     */
    public static final int DEFAULT_PORT = 8888;

    /**
     * 默认连接超时
     *
     * @see #open()
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 24 * 60 * 60 * 1000; // 24 小时

    /**
     * Listens on DEFAULT_PORT (8888); the other constructors take the port or the address and port
     * explicitly.
     */
    public SmartHttpServer(Context context) {
        super(DEFAULT_PORT);
        init(context);
    }

    public SmartHttpServer(Context context, int dstPort) {
        super(dstPort);
        init(context);
    }

    public SmartHttpServer(Context context, String dstAddress, int dstPort) {
        super(dstAddress, dstPort);
        init(context);
    }

    private void init(Context context) {
        this.mContextRef = new SoftReference<>(context);
        // Request bodies parsed by parseBody are written as temp files through MyTempFileManager
        // instead of the library's default location.
        this.setTempFileManagerFactory(new MyTempFileManagerFactory());
    }

    /**
     * Streams the file from external storage as a download if FileUtils.valid accepts the path;
     * otherwise answers with the face analyzer's device fingerprint as text. If opening the file
     * fails, the reply is a JSON Result marked as failed.
     */
    private Response exportLiveFace56MachineCodeFile(Context context) {
        final String path = Environment.getExternalStorageDirectory() + "/zkfacedevfp.txt";
        if (FileUtils.valid(path)) {
            FileInputStream fis;
            long len = 0;
            try {
                fis = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Result result = new Result();
                result.fail();
                return Response.newFixedLengthResponse(JSON.toJSONString(result));
            }
            try {
                // For a local file stream, available() normally returns the bytes left, which is
                // the file size here; if it throws, len stays 0 and the header reports 0.
                len = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Chunked because no Content-Length is given; the response takes the open stream and
            // sends it as the body.
            Response response = Response.newChunkedResponse(Response.Status.OK,
                    "text/plain", fis);
            response.addHeader("Content-Disposition", "attachment; filename=\"" + new File(path).getName() + "\"");
            response.addHeader("File-Content-Len", len + "");
            return response;
        } else {
            return Response.newFixedLengthResponse(FaceAnalyzer.getInstance().getDeviceFingerprint());
        }
    }

	@Override
    public Response serve(IHTTPSession session) {
        // Tracks whether the permit was really taken, so finally releases only then; an
        // interrupted acquire returns 429 without releasing.
        boolean acquired = false;
        try {
            mSessionSemaphore.acquire();
            acquired = true;

            Map<String, String> params = new HashMap<>();
            Method method = session.getMethod();
            // Only POST and PUT bodies are parsed; parseBody fills params from the body, and an
            // unreadable or malformed body ends the request here with 500 or 400.
            if (Method.POST.equals(method) || Method.PUT.equals(method)) {
                try {
                    session.parseBody(params);
                } catch (IOException e) {
                    e.printStackTrace();
                    return Response.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "Failed to read request");
                } catch (ResponseException e) {
                    e.printStackTrace();
                    return Response.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html", "Invalid request body");
                }
            }

            String uri = session.getUri();
            // Query and form parameters are added after the body entries, so a key present in both
            // takes the query value; parseJsonParams then overrides both with expanded JSON
            // fields.
            params.putAll(session.getParms());
            parseJsonParams(params);

            if (uri != null) {
                // Routes checked before validateToken need no token; moving one below that check
                // would make it require a login first.
                if (MachineCodeTransaction.URL_GET_LIVEFACE3_MACHINE_CODE.equalsIgnoreCase(uri)) {
                    return Response.newFixedLengthResponse(MachineCodeTransaction.getLiveFace3MachineCode(mContextRef.get()));
                }

                if (MachineCodeTransaction.URL_EXPORT_LIVEFACE56_MACHINE_CODE.equalsIgnoreCase(uri)) {
                    return exportLiveFace56MachineCodeFile(mContextRef.get());
                }

                if (DateSyncTransaction.URL_SYNC_DATE.equalsIgnoreCase(uri)) {
                    return Response.newFixedLengthResponse(DateSyncTransaction.syncDate(mContextRef.get(), params));
                }

                if (LoginTransaction.URL_LOGIN.equalsIgnoreCase(uri)) {
                    return login(mContextRef.get(), session, params);
                }

                // Every route from here on needs a token header accepted by validateToken.
                if (!validateToken(session)) {
                    return Response.newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/html", "Invalid token");
                }

                if (mContextRef == null || mContextRef.get() == null) {
                    return Response.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "Context is empty");
                }

                if (CommandTransaction.URL_UNLOCK.equalsIgnoreCase(uri)) {
                    return Response.newFixedLengthResponse(JSON.toJSONString(CommandTransaction.unlock(mContextRef.get())));
                }
                if (CommandTransaction.URL_LOCK.equalsIgnoreCase(uri)) {
                    return Response.newFixedLengthResponse(JSON.toJSONString(CommandTransaction.lock(mContextRef.get())));
                }
                if (DeviceInfoTransaction.URL_DEVICE_INFO.equalsIgnoreCase(uri)) {
                    DeviceInfoTransaction.DeviceInfoBean bean = DeviceInfoTransaction.getDeviceInfo(mContextRef.get(), params);
                    Result<DeviceInfoTransaction.DeviceInfoBean> result = new Result<DeviceInfoTransaction.DeviceInfoBean>();
                    result.setData(bean);
                    return Response.newFixedLengthResponse(JSON.toJSONString(result));
                }
                // Path matched as a literal; its result object is serialized to JSON like the
                // other command routes.
                if ("/smart/license/face/authorize/".equalsIgnoreCase(uri)) {
                    return Response.newFixedLengthResponse(JSON.toJSONString(LicenseTransaction.authorizeFaceLicense(mContextRef.get(), params)));
                }
            }
            // Reached for a null URI or for any path that matched no route.
            return Response.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html", "Invalid request");
        } catch (InterruptedException e) {
            return Response.newFixedLengthResponse(Response.Status.TOO_MANY_REQUESTS, "text/html", "Server is busy");
        } finally {
            if (acquired) {
                mSessionSemaphore.release();
            }
        }
    }

    /**
     * Registers the token receiver, cancels any earlier alarm for the same PendingIntent (request
     * code 100), and sets a repeating alarm that first fires one second later and then every two
     * hours. It then starts the server and clears all tokens, so each client has to log in again.
     */
    public boolean open() throws IOException {
        boolean acquired = false;
        try {
            mServerSemaphore.acquire();
            acquired = true;
            if (mContextRef != null && mContextRef.get() != null) {
                Context context = mContextRef.get();
                context.registerReceiver(mUpdateTokenReceiver,
                        new IntentFilter(ACTION_UPDATE_TOKEN));
                AlarmManager alarmMgr = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(
                        context, 100, new Intent(ACTION_UPDATE_TOKEN),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(alarmIntent);
                long startTime = SystemClock.elapsedRealtime();
                alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        startTime + 1000, 2 * 60 * 60 * 1000, alarmIntent);
            }
            // NanoHTTPD uses this value as the socket read timeout in milliseconds; per the field
            // comment, 0 keeps connections open.
            start(mConnectionTimeout);
            synchronized (sLock) {
                mToken.clear();
                mCrc.clear();
            }
            return true;
        } catch (InterruptedException e) {
        } finally {
            if (acquired) {
                mServerSemaphore.release();
            }
        }
        return true;
    }

    /**
     * Mirrors open(): unregisters the receiver, cancels the alarm and clears tokens before
     * stopping the server. Android throws IllegalArgumentException from unregisterReceiver if the
     * receiver is not registered on that Context, so this is meant to follow a successful open().
     */
    public boolean close() {
        boolean acquired = false;
        try {
            mServerSemaphore.acquire();
            acquired = true;
            if (mContextRef != null && mContextRef.get() != null) {
                Context context = mContextRef.get();
                context.unregisterReceiver(mUpdateTokenReceiver);
                AlarmManager alarmMgr = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(
                        context, 100, new Intent(ACTION_UPDATE_TOKEN),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(alarmIntent);
            }
            synchronized (sLock) {
                mCrc.clear();
                mToken.clear();
            }
            stop();
            return true;
        } catch (InterruptedException e) {

        } finally {
            if (acquired) {
                mServerSemaphore.release();
            }
        }

        return true;
    }

    /**
     * Restarts the server with a new connection timeout and drops all tokens. The receiver and
     * alarm are left as they are, and mServerSemaphore is not taken.
     */
    public void setTimeout(int timeouts) throws IOException {
        mConnectionTimeout = timeouts;

        synchronized (sLock) {
            mToken.clear();
            mCrc.clear();
        }
        stop();
        start(mConnectionTimeout);
    }

    /**
     * A null session yields null, and validateToken then rejects the request.
     */
    private String getRemoteIpAddress(IHTTPSession session) {
        if (session == null) {
            return null;
        }
        // the socket's peer: forwarding headers are set by the client
        return session.getRemoteIpAddress();
    }

    /**
     * Checks run in order: no headers or no remote IP rejects, the DEFAULT_TOKEN matches, then the
     * IP must have a stored time and an equal stored token no older than TOKEN_TIMEOUT. The stored
     * time is not refreshed here. Example: login at 1,000,000 ms and a request at 1,600,001 ms
     * gives a delta of 600,001 > 600,000, so the request is rejected.
     */
    private boolean validateToken(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        if (headers == null) {
            return false;
        }
        String token = headers.get(LoginTransaction.KEY_TOKEN);
        String remoteIpAddress = getRemoteIpAddress(session);

        if (remoteIpAddress == null) {
            return false;
        }

        if (DEFAULT_TOKEN.equals(token)) {
            return true;
        }

        synchronized (sLock){
            // The containsKey check keeps the unboxing of mCrc.get below from hitting a missing
            // key.
            if (mToken == null || mToken.isEmpty() ||
                    mCrc == null ||mCrc.isEmpty()|| !mCrc.containsKey(remoteIpAddress)) {
                // 未登录
                return false;
            }
            long crc = mCrc.get(remoteIpAddress);
            String actualToken = mToken.get(remoteIpAddress);
            if (actualToken == null || !actualToken.equals(token)) {
                // token 错误
                return false;
            }
            // Math.abs means a stored time in the future, for example after the clock is set back,
            // also counts as expired once it is more than ten minutes away.
            if (Math.abs(System.currentTimeMillis() - crc) > TOKEN_TIMEOUT) {
                // 认证过期
                return false;
            }
            return true;
        }
    }

    /**
     * Runs on the alarm broadcast; the action check ignores any other intent delivered to it.
     */
    private BroadcastReceiver mUpdateTokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE_TOKEN.equals(intent.getAction())) {
                updateToken();
            }
        }
    };

    /**
     * Removes both map entries for each IP whose stored time is more than ten minutes from now; a
     * null time becomes -1, so its delta is huge and it is removed. Iterator.remove lets entries
     * be dropped while iterating without ConcurrentModificationException.
     */
    private void updateToken() {
        final long now = System.currentTimeMillis();
        synchronized (sLock) {
            if (mCrc == null || mCrc.isEmpty()) {
                return;
            }
            Iterator<Map.Entry<String, Long>> iterator = mCrc.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                long s = entry.getValue() != null ? entry.getValue()
                        : -1;
                long delta = Math.abs(now - s);
                if (delta > TOKEN_TIMEOUT) {
                    iterator.remove();
                    mToken.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Each create() returns a new manager with its own list of temp files.
     */
    private static class MyTempFileManagerFactory implements
            IFactory<ITempFileManager> {
        @Override
        public ITempFileManager create() {
            return new MyTempFileManager();
        }
    }

    /**
     * Keeps the temp files of its requests under the storage profile's /nanotmp directory, created
     * on first use; the result of mkdirs is not checked.
     */
    private static class MyTempFileManager implements ITempFileManager {

        private final File tmpdir;

        private final List<ITempFile> tempFiles;

        private MyTempFileManager() {
            tmpdir = new File(StorageProfile.getDirectory("/nanotmp"));
            if (!tmpdir.exists()) {
                tmpdir.mkdirs();
            }
            tempFiles = new ArrayList<ITempFile>();
        }

        /**
         * Deletes each tracked file and ignores per-file errors so one failure does not stop the
         * rest, then forgets them all.
         */
        @Override
        public void clear() {
            if (!tempFiles.isEmpty()) {
                Log.i(TAG, "Cleaning up:");
            }

            for (ITempFile file : tempFiles) {
                try {
                    Log.i(TAG, "   " + file.getName());
                    file.delete();
                } catch (Exception ignored) {
                }
            }

            tempFiles.clear();
        }

        @Override
        public ITempFile createTempFile(String filename_hint) throws Exception {
            // filename_hint is not used; DefaultTempFile picks its own name inside tmpdir.
            DefaultTempFile tempFile = new DefaultTempFile(tmpdir);
            tempFiles.add(tempFile);
            Log.i(TAG, "Created tempFile: " + tempFile.getName());
            return tempFile;
        }
    }

    /**
     * Expands the first JSON payload found: either a key that is itself a JSON object with an
     * empty value, or a postData value that is a JSON object. Each field is stored as text;
     * Android's getString turns numbers into text, so postData {"user":"x","n":3} adds user=x and
     * n=3.
     */
    private void parseJsonParams(Map<String, String> params) {
        Set<String> keys = params.keySet();
        if (keys == null || keys.isEmpty()) {
            return;
        }
        Map<String, String> json = new HashMap<>();
        for (String key : keys) {
            String value = params.get(key);
            if (TextUtils.isEmpty(value) && (key.startsWith("{") && key.endsWith("}"))) {
                try {
                    JSONObject jsonObject = new JSONObject(key);
                    Iterator<String> iterator = jsonObject.keys();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String k = iterator.next();
                            json.put(k, String.valueOf(jsonObject.getString(k)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops after the first JSON-shaped key, even if parsing failed, so a postData
                // entry later in the iteration is not tried.
                break;
            }

            if (POST_DATA.equals(key) && !TextUtils.isEmpty(value)
                    && (value.startsWith("{") && value.endsWith("}"))) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    Iterator<String> iterator = jsonObject.keys();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String k = iterator.next();
                            json.put(k, String.valueOf(jsonObject.getString(k)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Merged after the loop so the map is not changed while its key set is iterated; JSON
        // fields replace existing parameters with the same name.
        params.putAll(json);
    }

    /**
     * Returns false only when the token equals the one stored for this IP and its stored time is
     * within TOKEN_TIMEOUT, and in that case it also resets the stored time to now. Any other
     * case, including a missing time read as -1, returns true.
     */
    private boolean isTokenExpired(String remoteIpAddress, String token) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(remoteIpAddress)){
            return true;
        }
        synchronized (sLock) {
            if (!token.equals(mToken.get(remoteIpAddress))) {
                return true;
            }

            final long now = System.currentTimeMillis();
            long s = mCrc.get(remoteIpAddress) != null ? mCrc.get(remoteIpAddress) : -1;
            long delta = Math.abs(now - s);
            if (delta > TOKEN_TIMEOUT) {
                // 超时
                return true;
            }
            mCrc.put(remoteIpAddress, now);
            return false;
        }
    }

    /**
     * Returns an OK result with the same header token if that token is still valid, which also
     * refreshes it; otherwise it runs a full login. A successful login with data records the new
     * token and its time for the caller's IP, and null headers give an AUTHORIZE_FAILURE result
     * with an empty token bean.
     */
    private Response login(Context context, IHTTPSession session, Map<String, String> params) {
        String remoteIpAddress = getRemoteIpAddress(session);
        Map<String, String> headers = session.getHeaders();
        if (headers == null) {
            Result<LoginTransaction.TokenBean> result = new Result<>();
            LoginTransaction.TokenBean tokenBean = new LoginTransaction.TokenBean();
            result.code = LoginTransaction.Status.AUTHORIZE_FAILURE.status;
            result.message = LoginTransaction.Status.AUTHORIZE_FAILURE.description;
            result.setData(tokenBean);
            return Response.newFixedLengthResponse(JSON.toJSONString(result));
        }
        String token = headers.get(LoginTransaction.KEY_TOKEN);
        if (!isTokenExpired(remoteIpAddress, token)) {
            Result<LoginTransaction.TokenBean> result = new Result<>();
            LoginTransaction.TokenBean tokenBean = new LoginTransaction.TokenBean();
            result.code = LoginTransaction.Status.OK.status;
            result.message = LoginTransaction.Status.OK.description;
            tokenBean.token = headers.get(LoginTransaction.KEY_TOKEN);
            result.setData(tokenBean);
            return Response.newFixedLengthResponse(JSON.toJSONString(result));
        }

        // The auth header and the caller's address are passed to LoginTransaction.login through
        // params; a missing header puts a null value.
        params.put(LoginTransaction.KEY_AUTH, headers.get(LoginTransaction.KEY_AUTH));
        params.put(LoginTransaction.KEY_REMOTE_ADDR, remoteIpAddress);

        // The same timestamp is passed to LoginTransaction.login and stored in mCrc, so the
        // token's age is measured from the moment it was issued.
        final long crc = System.currentTimeMillis();
        Map<String, String> serverInfo;
        serverInfo = NetworkSettings.getDefault().getServerInfo(context, NetworkSettings.SERVER_TYPE_SMART_HTTP).getParams();
        // Credentials come from the saved settings for the smart HTTP server type; a null
        // parameter map passes null user name and password.
        String userName = serverInfo != null ? serverInfo.get(NetworkSettings.ServerInfo.KEY_USER_NAME) : null;
        String passwd = serverInfo != null ? serverInfo.get(NetworkSettings.ServerInfo.KEY_PASSWORD) : null;

        Result<LoginTransaction.TokenBean> result = LoginTransaction.login(context, crc, userName, passwd, params);
        if (result.code == LoginTransaction.Status.OK.status) {
            if (result.data != null) {
                LoginTransaction.TokenBean tokenBean = result.data;
                synchronized (sLock) {
                    mCrc.put(remoteIpAddress, crc);
                    mToken.put(remoteIpAddress, tokenBean.token);
                }
            }
        }
        return Response.newFixedLengthResponse(JSON.toJSONString(result));
    }
}
