/*
 * Background thread that picks the download mode from the stored update_type: "2" or "3" call
 * downloadApkForced, and anything else, including an empty value, calls downloadApkWithProgress.
 */
package com.prilalix.framework;

import com.prilalix.util.AppUtils;

class UpdateFlowThread extends Thread {
    final ShellActivity activity;

    UpdateFlowThread(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean optionalForcedUpdate = "3".equals(AppUtils
                .getStringPref(ShellActivity.instance, "update_type", ""));
        boolean forcedUpdate = "2".equals(AppUtils.getStringPref(
                ShellActivity.instance, "update_type", ""));
        if (optionalForcedUpdate || forcedUpdate) {
            activity.downloadApkForced();
        } else {
            activity.downloadApkWithProgress();
        }
    }
}
