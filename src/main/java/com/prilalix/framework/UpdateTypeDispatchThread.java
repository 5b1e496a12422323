package com.prilalix.framework;

import com.prilalix.util.AppUtils;

class UpdateTypeDispatchThread extends Thread {
    final ShellActivity plugin;

    UpdateTypeDispatchThread(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        String updateType = AppUtils.getStringPref(ShellActivity.instance, "update_type", "");
        boolean forceUpdate = "2".equals(updateType);
        if (forceUpdate) {
            plugin.exitApp();
        } else {
            plugin.handler.sendEmptyMessage(1);
            AppUtils.setStringPref(ShellActivity.instance, "update_type", "");
            plugin.checkDelayUpdate();
        }
    }
}
