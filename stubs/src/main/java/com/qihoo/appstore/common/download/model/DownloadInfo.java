/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.download.model.DownloadInfo
 * (not served): the state of a package download.
 */
package com.qihoo.appstore.common.download.model;

public class DownloadInfo {
    public String packageName;
    /** HTTP-like status; 200 when the download finished. */
    public int status;
    public long downloadedBytes;
    public long totalBytes;
    public boolean autoInstall;
    /** 1 for an update download. */
    public int downloadType;
    /** where the downloaded APK was saved */
    public String savePath;
}
