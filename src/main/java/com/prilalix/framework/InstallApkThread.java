/*
 * Hands the downloaded APK to the system installer through a file URI, then kills the current
 * process.
 */
package com.prilalix.framework;

import android.content.Intent;
import android.net.Uri;

import com.prilalix.util.AppUtils;

class InstallApkThread extends Thread {
    final ShellActivity activity;

    InstallApkThread(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 644 makes the file readable by other processes, so the installer can open it.
        activity.chmodFile("644", activity.apkPath);
        Intent install_intent = new Intent("android.intent.action.VIEW");
        AppUtils.logDebug("下载安装地址" + activity.apkPath);
        install_intent.setDataAndType(Uri.parse("file://" + activity.apkPath), "application/vnd.android.package-archive");
        activity.startActivity(install_intent);
        // Runs after startActivity, so the app process ends while the installer screen opens.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
