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
            listener.handler.plugin.exitApp();
        } else {
            listener.handler.plugin.handler.sendEmptyMessage(1);
            AppUtils.setStringPref(ShellActivity.instance, "update_type", "");
            listener.handler.plugin.downloader.stop();
            if (listener.handler.plugin.notificationManager != null) {
                listener.handler.plugin.notificationManager.cancel(0);
            }
        }
    }
}
