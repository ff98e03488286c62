/*
 * Runs the communication client against a ManagementServer on a local port and checks the messages
 * that pass between them. One server serves the whole class and is cleared before each test. setUp
 * points the stored server setting at that server and shortens the idle time before a heartbeat;
 * tearDown destroys the service and restores the 20 s idle time. Tests start the client with
 * startClient, which waits for the program's own request to start CommunicationService and then
 * runs that start under Robolectric; login() also waits for the login and server-time messages.
 * Each test then either acts on the device side and waits for the upload, or sends a server
 * command and checks its result and its effect on the database or on broadcasts.
 */
package com.quanetia.android.module.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.module.communication.best.BestProtocolConfig;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.data.UploadFacePhotoTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadUserPhotoTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadVerificationPictureTransaction;
import com.quanetia.android.module.communication.provider.dao.BiometricImageDao;
import com.quanetia.android.module.communication.provider.dao.BlacklistDao;
import com.quanetia.android.module.communication.provider.dao.OptionDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelDao;
import com.quanetia.android.module.communication.provider.dao.UserProfileDao;
import com.quanetia.android.module.communication.provider.dao.VerificationLogDao;
import com.quanetia.android.module.personnel.provider.source.BlacklistSource;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;
import com.quanetia.android.module.workbench.provider.local.WorkbenchLocalDataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import stubs.server.ManagementServer;

/**
 * The sync client started by its receiver connects to the management server named by the server
 * setting (here the stand-in on 127.0.0.1), logs in and keeps the link with heartbeats.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncClientTest {
    /**
     * Serial number the device reports; the login must carry it, and the server keys the uploaded
     * options by it.
     */
    private static final String SN = "SYNC0001";
    /**
     * Upper bound in milliseconds for every wait in this class.
     */
    private static final long WAIT = 15000;

    private Application mApp;
    /**
     * Shared across tests so the port is bound once; closeServer closes it after the last test.
     */
    private static ManagementServer sServer;
    /**
     * Per-test alias of sServer.
     */
    private ManagementServer mServer;
    /**
     * Controller of the running service, set by startClient; it stays null when a test never
     * starts the client, which tearDown checks.
     */
    private ServiceController<CommunicationService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // the device has been up a while (the client spaces its connects 500 ms apart in uptime)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Set before the client starts so the login carries this serial number.
        DeviceInfo.setSerialno(SN);
        DeviceInfo.setDeviceModel("robolectric");
        if (sServer == null) {
            sServer = new ManagementServer().start();
        }
        mServer = sServer;
        // Drops messages from earlier tests, so the awaits only see this test's traffic.
        mServer.clearReceived();
        // Plain connection by default; the direct-connection test repoints the setting with true.
        pointServerSettingAt(mServer.getPort(), false);
        // heartbeat after 0.5 s of silence instead of 20 s
        new BestProtocolConfig.Builder().setAllIdleTime(500);
    }

    @AfterClass
    public static void closeServer() {
        if (sServer != null) {
            sServer.close();
            sServer = null;
        }
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
        // setAllIdleTime on a fresh builder changes a value that outlives the builder, so the 20
        // 000 ms value is put back for later tests.
        new BestProtocolConfig.Builder().setAllIdleTime(20 * 1000);
    }

    /**
     * Reads the stored server entry, sets host, port, enabled flag and the directConnection
     * parameter, and saves it again.
     */
    private void pointServerSettingAt(int port, boolean directConnection) {
        NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(mApp, NetworkSettings.SERVER_TYPE_ZKBIOID);
        info.setHost("127.0.0.1");
        info.setPort(port);
        info.setEnabled(true);
        Map<String, String> params = new HashMap<>();
        params.put("directConnection", String.valueOf(directConnection));
        info.setParams(params);
        NetworkSettings.getDefault().setServerInfo(mApp, info);
    }

    /** The program's start asked for the sync service; run that start. */
    private void startClient() throws InterruptedException {
        Intent started = takeStartedService(CommunicationService.class);
        // Runs create and then onStartCommand with flags 0 and start id 1; later starts in the
        // same test reuse this controller with id 2.
        mService = Robolectric.buildService(CommunicationService.class, started).create().startCommand(0, 1);
    }

    /** Waits for the start: a broadcast sent off the main thread is handed to its receiver later. */
    private Intent takeStartedService(Class<?> service) throws InterruptedException {
        // Polls until WAIT runs out, draining the main looper each round so a pending broadcast
        // reaches its receiver and that receiver's startService is recorded.
        long end = System.currentTimeMillis() + WAIT;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every recorded start, skipping starts with no component or for other
            // services; a skipped Intent is consumed and cannot be taken again.
            for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
                if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    @Test
    public void connectsLogsInAndSendsHeartbeats() throws Exception {
        startClient();

        JSONObject login = mServer.awaitMessage("device.login", WAIT);
        assertNotNull("no login", login);
        // The login's sn must equal the serial set in setUp.
        assertEquals(SN, login.getString("sn"));
        JSONObject options = mServer.awaitMessage("device.option.upload", WAIT);
        assertNotNull("no device options", options);
        // The server keeps uploaded options per serial number, and FWVersion must be among them.
        assertTrue(mServer.getDeviceOptions(SN).has("FWVersion"));
        assertNotNull("no server time asked", mServer.awaitMessage("device.server.time.get", WAIT));
        // A heartbeat only follows 500 ms of silence here, so WAIT leaves ample room.
        assertNotNull("no heartbeat", mServer.awaitMessage("device.heartbeat", 1, WAIT));
        assertTrue(mService.get().isActivated());
    }

    @Test
    public void directConnectionExchangesKeysAndEncryptsTheLogin() throws Exception {
        // Repointing before the start makes this connection use directConnection=true.
        pointServerSettingAt(mServer.getPort(), true);
        startClient();

        // Both exchanges must reach the server, and the login and option upload that follow must
        // arrive encrypted.
        assertNotNull("no key exchange", mServer.awaitMessage("device.exchange.publicKey", WAIT));
        assertNotNull("no factor exchange", mServer.awaitMessage("device.exchange.factor", WAIT));
        JSONObject login = mServer.awaitMessage("device.login", WAIT);
        assertNotNull("no login", login);
        assertTrue(mServer.arrivedEncrypted("device.login"));
        // the device read the server's encrypted answers: it went on to upload its options
        assertNotNull(mServer.awaitMessage("device.option.upload", WAIT));
        assertTrue(mServer.arrivedEncrypted("device.option.upload"));
    }

    @Test
    public void verificationLogSavedAtTheWorkbenchIsUploadedAndMarkedSynced() throws Exception {
        startClient();
        assertNotNull("no login", mServer.awaitMessage("device.login", WAIT));

        VerificationLog log = new VerificationLog();
        log.setPin("1001");
        // Stored as yyyyMMddHHmmss; the upload below must carry it as 2024-01-02 03:04:05.
        log.setDate("20240102030405");
        log.setStatus(0);
        log.setVerifyType(15);
        // Saving through the workbench source is what queues the upload; the test sends nothing
        // itself.
        assertTrue(new WorkbenchLocalDataSource().saveVerificationLog(mApp, log));

        JSONObject upload = mServer.awaitMessage("device.data.upload.checklog", WAIT);
        assertNotNull("no upload", upload);
        // The log sits at payload.params.logs[0] of the message.
        JSONObject sent = upload.getJSONObject("payload").getJSONObject("params").getJSONArray("logs").getJSONObject(0);
        assertEquals("1001", sent.getString("pin"));
        assertEquals("2024-01-02 03:04:05", sent.getString("date"));
        // The integer verify type 15 is sent as the string "15".
        assertEquals("15", sent.getString("verifyType"));

        VerificationLogDao dao = new VerificationLogDao(mApp);
        long end = System.currentTimeMillis() + WAIT;
        // The flag changes some time after the upload is seen, so it is polled until it reads 1 or
        // WAIT elapses; the assert below then turns a timeout into a plain failure.
        while (dao.queryForKey(log.getId()).getSyncFlag() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, dao.queryForKey(log.getId()).getSyncFlag());
    }

    /**
     * Also waiting for the server-time request means commands sent afterwards reach a client that
     * counts itself logged in.
     */
    private void login() throws Exception {
        startClient();
        assertNotNull("no login", mServer.awaitMessage("device.login", WAIT));
        // the client asks for the server time once it counts itself logged in
        assertNotNull(mServer.awaitMessage("device.server.time.get", WAIT));
    }

    @Test
    public void serverUpdatesAndDeletesAUser() throws Exception {
        login();

        JSONObject user = new JSONObject().put("pin", "2002").put("name", "Ann Lee").put("sex", "2")
                .put("identity_number", "110101199001011234");
        // sendCommand returns an id that awaitCommandResult matches; every command in this class
        // is expected to answer "0".
        String update = mServer.sendCommand("cmd.data.update.user", new JSONObject().put("users", new JSONArray().put(user)));
        assertEquals("0", mServer.awaitCommandResult(update, WAIT));
        Personnel personnel = new PersonnelDao(mApp).queryByPin("2002");
        assertNotNull(personnel);
        // The name is stored on the UserProfile linked from the Personnel row.
        assertEquals("Ann Lee", new UserProfileDao(mApp).queryForKey(personnel.getUserProfile().getId()).getName());

        String delete = mServer.sendCommand("cmd.data.delete.user", new JSONObject().put("pin", new JSONArray().put("2002")));
        assertEquals("0", mServer.awaitCommandResult(delete, WAIT));
        // Deleting by a list of pins removes the Personnel row, so queryByPin returns null.
        assertNull(new PersonnelDao(mApp).queryByPin("2002"));
    }

    @Test
    public void serverOpensTheDoorAndSetsAnOption() throws Exception {
        login();

        String open = mServer.sendCommand("cmd.control.normalopen", new JSONObject().put("sessionId", "s1"));
        assertEquals("0", mServer.awaitCommandResult(open, WAIT));
        // Runs main-looper work posted for the command before the recorded broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("com.quanetia.android.core.action.OPEN_LOCK"));

        String option = mServer.sendCommand("cmd.option.set", new JSONObject().put("~IsUploadCheckPic", "0"));
        assertEquals("0", mServer.awaitCommandResult(option, WAIT));
        // The option is stored under its key, leading tilde included.
        assertEquals("0", new OptionDao(mApp).getOption("~IsUploadCheckPic").getValue());
    }

    @Test
    public void licenceFromTheServerIsOnlyHandedToTheFaceEngineCheck() throws Exception {
        login();
        // These bytes are not a valid licence, so the face engine must stay unauthorized after its
        // check.
        byte[] licence = "not a licence of this device".getBytes("UTF-8");
        // putFile serves the bytes and returns the address that the command passes as path.
        String url = mServer.putFile("face.lic", licence);

        String cmd = mServer.sendCommand("cmd.license.upgrade", new JSONObject().put("path", url).put("type", "1").put("majorver", "5.6"));
        mServer.awaitCommandResult(cmd, WAIT);
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = null;
        // If several matching broadcasts were sent, the last one is kept.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.quanetia.android.biometric.recognizer.action.AUTHORIZE_LICENSE_KEY".equals(intent.getAction())) {
                handed = intent;
            }
        }
        assertNotNull("licence not handed on", handed);
        assertArrayEquals(licence, handed.getByteArrayExtra("algorithm_license_key"));
        // For a command with majorver 5.6 the broadcast must carry algorithm version 4.
        assertEquals(4, handed.getIntExtra("algorithm_version", 0));
        // The client only hands the bytes on; the face engine's own check refuses them.
        assertFalse(FaceAnalyzer.getInstance().isAuthorized());
    }

    @Test
    public void upgradeCommandRightAfterTheStartDownloadsTheApkForTheInstaller() throws Exception {
        login();
        byte[] apk;
        // The APK comes from the test resources; its bytes are compared with the downloaded copy
        // at the end.
        try (InputStream in = getClass().getResourceAsStream("/upgrade/bioid-9.9.9.apk")) {
            apk = in.readAllBytes();
        }

        String cmd = mServer.sendCommand("cmd.system.upgrade", new JSONObject().put("path", mServer.putFile("bioid.apk", apk)));
        assertEquals("0", mServer.awaitCommandResult(cmd, WAIT));
        // The upgrade command leads to a further start request for the service, which is run on
        // the same controller as start id 2.
        mService.withIntent(takeStartedService(CommunicationService.class)).startCommand(0, 2);
        long end = System.currentTimeMillis() + WAIT;
        // Polls for the UPGRADE_APP broadcast, which is recorded as soon as it is sent.
        while (!sent("com.quanetia.android.core.action.UPGRADE_APP") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // the app's receiver hands the downloaded file to the installer, once the broadcast's
        // delivery is posted to the main looper
        Intent install = null;
        end = System.currentTimeMillis() + WAIT;
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(mApp).getNextStartedActivity();
            // Sleeps only while nothing has started, so the loop ends at once on success.
            Thread.sleep(install == null ? 50 : 0);
        }
        assertNotNull("no upgrade", install);
        assertEquals("com.quanetia.android.app.installer.action.INSTALL_APP", install.getAction());
        // The file at apkPath must match the served APK byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getStringExtra("apkPath"))));
    }

    @Test
    public void downloadOfAPlainFileAddressFetchesThatFileForTheUpgrade() throws Exception {
        login();
        byte[] apk;
        try (InputStream in = getClass().getResourceAsStream("/upgrade/bioid-9.9.9.apk")) {
            apk = in.readAllBytes();
        }

        // Here the download is requested by broadcast with a plain URL instead of a server
        // command; the service start that follows is run as in the upgrade test.
        mApp.sendBroadcast(new Intent(CommunicationReceiver.ACTION_DOWNLOAD_APK).putExtra("url", mServer.putFile("plain.apk", apk)));
        mService.withIntent(takeStartedService(CommunicationService.class)).startCommand(0, 2);
        long end = System.currentTimeMillis() + WAIT;
        while (!sent("com.quanetia.android.core.action.UPGRADE_APP") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("no upgrade", sent("com.quanetia.android.core.action.UPGRADE_APP"));
    }

    @Test
    public void secureServerAddressKeepsItsScheme() {
        // A wss URL must come out of the builder unchanged, scheme and port included.
        assertEquals("wss://127.0.0.1:443", new BestProtocolConfig.Builder().setUrl("wss://127.0.0.1:443").build().getUrl());
    }

    /**
     * True if any broadcast recorded so far in this test has the given action.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reloginCommandReconnectsTheClient() throws Exception {
        login();

        // The relogin command takes no parameters, so null is passed.
        String relogin = mServer.sendCommand("cmd.control.relogin", null);
        assertEquals("0", mServer.awaitCommandResult(relogin, WAIT));
        long end = System.currentTimeMillis() + WAIT;
        // The client first broadcasts the reboot action; its receiver then asks for the service
        // with EVENT_REBOOT, which is read back below.
        while (!sent(CommunicationReceiver.ACTION_REBOOT_PROTOCOL_CLIENT) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent reboot = takeStartedService(CommunicationService.class);
        assertEquals(CommunicationService.EVENT_REBOOT, reboot.getIntExtra(CommunicationService.EXTRA_EVENT_TYPE, 0));
        // Clearing here makes the awaits below match only the second login, not the first.
        mServer.clearReceived();
        mService.withIntent(reboot).startCommand(0, 2);

        assertNotNull("no second login", mServer.awaitMessage("device.login", WAIT));
        assertNotNull(mServer.awaitMessage("device.server.time.get", WAIT));
        assertTrue(mServer.isDeviceConnected());
    }

    @Test
    public void refusedUploadLeavesTheLogUnsynced() throws Exception {
        login();
        // The shared server answers checklog uploads with this error until the finally block
        // resets it, so later tests get normal answers.
        mServer.answerWithError("device.data.upload.checklog", "EAS00030");
        try {
            VerificationLog log = new VerificationLog();
            log.setPin("1002");
            log.setDate("20240102030405");
            assertTrue(new WorkbenchLocalDataSource().saveVerificationLog(mApp, log));

            assertNotNull("no upload", mServer.awaitMessage("device.data.upload.checklog", WAIT));
            // A fixed pause gives the client time to handle the refusal before the flag is read.
            Thread.sleep(500);
            // still queued (not 1, the synced flag)
            assertNotEquals(1, new VerificationLogDao(mApp).queryForKey(log.getId()).getSyncFlag());
        } finally {
            mServer.answerWithError("device.data.upload.checklog", null);
        }
    }

    @Test
    public void blacklistEntryAddedInPersonnelIsUploadedAndMarkedSynced() throws Exception {
        login();

        Blacklist entry = new Blacklist();
        entry.setIdentityNumber("110101198001010011");
        entry.setName("Bo Chen");
        entry.setGender(1);
        assertTrue(new BlacklistSource(mApp).insertBlacklist(entry));

        JSONObject upload = mServer.awaitMessage("device.data.upload.blacklist", WAIT);
        assertNotNull("no upload", upload);
        // The entry's fields sit at payload.params.users[0].
        JSONObject sent = upload.getJSONObject("payload").getJSONObject("params").getJSONArray("users").getJSONObject(0);
        assertEquals("110101198001010011", sent.getString("identity_number"));
        assertEquals("Bo Chen", sent.getString("name"));
        // Gender 1 goes out as sex "1", the field name the user update command also uses.
        assertEquals("1", sent.getString("sex"));

        BlacklistDao dao = new BlacklistDao(mApp);
        long end = System.currentTimeMillis() + WAIT;
        while (dao.queryForKey(entry.getId()).getSyncFlag() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, dao.queryForKey(entry.getId()).getSyncFlag());
    }

    @Test
    public void uploadsWhoseRowOrPersonIsGoneEndIgnored() throws Exception {
        // The client is never started here: the transactions are built and asked for their
        // payloads directly.
        BiometricImage image = new BiometricImage();
        image.setPin("3003"); // no person has this pin
        image.setType(BiometricTemplate.TYPE_FACE);
        assertTrue(new BiometricImageDao(mApp).insertItem(image));
        UploadFacePhotoTransaction face = new UploadFacePhotoTransaction();
        // Only the context is passed; the two other resources stay null.
        face.withBaseResources(mApp, null, null);
        face.withId(image.getId());
        // With no person for pin 3003, no payload is built, the state ends as IGNORE, and the
        // image row is still marked synced (1).
        assertNull(face.buildRequestPayload());
        assertEquals(TransactionState.IGNORE, face.getTransactionState().getState());
        assertEquals(1, new BiometricImageDao(mApp).queryForKey(image.getId()).getSyncFlag());

        // no such photo or picture: the delete of its person or log took it too
        UploadUserPhotoTransaction photo = new UploadUserPhotoTransaction();
        photo.withBaseResources(mApp, null, null);
        // No row has id 404, so both transactions find nothing to send.
        photo.withId(404L);
        assertNull(photo.buildRequestPayload());
        assertEquals(TransactionState.IGNORE, photo.getTransactionState().getState());
        UploadVerificationPictureTransaction picture = new UploadVerificationPictureTransaction();
        picture.withBaseResources(mApp, null, null);
        picture.withId(404L);
        assertNull(picture.buildRequestPayload());
        assertEquals(TransactionState.IGNORE, picture.getTransactionState().getState());
    }

    @Test
    public void facePhotoLargerThanTheUploadLimitIsSentWithinIt() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setPin("4004");
        profile.setName("Dan Wu");
        Personnel person = new Personnel("4004", profile);
        PersonnelSource source = new PersonnelSource(mApp);
        assertTrue(source.insertUserProfile(profile));
        assertTrue(source.insertOrUpdatePersonnel(person));

        // a 600x600 photo full of fine detail: its PNG file is far over the upload limit
        int[] pixels = new int[600 * 600];
        // A fixed seed keeps the noise, and so the PNG size, the same in every run.
        Random random = new Random(4004);
        for (int i = 0; i < pixels.length; i++) {
            // Full alpha over random RGB; noise compresses poorly, so the lossless PNG stays
            // large.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File file = new File(mApp.getFilesDir(), "face-4004.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Checks the premise: the file must really exceed the limit for the test to mean anything.
        assertTrue(file.length() > DataTranslator.MAX_UPLOAD_MEDIA_SIZE);
        // The image is stored by path (FORMAT_PATH), so the upload has to read this file.
        assertTrue(source.insertBiometricImages(Collections.singletonList(new BiometricImage("4004", person,
                BiometricTemplate.TYPE_FACE, 0, file.getPath(), BiometricImage.FORMAT_PATH, null, true))));

        // the client's start queues the unsynced person and then the face photo
        startClient();
        JSONObject upload = mServer.awaitMessage("device.data.upload.faceBiodataPhoto", WAIT);
        assertNotNull("no upload", upload);
        String photo = upload.getJSONObject("payload").getJSONObject("params").getJSONArray("photos").getJSONObject(0).getString("photo");
        // Decodes the Base64 photo field; a length above 0 and no more than MAX_UPLOAD_MEDIA_SIZE
        // shows the client sent a smaller encoding than the file.
        int size = Base64.decode(photo, Base64.DEFAULT).length;
        assertTrue("uploaded photo is " + size + " bytes", size > 0 && size <= DataTranslator.MAX_UPLOAD_MEDIA_SIZE);
    }
}
