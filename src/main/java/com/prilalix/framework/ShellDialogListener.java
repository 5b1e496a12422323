/*
 * Callback for a confirm dialog: confirming starts the Wi-Fi download, and declining starts the
 * activity's update thread instead.
 */
package com.prilalix.framework;

import com.prilalix.callback.Callback;

class ShellDialogListener implements Callback {
    final ShellActivity activity;

    ShellDialogListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.startWifiDownload();
    }

    @Override
    public void onFailure() {
        activity.startUpdateThread();
    }
}
