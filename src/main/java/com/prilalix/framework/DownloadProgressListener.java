/*
 * Download callback that forwards byte counts to the activity's handler, which updates the
 * progress dialog on the UI thread. onCompleted only logs, so the dialog reaches its end through
 * message 2 once downloaded equals the total.
 */
package com.prilalix.framework;

import android.os.Message;

import com.prilalix.network.DetailedProgressListener;
import com.prilalix.util.AppUtils;

class DownloadProgressListener implements DetailedProgressListener {
    final ShellActivity activity;

    DownloadProgressListener(ShellActivity activity) {
        this.activity = activity;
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
        // Stored before posting, so message 2 can set the bar's maximum and compare downloaded
        // against this total.
        activity.apkSize = totalSize;
        Message message = new Message();
        message.what = 2;
        message.obj = downloaded;
        activity.handler.sendMessage(message);
    }

    @Override
    public void onError(String errorMsg) {
        Message message = new Message();
        message.what = -1;
        // An empty string rather than null, so the handler shows this text instead of its default
        // retry prompt unless errorMsg supplies one.
        message.obj = "";
        if (errorMsg != null)
            message.obj = errorMsg;
        activity.handler.sendMessage(message);
    }
}
