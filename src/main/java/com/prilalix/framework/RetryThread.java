/*
 * Cleanup thread run after a failed download is cancelled. When update_type is "2" it exits the
 * app. Otherwise it posts message 1 for the launch page, clears update_type, stops the downloader
 * and cancels notification 0.
 */
package com.prilalix.framework;

import com.prilalix.util.AppUtils;

class RetryThread extends Thread {
    final RetryDialogListener listener;

    RetryThread(RetryDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean forceUpdate = "2".equals(AppUtils
                .getStringPref(ShellActivity.instance, "update_type", ""));
        if (forceUpdate) {
            listener.handler.activity.exitApp();
        } else {
            listener.handler.activity.handler.sendEmptyMessage(1);
            AppUtils.setStringPref(ShellActivity.instance, "update_type", "");
            listener.handler.activity.downloader.stop();
            if (listener.handler.activity.notificationManager != null) {
                listener.handler.activity.notificationManager.cancel(0);
            }
        }
    }
}
