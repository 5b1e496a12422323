/*
 * Handles the two buttons of the forced-update dialog. Update leads to the activity's Wi-Fi-aware
 * download confirmation, and cancel ends the whole process.
 */
package com.prilalix.framework;

import android.content.Context;

import com.prilalix.callback.Callback;
import com.prilalix.util.AppUtils;

class ForceUpdateListener implements Callback {
	
	final ShellActivity activity;
	final Context context;
	
	ForceUpdateListener(ShellActivity activity,Context context){
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void onSuccess() {
		AppUtils.logDebug("更新");
		//点击更新
		activity.confirmDownloadOnWifi(context);
	}
	
	@Override
	public void onFailure() {
		AppUtils.logDebug("取消");
		//点击取消
		activity.exitApp();
	}
}
