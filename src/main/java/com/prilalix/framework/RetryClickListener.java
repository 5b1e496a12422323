package com.prilalix.framework;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ShellActivity plugin;

    RetryClickListener(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        plugin.downloader.stop();
        plugin.progressDialog.dismiss();
        plugin.exitApp();
    }
}
