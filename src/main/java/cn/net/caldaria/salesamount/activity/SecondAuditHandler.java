/*
 * Turns messages into UI work on the looper passed in. Every message first dismisses the progress
 * dialog; what -1 shows its String obj, with an empty one replaced by a fixed fallback, and 11
 * calls navigateByStatus.
 */
package cn.net.caldaria.salesamount.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;

class SecondAuditHandler extends Handler {
	
	final SecondAuditActivity activity;
	
	SecondAuditHandler(SecondAuditActivity activity,Looper looper){
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		DialogUtil.dismissProgressDialog();
		switch(msg.what){
		case -1:
			if(msg.obj!=null){
				String text = (String)msg.obj;
				if("".equals(text)){
					text = "数据获取失败";
				}
				activity.showMessage(text);
			}
			break;
		case 11:
			activity.navigateByStatus();
			break;
		default:
			break;
		}
	}
	
}
