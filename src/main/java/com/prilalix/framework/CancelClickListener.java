package com.prilalix.framework;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ShellActivity plugin;

    CancelClickListener(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        plugin.installDownloadedApk();
    }
}
