package com.prilalix.framework;

import com.prilalix.callback.Callback;

class ShellDialogListener implements Callback {
    final ShellActivity plugin;

    ShellDialogListener(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess() {
        plugin.startWifiDownload();
    }

    @Override
    public void onFailure() {
        plugin.startUpdateThread();
    }
}
