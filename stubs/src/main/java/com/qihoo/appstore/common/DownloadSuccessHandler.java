/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.DownloadSuccessHandler (not
 * served): hands a finished update download to the system package installer.
 */
package com.qihoo.appstore.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.appstore.common.download.model.DownloadInfo;

import java.io.File;

public class DownloadSuccessHandler {
    private static final DownloadSuccessHandler sInstance = new DownloadSuccessHandler();

    public static DownloadSuccessHandler getInstance() {
        return sInstance;
    }

    /**
     * Opens the installer for the downloaded APK; nothing happens without a saved file.
     */
    public void onDownloadSuccess(Context context, DownloadInfo downloadInfo) {
        if (context == null || downloadInfo == null || downloadInfo.savePath == null) {
            return;
        }
        File apk = new File(downloadInfo.savePath);
        if (!apk.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
