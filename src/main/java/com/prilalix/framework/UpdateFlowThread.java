package com.prilalix.framework;

import com.prilalix.util.AppUtils;

class UpdateFlowThread extends Thread {
    final ShellActivity plugin;

    UpdateFlowThread(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        boolean optionalForcedUpdate = "3".equals(AppUtils
                .getStringPref(ShellActivity.instance, "update_type", ""));
        boolean forcedUpdate = "2".equals(AppUtils.getStringPref(
                ShellActivity.instance, "update_type", ""));
        if (optionalForcedUpdate || forcedUpdate) {
            plugin.downloadApkForced();
        } else {
            plugin.downloadApkWithProgress();
        }
    }
}
