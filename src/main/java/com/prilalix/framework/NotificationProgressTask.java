/*
 * Keeps a download progress notification up to date from a background thread. The loop reads its
 * state from the owning ShellActivity: byte counts, a cancelled flag, the notification and the
 * manager. It rewrites the notification once a second and stops in one of two ways. If the flag is
 * set, it leaves the notification in place. If the counts are equal and non-zero, it cancels the
 * notification.
 */
package com.prilalix.framework;

import android.os.AsyncTask;

import com.prilalix.util.AppUtils;

class NotificationProgressTask extends AsyncTask {
    final ShellActivity owner;

    NotificationProgressTask(ShellActivity owner) {
        this.owner = owner;
    }

    // Refreshes the download notification once a second until the transfer completes or is cancelled.
    protected Void runProgressLoop(Void... params) {
        while(true) {
            // Sizes are shown in whole kilobytes by integer division. For example, 1536 downloaded
            // bytes of 10240 log as "1k/10k".
            AppUtils.logDebug(this.owner.downloadedSize / 1024 + "k" + "/" + this.owner.apkSize / 1024 + "k");
            // The flag is checked before the update. A cancelled run therefore returns without
            // posting again and without removing the last posted notification.
            if(this.owner.cancelled) {
                return null;
            }

            this.owner.notification.contentView.setTextViewText(ViewIds.noti_tv, this.owner.downloadedSize / 1024 + "k" + "/" + this.owner.apkSize / 1024 + "k" + " " + ShellActivity.instance.getResources().getString(StringIds.app_name));
            // The apkSize field is passed as the bar's maximum and downloadedSize as its current
            // value.
            this.owner.notification.contentView.setProgressBar(ViewIds.noti_pb, this.owner.apkSize, this.owner.downloadedSize, false);
            // Notification id 0 is used here and in the cancel below, so each pass replaces the
            // same notification.
            this.owner.notificationManager.notify(0, this.owner.notification);
            // The check comes after notify, so a full bar is posted once before removal. If both
            // counts stay 0, this branch never fires, and only the cancelled flag ends the loop.
            if(this.owner.downloadedSize != 0 && this.owner.downloadedSize == this.owner.apkSize) {
                this.owner.notificationManager.cancel(0);
                return null;
            }

            // An interrupted sleep is printed and ignored, and the loop goes on.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Delegates to the progress loop. That loop always returns null.
        return this.runProgressLoop((Void[])params);
    }
}
