/*
 * Callback for the automatic Wi-Fi download. Completion clears the downloading flag and posts
 * message 7, which makes the file readable and starts the install notice. Progress is only logged.
 */
package com.prilalix.framework;

import com.prilalix.network.DetailedProgressListener;
import com.prilalix.network.Downloader;
import com.prilalix.util.AppUtils;

class WifiDownloadListener implements DetailedProgressListener {
    final ShellActivity activity;
    final Downloader downloader;

    WifiDownloadListener(ShellActivity activity, Downloader downloader) {
        this.activity = activity;
        this.downloader = downloader;
    }

    @Override
    public void onCompleted() {
        AppUtils.logDebug("WIFI自动下载apk完成");
        activity.downloading = false;
        activity.handler.sendEmptyMessage(7);
    }
    
    @Override
    public void onProgress(int progress) {
        AppUtils.logDebug("下载apk" + "afterPerDown：" + progress);
    }

    @Override
    public void onDetailedProgress(int totalSize, int downloaded) {
    }

    @Override
    public void onError(String errorMsg) {
        AppUtils.logDebug("WIFI自动下载apk下载异常");
        // Stops its own downloader and clears the flag but posts nothing, so no retry prompt
        // appears.
        downloader.stop();
        activity.downloading = false;
    }
}
