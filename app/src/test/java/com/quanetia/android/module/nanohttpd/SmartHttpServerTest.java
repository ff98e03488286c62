/*
 * Runs the NanoHTTPD-based server in Robolectric and reaches it with real loopback HTTP. Each test
 * takes a free port and writes it into the server setting, together with the enabled flag and the
 * user name and password. startServer takes the NanoHttpdService start the receiver queued and
 * runs its start command. login trades Basic credentials at the login path for a token, and the
 * protected paths are then called with that token in a "token" header. One test skips HTTP and
 * calls serve with proxied sessions so it can choose the caller address. Others cover restarts, a
 * change of port, the face licence hand-off and the door relay.
 */
package com.quanetia.android.module.nanohttpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.UsbTestDevices;
import com.quanetia.android.device.peripheral.ShadowAccessControlBoard;

import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The local HTTP server the program starts through NanoHttpdReceiver, reached by real HTTP
 * requests on 127.0.0.1 at the port of its setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHttpServerTest {
    /**
     * The credentials written into the server setting; login gives a token only for this pair.
     */
    private static final String USER = "admin";
    private static final String PASSWORD = "s3cret";
    /**
     * The gpio index the relay test reads the lock state from.
     */
    private static final int GPIO_LOCK1 = 9;

    private Application mApp;
    private int mPort;
    /**
     * Kept so tearDown can destroy the running service; it stays null when a test never starts
     * one.
     */
    private ServiceController<NanoHttpdService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and the socket is closed right away so the
        // server can bind to that port.
        mPort = freePort();
        setServerSetting(mPort, true);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void setServerSetting(int port, boolean enabled) {
        // getServerInfo reads the current entry for the smart HTTP server, and the changes only
        // count once setServerInfo writes them back.
        NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(mApp, NetworkSettings.SERVER_TYPE_SMART_HTTP);
        info.setPort(port);
        info.setEnabled(enabled);
        Map<String, String> params = new HashMap<>();
        params.put(NetworkSettings.ServerInfo.KEY_USER_NAME, USER);
        params.put(NetworkSettings.ServerInfo.KEY_PASSWORD, PASSWORD);
        info.setParams(params);
        NetworkSettings.getDefault().setServerInfo(mApp, info);
    }

    /** Broadcasts an action and takes the service start the receiver asked for. */
    private Intent broadcastAndTakeServiceStart(Intent broadcast) {
        mApp.sendBroadcast(broadcast);
        return takeStartedService();
    }

    private Intent takeStartedService() {
        // Idling runs the main looper, which delivers pending broadcasts so the receiver can queue
        // its service start.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the recorded service starts, skipping starts of other services, and returns the
        // first one for NanoHttpdService.
        for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && NanoHttpdService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("NanoHttpdService was not started");
    }

    /** The program's start broadcast START_SERVICE (NanoHttpdComponent); run the start it led to. */
    private void startServer() {
        Intent started = takeStartedService();
        // Runs create and then a start command with flags 0 and start id 1; the restarts later use
        // ids 2 and 3.
        mService = Robolectric.buildService(NanoHttpdService.class, started).create().startCommand(0, 1);
    }

    private static final class Reply {
        int status;
        String body;
    }

    private Reply request(int port, String method, String path, Map<String, String> headers, String body) throws Exception {
        // Every call opens a new connection to the loopback address at the given port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            // Any non-null body, even an empty one, turns the request into a form post; login
            // passes "" to post with no fields.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Reply reply = new Reply();
        reply.status = c.getResponseCode();
        // For a status of 400 or above, getInputStream throws, so the error stream is read
        // instead; it can be null when the reply has no body.
        InputStream in = reply.status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the loop also stops on a read of 0.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        reply.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        c.disconnect();
        return reply;
    }

    private String login(String user, String password) throws Exception {
        Map<String, String> headers = new HashMap<>();
        // NO_WRAP keeps the Base64 text on one line, as a header value needs.
        String credential = Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        headers.put("Authorization", "Basic " + credential);
        Reply reply = request(mPort, "POST", "/smart/login/", headers, "");
        // Even wrong credentials get status 200; a refusal shows as a non-zero code in the JSON.
        assertEquals(200, reply.status);
        JSONObject json = new JSONObject(reply.body);
        // Returns null for a refused login, which lets a test check a wrong password with a plain
        // equality.
        return json.getInt("code") == 0 ? json.getJSONObject("data").getString("token") : null;
    }

    private static Map<String, String> token(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        return headers;
    }

    @Test
    public void openEndpointsAnswerWithoutToken() throws Exception {
        startServer();

        Reply machineId = request(mPort, "GET", "/GetMachineID", null, null);
        assertEquals(200, machineId.status);
        assertEquals("MachineID:" + FaceAnalyzer.getInstance().getHardwareId(), machineId.body);

        // The body text is compared exactly: a DateTime that parses gives the success text, and
        // "yesterday" gives the failed one.
        assertEquals("result:sucessful", request(mPort, "POST", "/DateSync", null, "DateTime=2024-05-06 07:08:09").body);
        assertEquals("result:failed", request(mPort, "POST", "/DateSync", null, "DateTime=yesterday").body);
    }

    @Test
    public void loginTokenOpensTheTokenEndpoints() throws Exception {
        startServer();

        Reply refused = request(mPort, "GET", "/smart/device-info/", null, null);
        // Without a token the protected path answers 401 with a plain text body.
        assertEquals(401, refused.status);
        assertEquals("Invalid token", refused.body);
        assertEquals(null, login(USER, "wrong"));

        String token = login(USER, PASSWORD);
        assertNotNull(token);
        Reply info = request(mPort, "GET", "/smart/device-info/", token(token), null);
        assertEquals(200, info.status);
        JSONObject data = new JSONObject(info.body).getJSONObject("data");
        assertEquals(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName, data.getString("app_version"));
        // No face licence is authorised in this run, and the device info reports that as -1.
        assertEquals(-1, data.getInt("is_face_license_authorized"));

        // A token the server never issued is refused.
        assertEquals(401, request(mPort, "GET", "/smart/device-info/", token("forged"), null).status);
    }

    @Test
    public void theTokenIsBoundToTheCallersAddressNotToAForwardingHeader() throws Exception {
        // The server object is created without a listener, and serve is called directly so the
        // test can choose the caller address.
        SmartHttpServer server = new SmartHttpServer(mApp, mPort);
        Map<String, String> credential = new HashMap<>();
        credential.put("authorization", "Basic " + Base64.encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Header names are lowercase here, as NanoHTTPD stores them when it parses a real request.
        Response login = server.serve(session(Method.POST, "/smart/login/", credential, "192.0.2.7"));
        String token = new JSONObject(new String(Response.served(login).getData().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("token");

        Map<String, String> claim = token(token);
        claim.put("x-forwarded-for", "192.0.2.7");
        // A forwarding header that names the login address does not help a caller at a different
        // address, which still gets 401.
        assertEquals(Status.UNAUTHORIZED, Response.served(server.serve(session(Method.GET, "/smart/device-info/", claim, "192.0.2.8"))).getStatus());
        // The same token sent from the address that logged in is accepted.
        assertEquals(Status.OK, Response.served(server.serve(session(Method.GET, "/smart/device-info/", token(token), "192.0.2.7"))).getStatus());
    }

    private static IHTTPSession session(Method method, String uri, Map<String, String> headers, String remoteIp) {
        // A dynamic proxy answers the session calls the server makes here, and every other method
        // returns null.
        return (IHTTPSession) Proxy.newProxyInstance(IHTTPSession.class.getClassLoader(), new Class<?>[]{IHTTPSession.class},
                (proxy, call, args) -> switch (call.getName()) {
                    case "getMethod" -> method;
                    case "getUri" -> uri;
                    case "getHeaders" -> headers;
                    // The session carries no query or form parameters.
                    case "getParms" -> new HashMap<String, String>();
                    case "getRemoteIpAddress" -> remoteIp;
                    default -> null;
                });
    }

    @Test
    public void loginWithALiveTokenKeepsTheTokenWorking() throws Exception {
        startServer();
        String token = login(USER, PASSWORD);
        // A second login that sends the current token returns a token, and that token must still
        // open the protected paths.
        Reply again = request(mPort, "POST", "/smart/login/", token(token), "");
        String renewed = new JSONObject(again.body).getJSONObject("data").getString("token");
        assertEquals(200, request(mPort, "GET", "/smart/device-info/", token(renewed), null).status);
    }

    @Test
    public void faceLicenceIsOnlyHandedToTheFaceEngineCheck() throws Exception {
        startServer();
        String token = login(USER, PASSWORD);
        // A file in the cache directory whose content is not a licence.
        File licence = new File(mApp.getCacheDir(), "face.lic");
        try (FileOutputStream out = new FileOutputStream(licence)) {
            out.write("not a licence of this device".getBytes(StandardCharsets.UTF_8));
        }

        Reply reply = request(mPort, "POST", "/smart/license/face/authorize/", token(token),
                "content=" + licence.getAbsolutePath() + "&version=4");
        assertEquals(200, reply.status);
        // Idling delivers the broadcasts the handler sent.
        shadowOf(Looper.getMainLooper()).idle();
        boolean handed = false;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            // The server hands the licence to the face engine's check through this broadcast
            // action.
            handed |= "com.quanetia.android.biometric.recognizer.action.AUTHORIZE_LICENSE_KEY".equals(intent.getAction());
        }
        assertTrue(handed);
        // The uploaded file is removed afterwards, and the analyzer stays unauthorised because the
        // content is not a licence.
        assertFalse(licence.exists());
        assertFalse(FaceAnalyzer.getInstance().isAuthorized());
    }

    @Test
    public void serviceComesBackAfterItIsKilledAndMovesWithItsSetting() throws Exception {
        startServer();
        assertEquals(200, request(mPort, "GET", "/GetMachineID", null, null).status);

        // destroyed without a stop request: the receiver starts it again
        mService.destroy();
        // After a destroy with no stop request, the terminated broadcast makes the receiver queue
        // a fresh start, which runs as start id 2.
        Intent restart = broadcastAndTakeServiceStart(new Intent(NanoHttpdReceiver.ACTION_SERVICE_TERMINATED));
        mService = Robolectric.buildService(NanoHttpdService.class, restart).create().startCommand(0, 2);
        assertEquals(200, request(mPort, "GET", "/GetMachineID", null, null).status);

        // the setting moves the server to another port
        int oldPort = mPort;
        mPort = freePort();
        setServerSetting(mPort, true);
        // notifyServerConfigChanged broadcasts ACTION_SERVER_INFO_CHANGED, typed with the server's
        // kind.
        NetworkSettings.getDefault().notifyServerConfigChanged(mApp, NetworkSettings.SERVER_TYPE_SMART_HTTP);
        shadowOf(Looper.getMainLooper()).idle();
        Intent changed = lastBroadcast(NanoHttpdReceiver.ACTION_SERVER_INFO_CHANGED);
        assertEquals("server/smarthttp", changed.getType());
        // Robolectric registers manifest receivers by their actions only, so the typed broadcast is
        // handed to the receiver here as the system does through its second intent filter.
        while (shadowOf(mApp).getNextStartedService() != null) {
        }
        new NanoHttpdReceiver().onReceive(mApp, changed);
        Intent reboot = shadowOf(mApp).getNextStartedService();
        assertNotNull(reboot);
        // The running service gets the new intent as start id 3 and must answer on the new port.
        mService.withIntent(reboot).startCommand(0, 3);
        assertEquals(200, request(mPort, "GET", "/GetMachineID", null, null).status);
        try {
            // Nothing listens on the old port anymore, so connecting throws ConnectException,
            // which the catch expects.
            request(oldPort, "GET", "/GetMachineID", null, null);
            throw new AssertionError("the old port still answers");
        } catch (ConnectException expected) {
        }
    }

    /**
     * Keeps the last match, so broadcasts of the same action from earlier steps are passed over.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertNotNull("not broadcast: " + action, last);
        return last;
    }

    @Test
    @Config(shadows = ShadowAccessControlBoard.class)
    public void unlockAndLockEndpointsDriveTheDoorRelay() throws Exception {
        // the door relay of an ID700 access-control board, driven by the core service
        ShadowAccessControlBoard.reset();
        // Attaches a simulated USB device with these attributes for the core service to find.
        UsbTestDevices.attach(mApp, 6997, 770, 0x08, 0x06, 0x50, true);
        DeviceConfig.getDefault().setDefaultPeripheralType(mApp, BiometricDeviceType.PERIPHERAL_ID700.getId());
        DeviceConfig.getDefault().enableRelay(mApp, true);
        // CoreService is created by hand, and its binder is registered so that a bindService call
        // for it gets this binder.
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, CoreService.class),
                core.get().onBind(new Intent(mApp, CoreService.class)));
        // Polls for up to 10 seconds, idling every 20 ms, until the board shadow holds a value at
        // the lock index.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAccessControlBoard.gpio.get(GPIO_LOCK1) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        try {
            startServer();
            String token = login(USER, PASSWORD);

            assertEquals(0, new JSONObject(requestWhileMainLooperRuns("/smart/cmd/unlock/", token)).getInt("code"));
            // Unlock leaves the lock entry at 0, and lock sets it to 1.
            assertEquals(Integer.valueOf(0), ShadowAccessControlBoard.gpio.get(GPIO_LOCK1));
            assertEquals(0, new JSONObject(requestWhileMainLooperRuns("/smart/cmd/lock/", token)).getInt("code"));
            assertEquals(Integer.valueOf(1), ShadowAccessControlBoard.gpio.get(GPIO_LOCK1));
        } finally {
            // Destroyed in finally, so a failed assertion still tears down the core service.
            core.destroy();
        }
    }

    /** The core service answers its binding on the main looper, so it runs while the request waits. */
    private String requestWhileMainLooperRuns(final String path, final String token) throws Exception {
        // A single worker thread sends the request, so this thread stays free to run the main
        // looper.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Reply> reply = executor.submit(new Callable<Reply>() {
                @Override
                public Reply call() throws Exception {
                    return request(mPort, "GET", path, token(token), null);
                }
            });
            // Polls every 20 ms; without idling here the request would wait for a binding answer
            // that the main looper never delivers.
            while (!reply.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(200, reply.get().status);
            return reply.get().body;
        } finally {
            // shutdown lets the worker thread end once its task is done.
            executor.shutdown();
        }
    }

    @Test
    public void disabledSettingKeepsTheServerDown() throws Exception {
        // Disabled before the start is taken, so the service starts but must not listen.
        setServerSetting(mPort, false);
        startServer();
        try {
            // A refused connection shows nothing is listening on the port.
            request(mPort, "GET", "/GetMachineID", null, null);
            throw new AssertionError("the disabled server answers");
        } catch (ConnectException expected) {
        }
    }
}
