/*
 * Runs a SmartHttpServer on the port from the stored smart-HTTP server settings. onCreate opens
 * the server if those settings are enabled. Each start command may carry an event that reboots the
 * server from freshly read settings or stops the service. mUserTerminated separates a requested
 * stop from other destruction: only the latter makes onDestroy broadcast
 * ACTION_SERVICE_TERMINATED, which NanoHttpdReceiver answers by starting the service again.
 */
package com.quanetia.android.module.nanohttpd;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quanetia.android.common.base.ZKBioIdService;
import com.quanetia.android.communication.NetworkSettings;

import java.io.IOException;

public class NanoHttpdService extends ZKBioIdService {

    public static final String EXTRA_EVENT_TYPE = "extra_key_eventType";
    public static final int EVENT_NONE = 0;
    public static final int EVENT_REBOOT_SERVER = 1;
    public static final int EVENT_STOP_SELF = 2;

    private SmartHttpServer mSamrtHttpServer = null;

    private boolean mUserTerminated = false;

    private void startServer(int port) {
        mSamrtHttpServer = new SmartHttpServer(this, port);
        // If open throws, the error is only printed and the server stays referenced, so a later
        // stopServer still calls close on it.
        try {
            mSamrtHttpServer.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void rebootServer(int port) {
        // The old server is closed and dropped before the new one is opened, so at most one
        // instance is held.
        stopServer();
        startServer(port);
    }

    private void stopServer() {
        if (mSamrtHttpServer != null) {
            mSamrtHttpServer.close();
            mSamrtHttpServer = null;
        }
    }

    private void handleEvent(Intent intent) {
        // Intents without the extra, such as plain starts from the receiver, change nothing.
        if (!intent.hasExtra(EXTRA_EVENT_TYPE)) {
            return;
        }

        int eventType = intent.getIntExtra(EXTRA_EVENT_TYPE, EVENT_NONE);
        if (eventType == EVENT_REBOOT_SERVER) {  // reboot server
            // get server info, and check enabled status
            NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(this, NetworkSettings.SERVER_TYPE_SMART_HTTP);
            if (info.isEnabled()) {
                rebootServer(info.getPort());
            } else {
                stopServer();
            }
        } else if (eventType == EVENT_STOP_SELF) {
            mUserTerminated = true;
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // get server info, and check enabled status
        NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(this, NetworkSettings.SERVER_TYPE_SMART_HTTP);
        // if server status on, start it
        if (info.isEnabled()) {
            startServer(info.getPort());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Reset on every command, so a stop request suppresses the restart broadcast only for the
        // destroy that it causes.
        mUserTerminated = false;
        // handle intent
        if (intent != null) {
            // Reached only for a non-null intent; a sticky restart after the process is killed
            // delivers null, and in that case onCreate has already reopened the server.
            handleEvent(intent);
        }

        // service will be restart if killed
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopServer();
        if (!mUserTerminated) {
            sendBroadcast(new Intent(NanoHttpdReceiver.ACTION_SERVICE_TERMINATED));
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
