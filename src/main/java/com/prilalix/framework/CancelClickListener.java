/*
 * Dialog click handler that, whichever button it is attached to, starts installing the downloaded
 * APK through the shell activity.
 */
package com.prilalix.framework;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ShellActivity activity;

    CancelClickListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.installDownloadedApk();
    }
}
