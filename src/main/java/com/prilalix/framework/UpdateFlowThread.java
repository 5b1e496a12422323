package com.prilalix.framework;

import com.prilalix.util.AppUtils;

class UpdateFlowThread extends Thread {
    final ShellActivity plugin;

    UpdateFlowThread(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        boolean forceUpdate_shell = "3".equals(AppUtils
                .getStringPref(ShellActivity.instance, "update_type", ""));
        boolean updateType = "2".equals(AppUtils.getStringPref(
                ShellActivity.instance, "update_type", ""));
        if (forceUpdate_shell || updateType) {
            plugin.downloadApkForced();
        } else {
            plugin.downloadApkWithProgress();
        }
    }
}
