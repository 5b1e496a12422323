/*
 * Handler on the given looper for the plugin's update flow. Message 201, posted by
 * UpdateCheckListener after a successful check, marks the shell initialized before showing the
 * update message. Other codes are ignored.
 */
package com.prilalix.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UpdateHandler extends Handler {
    final RootPlugin plugin;

    UpdateHandler(RootPlugin plugin, Looper looper) {
        super(looper);
        this.plugin = plugin;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 201:
                ShellActivity.instance.setInitialized(true);
                ShellActivity.instance.showUpdateMsg(plugin.cordova.getActivity());
                break;
        }
    }
}
