/*
 * Background-download callback that records sizes on the activity without posting progress. On
 * completion it clears the downloading flag and posts message 5 so the handler asks whether to
 * install.
 */
package com.prilalix.framework;

import com.prilalix.network.DetailedProgressListener;
import com.prilalix.util.AppUtils;

class DownloadTrackListener implements DetailedProgressListener {
    final ShellActivity activity;

    DownloadTrackListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
        AppUtils.logDebug("下载apk完成");
        AppUtils.logDebug("onPause:" + activity.paused);
        activity.downloading = false;
        // While the activity is paused nothing is posted; only the flag is cleared.
        if (!activity.paused) {
            activity.handler.sendEmptyMessage(5);
        } 
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onDetailedProgress(int totalSize, int downloaded) {
        activity.apkSize = totalSize;
        activity.downloadedSize = downloaded;
    }

    @Override
    public void onError(String errorMsg) {
        // Posts -1 with no obj, so the handler falls back to its default retry text.
        activity.handler.sendEmptyMessage(-1);
    }
}
