/*
 * Main-thread handler for the signature screen: message 1 shows a short toast asking the user to
 * sign, and any other message is ignored.
 */
package com.prilalix.sign;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class SignHandler extends Handler {

	final FrameworkSignActivity activity;

	SignHandler(FrameworkSignActivity activity, Looper mainLooper) {
		super(mainLooper);
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(activity, "请您签名", Toast.LENGTH_SHORT).show();
			break;

		}

	}

}
