/*
 * Runs as a foreground service that owns the device's connection to the configured server through
 * the shared ProtocolManager singleton. On creation it initializes the database, builds a
 * ProtocolConfig from the stored server settings, initializes the manager and connects if the
 * server is enabled. Later work arrives as start commands whose EXTRA_EVENT_TYPE picks a branch in
 * handleEvent: reconnect, reconfigure, connect when the network returns, refresh device options,
 * or download an APK. Bound clients reach the same instance through IServiceBinder and the
 * ICommunicationService methods. onDestroy cancels any running download and disconnects before
 * releasing the manager.
 */
package com.quanetia.android.module.communication;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quanetia.android.communication.ICommunicationService;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.communication.ProtocolConfig;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.DatabaseUtils;
import com.quanetia.android.gui.base.ZKService;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.UriCompat;
import com.quanetia.android.module.communication.best.BestProtocolConfig;
import com.quanetia.android.module.communication.best.transaction.command.FileDownloadService;
import com.quanetia.android.net.NetworkHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CommunicationService extends ZKService implements ICommunicationService {

    private static final String TAG = "zkcommunication";

    private static final String ACTION_UPGRADE_APP = "com.quanetia.android.core.action.UPGRADE_APP";

    /**
     * Key of the int extra that handleEvent switches on; a command without it only keeps the
     * service running.
     */
    public static final String EXTRA_EVENT_TYPE = "extra_key_eventType";

    /**
     * Event codes sent by CommunicationReceiver and CommunicationProvider. EVENT_UNKNOWN is the
     * default read when the extra is absent, and since it matches no case, nothing runs for it.
     */
    public static final int EVENT_UNKNOWN = 0;
    public static final int EVENT_REBOOT = 1;
    public static final int EVENT_CONFIG_CHANGED = 2;
    public static final int EVENT_CONNECTIVITY_CHANGED = 3;
    public static final int EVENT_DEVICE_OPTIONS_CHANGED = 4;
    public static final int EVENT_DOWNLOAD_APK = 5;

    public static final int EVENT_DEVICE_SERIAL_NO_CHANGED = 6;
    /**
     * Extra that carries the new serial number along with EVENT_DEVICE_SERIAL_NO_CHANGED.
     */
    public static final String EXTRA_SERIAL_NO = "extra_key_serialNo";

    private static final String APK_FILE_NAME = "tmp.apk";

    /**
     * The last download that was submitted. It is checked to refuse a second download while one is
     * still running, and cleanup uses it to cancel that download.
     */
    private Future<?> mDownloadTask;
    private IServiceBinder mBinder = new IServiceBinder();

    private NetworkSettings.ServerInfo getServerInfo() {
        return NetworkSettings.getDefault().getServerInfo(this, NetworkSettings.SERVER_TYPE_ZKBIOID);
    }

    /**
     * Builds the connection config. The URL is the host alone, or host:port when the port is above
     * zero (host h with port 8080 gives h:8080, with port 0 gives h), and it is null when the host
     * is empty. Both flags come from the server params map and are on only when the value parses
     * as true, so a missing map or key leaves them off.
     */
    private ProtocolConfig buildProtocolConfig(NetworkSettings.ServerInfo serverInfo) {
        String url = null;
        if (!TextUtils.isEmpty(serverInfo.getHost())) {
            url = serverInfo.getPort() > 0 ? serverInfo.getHost() + ":" + serverInfo.getPort() : serverInfo.getHost();
        }
        return new BestProtocolConfig.Builder(this)
                .setUrl(url)
                .setDirectConnectionOn(
                        serverInfo.getParams() != null && Boolean.parseBoolean(serverInfo.getParams().get("directConnection")))
                .setDataEncryptionOn(
                        serverInfo.getParams() != null && Boolean.parseBoolean(serverInfo.getParams().get("dataEncryption")))
                .build();
    }

    /**
     * Called once, from onCreate. If the manager fails to initialize, the error is logged and no
     * connection is attempted; otherwise the client connects only when the server entry is
     * enabled.
     */
    private void initialize() {
        DatabaseUtils.initializeDatabase(this);

        NetworkSettings.ServerInfo serverInfo = getServerInfo();
        ProtocolConfig config = buildProtocolConfig(serverInfo);
        try {
            ProtocolManager.getInstance().init(config);
        } catch (ProtocolException e) {
            e.printStackTrace();
            LogTag.error(TAG, e.getMessage());
            return;
        }
        if (serverInfo.isEnabled()) {
            activate();
        }
    }

    /**
     * Cancels an unfinished download with interruption, then disconnects the client first and
     * releases the manager after that.
     */
    private void cleanup() {
        if (mDownloadTask != null && !mDownloadTask.isDone()) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        deactivateProtocolClient();
        ProtocolManager.getInstance().release();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent notifyIntent = new Intent(this, IServiceBinder.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                notifyIntent, 0);

        Notification notification = new Notification.Builder(this).setContentTitle(getString(R.string.comm_notify_title))
                .setContentText(getString(R.string.comm_notify_content)).setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.comm_ic_stat_communication).build();
        // Fixed notification id; startForeground keeps the service in the foreground with this
        // notification, and onDestroy removes it through stopForeground(true).
        int NOTIFICATION = 7000;
        startForeground(NOTIFICATION, notification);

        initialize();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Under START_STICKY, a restart by the system delivers a null intent. That case, and plain
        // starts from CommunicationComponent or ACTION_START_SERVICE, only make sure the service
        // is running.
        if (intent == null || !intent.hasExtra(EXTRA_EVENT_TYPE)) {
            return START_STICKY;
        }

        handleEvent(intent);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        cleanup();
        stopForeground(true);

        super.onDestroy();
    }

    private void handleEvent(Intent intent) {
        NetworkSettings.ServerInfo serverInfo;
        ProtocolConfig config;
        switch (intent.getIntExtra(EXTRA_EVENT_TYPE, EVENT_UNKNOWN)) {
            case EVENT_REBOOT:
                reboot();
                break;
            case EVENT_DEVICE_SERIAL_NO_CHANGED:
                // There is no break after this case, so it falls through into
                // EVENT_CONFIG_CHANGED. After the serial number is updated, the settings are read
                // again and the client is reconnected or disconnected.
                String serialNo = intent.getStringExtra(EXTRA_SERIAL_NO);
                ProtocolManager.getInstance().updateDeviceSerialNo(serialNo);
            case EVENT_CONFIG_CHANGED:
                serverInfo = getServerInfo();
                // A disabled server only disconnects. An enabled one first pushes the rebuilt
                // config to the manager and then reboots, so the new connection uses that config.
                if (!serverInfo.isEnabled()) {
                    deactivateProtocolClient();
                } else {
                    config = buildProtocolConfig(serverInfo);
                    ProtocolManager.getInstance().update(config);
                    reboot();
                }
                break;
            case EVENT_CONNECTIVITY_CHANGED:
                // A client that is already connected is left alone, so repeated network events do
                // not drop a working connection.
                if (isActivated()) {
                    break;
                }
                serverInfo = getServerInfo();
                if (serverInfo.isEnabled()) {
                    activate();
                }
                break;
            case EVENT_DEVICE_OPTIONS_CHANGED:
                ProtocolManager.getInstance().refreshDeviceOptions();
                break;
            case EVENT_DOWNLOAD_APK:
                downloadApkFile(intent.getStringExtra("url"));
                break;
        }
    }

    /**
     * The ICommunicationService methods delegate to the private protocol helpers; activate and
     * reboot return whether the connection came up.
     */
    @Override
    public boolean activate() {
        return activateProtocolClient();
    }

    @Override
    public boolean reboot() {
        return rebootProtocolClient();
    }

    @Override
    public void deactivate() {
        deactivateProtocolClient();
    }

    @Override
    public boolean isActivated() {
        return isProtocolClientActivated();
    }

    private String getTempApkPath() {
        return StorageProfile.getTempDirectory() + File.separator + APK_FILE_NAME;
    }

    private void upgradeApk() {
        Intent intent = new Intent(ACTION_UPGRADE_APP);
        // Passes the path of the downloaded file, as resolved through UriCompat, to whichever
        // receiver handles ACTION_UPGRADE_APP.
        intent.putExtra("apkPath", UriCompat.fromFile(this, new File(getTempApkPath())).getPath());
        sendBroadcast(intent);
    }

    private void downloadApkFile(final String fileUrl) {
        // Only one download runs at a time: a new request is dropped, not queued, while the
        // previous task is unfinished.
        if (mDownloadTask != null && !mDownloadTask.isDone()) {
            return;
        }

        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                // The read timeout is one hour so that a slow, large download is not cut off;
                // connecting and writing fail after ten seconds.
                OkHttpClient downloadClientSystem = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(3600000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                // Retrofit needs a base URL, so the root of the file URL is used as the base and
                // the full URL is passed to the call.
                Retrofit retrofitDownloadSystem = new Retrofit.Builder()
                        .baseUrl(HttpUrl.get(fileUrl).resolve("/"))
                        .client(downloadClientSystem)
                        .build();

                Call<ResponseBody> call = retrofitDownloadSystem.create(FileDownloadService.class).downloadFileSync(fileUrl);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    Response<ResponseBody> response = call.execute();
                    // A response that is not successful writes nothing and sends no upgrade
                    // broadcast.
                    if (response != null && response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        inputStream = responseBody.byteStream();

                        String pathKit = getTempApkPath();
                        File kitPath = new File(pathKit);
                        // Any earlier temp APK is removed so the new file starts empty.
                        if (kitPath.exists()) {
                            kitPath.delete();
                        }
                        outputStream = new FileOutputStream(pathKit);
                        byte[] buffer = new byte[4096];
                        int n = 0;
                        inputStream = new BufferedInputStream(inputStream);
                        while ((n = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, n);
                        }
                        outputStream.flush();

                        // The upgrade broadcast goes out only after the whole body has been
                        // written and flushed.
                        upgradeApk();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Each download gets its own single-thread executor. Calling shutdown right after submit
        // lets the thread end once the task finishes, while mDownloadTask still allows the task to
        // be cancelled.
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        mDownloadTask = singleThreadPool.submit(downloadTask);
        singleThreadPool.shutdown();
    }

    /**
     * Returns false without trying when the manager reports itself invalid or no network is
     * available. Otherwise it returns the result of connect, and a ProtocolException also gives
     * false.
     */
    private boolean activateProtocolClient() {
        if (ProtocolManager.getInstance().isInvalid()) {
            return false;
        }
        if (!NetworkHelper.isAvailable(this)) {
            return false;
        }

        try {
            return ProtocolManager.getInstance().connect();
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void deactivateProtocolClient() {
        try {
            ProtocolManager.getInstance().disconnect();
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconnects with a full disconnect followed by a fresh connect, and returns whether that
     * connect succeeded.
     */
    private boolean rebootProtocolClient() {
        deactivateProtocolClient();
        return activateProtocolClient();
    }

    private boolean isProtocolClientActivated() {
        return ProtocolManager.getInstance().isConnected();
    }

    /**
     * Local binder that hands bound clients this service instance directly.
     */
    public final class IServiceBinder extends Binder {

        public CommunicationService getIService() {
            return CommunicationService.this;
        }
    }
}
