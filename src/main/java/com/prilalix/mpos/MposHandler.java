/*
 * Main-looper handler that applies results from the scan, connect and binding threads to the
 * activity's views, so all view changes happen on the UI thread. Every message first dismisses any
 * progress dialog, and codes without a case do nothing else.
 */
package com.prilalix.mpos;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.prilalix.util.DialogUtil;

class MposHandler extends Handler {
	
	MposBindingActivity activity;
	
	MposHandler(MposBindingActivity activity, Looper looper) {
	    super(looper);
	    this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		DialogUtil.dismissProgressDialog();

		switch (msg.what) {
		// devices found
		case 1:
			activity.rightButton.setVisibility(View.VISIBLE);
			activity.titleText.setText("添加设备");
			activity.populateScannedList();
			activity.hideScanViews();
			break;
		// no device found
		case 2:
			activity.rightButton.setVisibility(View.VISIBLE);
			activity.showNoDeviceFound();
			break;
		// bluetooth could not be opened
		case 3:
			activity.rightButton.setVisibility(View.VISIBLE);
			activity.showNoDeviceFound();
			activity.unbindingStatus.setText("蓝牙打开失败");
			break;
		// Closes the waiting dialog; it is sent on refusal, on connection failure and on
		// disconnect.
		case 4:
			activity.dismissAlertDialog();
			break;
		// binding succeeded
		case 11:
			activity.bindSucceeded = true;
			activity.showToast("绑定成功【mPOS】" + activity.sn);
			activity.populateScannedList();
			activity.showBoundDevices();	
			break;
		// A failure with a null obj shows nothing, and an empty text is replaced with the generic
		// failure message.
		case -1:
			String str = "";
			if (msg.obj != null) {
				str =(String)msg.obj;
				if ("".equals(str)) {
					str = "数据获取失败";
				}				
				activity.showToast(str);
			}		
			break;
		}
	}

}
