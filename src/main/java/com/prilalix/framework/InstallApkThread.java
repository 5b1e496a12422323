package com.prilalix.framework;

import android.content.Intent;
import android.net.Uri;

import com.prilalix.util.AppUtils;

class InstallApkThread extends Thread {
    final ShellActivity plugin;

    InstallApkThread(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.chmodFile("644", plugin.apkPath);
        Intent install_intent = new Intent("android.intent.action.VIEW");
        AppUtils.logDebug("下载安装地址" + plugin.apkPath);
        install_intent.setDataAndType(Uri.parse("file://" + plugin.apkPath), "application/vnd.android.package-archive");
        plugin.startActivity(install_intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
