/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.download.DownloadListener
 * (not served).
 */
package com.qihoo.appstore.common.download;

import com.qihoo.appstore.common.download.model.DownloadInfo;

public interface DownloadListener {

    void onDownloadChange(DownloadInfo downloadInfo, boolean isSilentDownloadCall);

    void onDownloadUpdate(DownloadInfo downloadInfo);
}
