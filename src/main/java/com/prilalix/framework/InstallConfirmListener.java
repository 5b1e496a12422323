/*
 * Callback for the install prompt: confirming installs the APK; declining shows the launch page
 * when update_type is "1" and otherwise exits the app, including when the value is empty.
 */
package com.prilalix.framework;

import com.prilalix.callback.Callback;
import com.prilalix.util.AppUtils;

class InstallConfirmListener implements Callback {
    final MainHandler handler;

    InstallConfirmListener(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        handler.activity.installDownloadedApk();
    }

    @Override
    public void onFailure() {
        boolean optionalUpdate = "1".equals(AppUtils
                .getStringPref(ShellActivity.instance, "update_type", ""));
        if (optionalUpdate) {
            handler.activity.loadLaunchPage();
        } else {
            handler.activity.exitApp();
        }
    }
}
