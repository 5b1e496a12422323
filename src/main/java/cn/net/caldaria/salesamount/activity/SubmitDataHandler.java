/*
 * Drives the submit screen from messages on the looper passed in, each one first dismissing the
 * progress dialog. what -1 shows text with an empty-text fallback, 4 calls checkAuditStatus, and 3
 * opens a progress dialog and starts a fetch thread.
 */
package cn.net.caldaria.salesamount.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;

class SubmitDataHandler extends Handler {

	final SubmitDataActivity activity;
	
	SubmitDataHandler(SubmitDataActivity activity,Looper looper){
		super(looper);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		DialogUtil.dismissProgressDialog();
		
		switch (msg.what) {
		case -1:
			if (msg.obj != null) {
				String text = (String) msg.obj;
				if ("".equals(text)) {
					text = "数据获取失败";
				}
				activity.showMessage(text);
			}
			break;
		case 3:
			DialogUtil.showProgressDialog(activity, "正在获取数据...");
			// The dismiss at the top of the next handled message closes the dialog opened here.
			new SubmitDataFetchThread(this).start();
			break;
		case 4:
			activity.checkAuditStatus();
			break;
		default:
			break;
		}

	}
	
}
