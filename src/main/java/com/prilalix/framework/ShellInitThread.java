package com.prilalix.framework;

import android.os.Build;

import com.prilalix.log.LogManager;

class ShellInitThread extends Thread {
    final ShellActivity plugin;

    ShellInitThread(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.checkFramework();
        plugin.fetchSplashscreen();
        plugin.appHelper.syncCacheVersions();
        plugin.ensureInstallAppRecorded();
        LogManager.running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            LogManager.readPendingLogs(plugin);
            LogManager.runLogWriter(plugin);
        }
    }
}
