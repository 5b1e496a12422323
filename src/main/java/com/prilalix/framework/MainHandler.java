package com.prilalix.framework;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.AppUtils;

class MainHandler extends Handler {
    final ShellActivity plugin;

    MainHandler(ShellActivity plugin, Looper looper) {
        super(looper);
        this.plugin = plugin;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                plugin.loadLaunchPage();
                break;
            case 2:
                int downloaded = (Integer) msg.obj;
                plugin.progressBar.setProgress(downloaded);
                plugin.progressBar.setMax(plugin.apkSize);
                plugin.statusText.setText(downloaded / 1024 + "K" + "/" + plugin.apkSize / 1024 + "K");
                if (downloaded == plugin.apkSize) {
                    if (plugin.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                        plugin.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
                break;
            case -1:
                plugin.downloading = false;
                String errorMessage = "下载文件异常,是否重试？";
                if (msg.obj != null)
                    errorMessage = (String) msg.obj;
                if (plugin.progressDialog != null) {
                    plugin.progressDialog.dismiss();
                }
                AppUtils.showConfirmDialog(ShellActivity.instance,
                        null, errorMessage, "重试",
                        "取消", new RetryDialogListener(this));
                break;
            case 5:
                plugin.downloading = false;
                AppUtils.showConfirmDialog(
                        ShellActivity.instance, null,
                        "下载完成是否安装?", "安装", "取消",
                        new InstallConfirmListener(this));
                break;
            case 6:
                plugin.downloading = false;
                AppUtils.showConfirmDialog(ShellActivity.instance ,
                        null, AppUtils.getStringPref(ShellActivity.instance, "update_tip_shell", "发现新版本是否更新？"), "立即安装", "下次再说",
                        new UpdateLaterListener(this));
                break;
            case 7:
                plugin.downloading = false;
                plugin.chmodFile("644", plugin.apkPath);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                    plugin.noticeInstallApkOld();
                 } else {
                     plugin.noticeInstallApkNew();
                 }
                break;
            case 3:
                plugin.downloading = true;
                plugin.showDownloadDialog();
                break;
            case 4:
                plugin.downloading = true;
                plugin.loadLaunchPage();
                plugin.createNotification();
                new NotificationProgressTask(plugin).execute(new Void[0]);
                break;
            case 100:
                String page = (String) msg.obj;
                plugin.loadPageUrl(page);
                break;
            case 101:
                String url = (String) msg.obj;
                plugin.openUrlInBrowser(url);
                break;
            default:
                System.out.println(msg.what);
                break;
        }
    }
}
