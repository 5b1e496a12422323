/*
 * Startup background thread that runs the framework check, splash fetch, cache version sync and
 * install recording in order, then marks LogManager as running.
 */
package com.prilalix.framework;

import android.os.Build;

import com.prilalix.log.LogManager;

class ShellInitThread extends Thread {
    final ShellActivity activity;

    ShellInitThread(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkFramework();
        activity.fetchSplashscreen();
        activity.appHelper.syncCacheVersions();
        activity.ensureInstallAppRecorded();
        LogManager.running = true;
        // From API 8, pending logs are read before the log writer starts; older devices only get
        // the running flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            LogManager.readPendingLogs(activity);
            LogManager.runLogWriter(activity);
        }
    }
}
