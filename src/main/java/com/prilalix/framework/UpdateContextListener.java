/*
 * Update-prompt callback like UpdateConfirmListener, except that declining only posts message 1
 * for the launch page. It keeps update_type and skips checkDelayUpdate.
 */
package com.prilalix.framework;

import android.content.Context;

import com.prilalix.callback.Callback;
import com.prilalix.util.AppUtils;

class UpdateContextListener implements Callback {
    final ShellActivity activity;
    final Context context;

    UpdateContextListener(ShellActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        AppUtils.logDebug("更新");
        activity.confirmDownloadOnWifi(context);
    }

    @Override
    public void onFailure() {
        AppUtils.logDebug("取消");
        activity.handler.sendEmptyMessage(1);
    }
}
