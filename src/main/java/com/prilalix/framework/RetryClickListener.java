/*
 * Dialog click handler that stops the active downloader, dismisses the progress dialog and exits
 * the app, in that order.
 */
package com.prilalix.framework;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ShellActivity activity;

    RetryClickListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.downloader.stop();
        activity.progressDialog.dismiss();
        activity.exitApp();
    }
}
