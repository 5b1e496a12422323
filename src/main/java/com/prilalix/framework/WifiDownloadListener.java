package com.prilalix.framework;

import com.prilalix.network.DetailedProgressListener;
import com.prilalix.network.Downloader;
import com.prilalix.util.AppUtils;

class WifiDownloadListener implements DetailedProgressListener {
    final ShellActivity plugin;
    final Downloader downloader;

    WifiDownloadListener(ShellActivity plugin, Downloader downloader) {
        this.plugin = plugin;
        this.downloader = downloader;
    }

    @Override
    public void onCompleted() {
        AppUtils.logDebug("WIFI自动下载apk完成");
        plugin.downloading = false;
        plugin.handler.sendEmptyMessage(7);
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
        downloader.stop();
        plugin.downloading = false;
    }
}
