package com.prilalix.framework;

import android.os.Message;

import com.prilalix.network.DetailedProgressListener;
import com.prilalix.util.AppUtils;

class DownloadProgressListener implements DetailedProgressListener {
    final ShellActivity plugin;

    DownloadProgressListener(ShellActivity plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void onCompleted() {
        AppUtils.logDebug("下载apk完成");
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onDetailedProgress(int totalSize, int downloaded) {
        plugin.apkSize = totalSize;
        Message message = new Message();
        message.what = 2;
        message.obj = downloaded;
        plugin.handler.sendMessage(message);
    }

    @Override
    public void onError(String errorMsg) {
        Message message = new Message();
        message.what = -1;
        message.obj = "";
        if (errorMsg != null)
            message.obj = errorMsg;
        plugin.handler.sendMessage(message);
    }
}
