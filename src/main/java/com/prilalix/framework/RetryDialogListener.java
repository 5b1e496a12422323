/*
 * Callback for the download-failure prompt: retry restarts the Wi-Fi download, while cancel sets
 * the cancelled flag and hands cleanup to a RetryThread.
 */
package com.prilalix.framework;

import com.prilalix.callback.Callback;
import com.prilalix.util.AppUtils;

class RetryDialogListener implements Callback {
    final MainHandler handler;

    RetryDialogListener(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        AppUtils.logDebug("重试");
        handler.activity.startWifiDownload();
    }

    @Override
    public void onFailure() {
        AppUtils.logDebug("取消");
        handler.activity.cancelled = true;

        new RetryThread(this).start();
    }
}
