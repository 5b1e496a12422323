/*
 * Turns an HTTP failure code sent by ApiClient into a user alert on the looper it is built with.
 * The progress dialog is always dismissed first. The alert text depends on whether the code is the
 * network error, the timeout or anything else, and nothing is shown when the owner's showErrors is
 * false.
 */
package com.prilalix.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.net.HttpHelper;
import com.prilalix.util.DialogUtil;

class ResponseHandler extends Handler {
    final ApiClient owner;

    ResponseHandler(ApiClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

	@Override
    public void handleMessage(Message msg) {
        DialogUtil.dismissProgressDialog();
        switch (msg.what) {
            case HttpHelper.NETWORK_ERROR:
                if(owner.showErrors) {
                    DialogUtil.showAlert((Activity)owner.context, "连接失败,请检查网络", null);
                }
                break;
            case HttpHelper.NETWORK_TIMEOUT_ERROR:
                if(owner.showErrors) {
                    DialogUtil.showAlert((Activity)owner.context, "联网超时,请稍候再试", null);
                }
                break;
            default:
                if(owner.showErrors) {
                    DialogUtil.showAlert((Activity)owner.context, "数据获取失败", null);
                }
                break;
        }
    }
}
