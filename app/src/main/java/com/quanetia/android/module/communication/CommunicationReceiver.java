/*
 * Turns broadcasts into commands for CommunicationService. The start and stop actions start or
 * stop the service directly. Every other handled action starts it with an EXTRA_EVENT_TYPE code
 * that its handleEvent switches on. Because startService is used, these commands create the
 * service first if it is not running. Actions that match no branch do nothing.
 */
package com.quanetia.android.module.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.quanetia.android.biometric.recognizer.RecognizerConstants;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.net.NetworkHelper;

public class CommunicationReceiver extends BroadcastReceiver {

    /**
     * 启动通信Service
     */
    public static final String ACTION_START_SERVICE = "com.quanetia.android.communication.action.START_SERVICE";

    /**
     * 停止通信Service
     */
    public static final String ACTION_STOP_SERVICE = "com.quanetia.android.communication.action.STOP_SERVICE";

    /**
     * 重启协议客户端
     */
    public static final String ACTION_REBOOT_PROTOCOL_CLIENT = "com.quanetia.android.communication.action.REBOOT_PROTOCOL_CLIENT";

    /**
     * 该Action表示设置被改变了
     */
    public static final String ACTION_DEVICE_OPTION_CHANGED = "com.quanetia.android.core.action.DEVICE_OPTION_CHANGED";

    /**
     * 下载.apk文件
     */
    public static final String ACTION_DOWNLOAD_APK = "com.quanetia.android.communication.action.DOWNLOAD_APK";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Most actions are matched ignoring case, but the device option, algorithm state and APK
        // download actions use exact equals.
        if (ACTION_START_SERVICE.equalsIgnoreCase(action)) {
            context.startService(new Intent(context, CommunicationService.class));
        } else if (ACTION_STOP_SERVICE.equalsIgnoreCase(action)) {
            context.stopService(new Intent(context, CommunicationService.class));
        } else if (NetworkSettings.ACTION_SERVER_CONFIG_CHANGED.equalsIgnoreCase(action)) {
            Intent cmdIntent = new Intent(context, CommunicationService.class);
            cmdIntent.putExtra(CommunicationService.EXTRA_EVENT_TYPE, CommunicationService.EVENT_CONFIG_CHANGED);
            context.startService(cmdIntent);
        } else if ("com.quanetia.android.core.action.CONNECTIVITY_CHANGE".equalsIgnoreCase(action)) {
            boolean connected;
            // From Lollipop on, NetworkHelper is asked for the current state. Before that, the
            // broadcast's EXTRA_NO_CONNECTIVITY flag decides: the network counts as connected
            // unless that extra is present and true. So an absent extra gives connected, false
            // gives connected, and true gives disconnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connected = NetworkHelper.isAvailable(context);
            } else {
                connected = !intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)
                        || !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            }
            LogTag.debug("zkcommunication", "The network is " + (connected ? "available" : "unavailable"));
            // Only a regained network is forwarded to the service; losing the network sends
            // nothing from here.
            if (connected) {
                Intent cmdIntent = new Intent(context, CommunicationService.class);
                cmdIntent.putExtra(CommunicationService.EXTRA_EVENT_TYPE, CommunicationService.EVENT_CONNECTIVITY_CHANGED);
                context.startService(cmdIntent);
            }
        } else if (ACTION_DEVICE_OPTION_CHANGED.equals(action)
                || ACTION_REBOOT_PROTOCOL_CLIENT.equalsIgnoreCase(action)) {
            // A changed device option and an explicit reboot request both send the same reboot
            // event, which makes the service disconnect and then reconnect.
            Intent cmdIntent = new Intent(context, CommunicationService.class);
            cmdIntent.putExtra(CommunicationService.EXTRA_EVENT_TYPE, CommunicationService.EVENT_REBOOT);
            context.startService(cmdIntent);
        } else if (RecognizerConstants.ACTION_ALGORITHM_STATE_CHANGED.equals(action)) {
            // Only a state change of the face algorithm makes the service refresh device options;
            // any other type, including the none default, is ignored.
            int type = intent.getIntExtra(RecognizerConstants.EXTRA_ALGORITHM_TYPE, RecognizerConstants.ALGORITHM_TYPE_NONE);
            int version = intent.getIntExtra(RecognizerConstants.EXTRA_ALGORITHM_VERSION, RecognizerConstants.ALGORITHM_VERSION_UNKNOWN);
            if (type == RecognizerConstants.ALGORITHM_TYPE_FACE) {
                Intent cmdIntent = new Intent(context, CommunicationService.class);
                cmdIntent.putExtra(CommunicationService.EXTRA_EVENT_TYPE, CommunicationService.EVENT_DEVICE_OPTIONS_CHANGED);
                context.startService(cmdIntent);
            }
        } else if (ACTION_DOWNLOAD_APK.equals(action)) {
            Intent cmdIntent = new Intent(context, CommunicationService.class);
            cmdIntent.putExtra(CommunicationService.EXTRA_EVENT_TYPE, CommunicationService.EVENT_DOWNLOAD_APK);
            // The URL is copied as it is, so a missing extra passes null on to the service.
            cmdIntent.putExtra("url", intent.getStringExtra("url"));
            context.startService(cmdIntent);
        }
    }
}
