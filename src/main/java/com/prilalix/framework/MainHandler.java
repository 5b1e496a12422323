/*
 * Handler on the given looper that turns integer message codes from listeners, threads and
 * callbacks into UI actions on the shell activity. Codes 3 and 4 start a download, 2 updates the
 * progress dialog, 5, 6 and 7 end a download and prompt for or start the install, -1 reports
 * failure with a retry prompt, 1 shows the launch page, and 100 and 101 open a page or a browser
 * URL carried in obj. Confirm dialogs receive this handler so their callbacks reach the activity
 * through it.
 */
package com.prilalix.framework;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.AppUtils;

class MainHandler extends Handler {
    final ShellActivity activity;

    MainHandler(ShellActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.loadLaunchPage();
                break;
            case 2:
                // obj must be a boxed Integer; any other type throws ClassCastException here.
                int downloaded = (Integer) msg.obj;
                activity.progressBar.setProgress(downloaded);
                activity.progressBar.setMax(activity.apkSize);
                // Integer division to kilobytes: 307200 of 614400 bytes reads 300K/600K.
                activity.statusText.setText(downloaded / 1024 + "K" + "/" + activity.apkSize / 1024 + "K");
                // Enabled only when the count equals the total exactly; getButton returns null
                // when the dialog has no positive button.
                if (downloaded == activity.apkSize) {
                    if (activity.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                        activity.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
                break;
            case -1:
                activity.downloading = false;
                // Default prompt, used when obj is null as with code -1 from
                // DownloadTrackListener; any non-null obj, even an empty one, replaces it.
                String errorMessage = "下载文件异常,是否重试？";
                if (msg.obj != null)
                    errorMessage = (String) msg.obj;
                // Dismissed only if a progress dialog has been created.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                AppUtils.showConfirmDialog(ShellActivity.instance,
                        null, errorMessage, "重试",
                        "取消", new RetryDialogListener(this));
                break;
            case 5:
                activity.downloading = false;
                AppUtils.showConfirmDialog(
                        ShellActivity.instance, null,
                        "下载完成是否安装?", "安装", "取消",
                        new InstallConfirmListener(this));
                break;
            case 6:
                activity.downloading = false;
                AppUtils.showConfirmDialog(ShellActivity.instance ,
                        null, AppUtils.getStringPref(ShellActivity.instance, "update_tip_shell", "发现新版本是否更新？"), "立即安装", "下次再说",
                        new UpdateLaterListener(this));
                break;
            case 7:
                activity.downloading = false;
                activity.chmodFile("644", activity.apkPath);
                // Devices below API 13 take the old install-notice path, newer ones the new path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                    activity.noticeInstallApkOld();
                 } else {
                     activity.noticeInstallApkNew();
                 }
                break;
            case 3:
                activity.downloading = true;
                // The dialog-based download keeps the user on the progress screen.
                activity.showDownloadDialog();
                break;
            case 4:
                activity.downloading = true;
                activity.loadLaunchPage();
                activity.createNotification();
                // Shows the launch page first and tracks progress in a notification instead of a
                // dialog.
                new NotificationProgressTask(activity).execute(new Void[0]);
                break;
            case 100:
                String page = (String) msg.obj;
                activity.loadPageUrl(page);
                break;
            case 101:
                String url = (String) msg.obj;
                activity.openUrlInBrowser(url);
                break;
            default:
                // Unknown codes are only printed to standard output.
                System.out.println(msg.what);
                break;
        }
    }
}
