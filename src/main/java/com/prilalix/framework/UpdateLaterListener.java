/*
 * Callback for the new-version prompt of message 6: confirming installs the downloaded APK, and
 * declining only logs, leaving all state unchanged.
 */
package com.prilalix.framework;

import com.prilalix.callback.Callback;
import com.prilalix.util.AppUtils;

class UpdateLaterListener implements Callback {
    final MainHandler handler;

    UpdateLaterListener(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        handler.activity.installDownloadedApk();
    }

    @Override
    public void onFailure() {
        AppUtils.logDebug("取消");
    }
}
