/*
 * Forwards a pushed link to the activity. Intents whose cmd_name extra is not exactly LINK are
 * ignored, and the LINK extra goes to handleLink unchanged.
 */
package com.prilalix.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收链接通知
 */
class LinkReceiver extends BroadcastReceiver {

	final ShellActivity activity;

	LinkReceiver(ShellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String cmdName = intent.getStringExtra("cmd_name");

		if ("LINK".equals(cmdName)) {
			String link = intent.getStringExtra("LINK");
			activity.handleLink(link);
		}
	}

}
