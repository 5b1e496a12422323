package com.prilalix.framework;

import com.prilalix.network.DetailedProgressListener;
import com.prilalix.util.AppUtils;

class DownloadTrackListener implements DetailedProgressListener {
    final ShellActivity plugin;

    DownloadTrackListener(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onCompleted() {
        AppUtils.logDebug("下载apk完成");
        AppUtils.logDebug("onPause:" + plugin.paused);
        plugin.downloading = false;
        if (!plugin.paused) {
            plugin.handler.sendEmptyMessage(5);
        } 
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onDetailedProgress(int totalSize, int downloaded) {
        plugin.apkSize = totalSize;
        plugin.downloadedSize = downloaded;
    }

    @Override
    public void onError(String errorMsg) {
        plugin.handler.sendEmptyMessage(-1);
    }
}
