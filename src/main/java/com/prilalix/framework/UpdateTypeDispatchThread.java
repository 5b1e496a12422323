/*
 * Background thread that exits the app when update_type is "2". Otherwise it posts message 1 for
 * the launch page, clears update_type and then calls checkDelayUpdate, in that order.
 */
package com.prilalix.framework;

import com.prilalix.util.AppUtils;

class UpdateTypeDispatchThread extends Thread {
    final ShellActivity activity;

    UpdateTypeDispatchThread(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String updateType = AppUtils.getStringPref(ShellActivity.instance, "update_type", "");
        boolean forceUpdate = "2".equals(updateType);
        if (forceUpdate) {
            activity.exitApp();
        } else {
            activity.handler.sendEmptyMessage(1);
            AppUtils.setStringPref(ShellActivity.instance, "update_type", "");
            activity.checkDelayUpdate();
        }
    }
}
