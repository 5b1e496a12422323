package com.prilalix.framework;

import android.content.Context;

import com.prilalix.callback.Callback;
import com.prilalix.util.AppUtils;

class UpdateContextListener implements Callback {
    final ShellActivity plugin;
    final Context context;

    UpdateContextListener(ShellActivity plugin, Context context) {
        this.plugin = plugin;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        AppUtils.logDebug("更新");
        plugin.confirmDownloadOnWifi(context);
    }

    @Override
    public void onFailure() {
        AppUtils.logDebug("取消");
        plugin.handler.sendEmptyMessage(1);
    }
}
