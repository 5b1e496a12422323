/*
 * Handles upload outcomes on the looper passed in, each one first dismissing the progress dialog.
 * what -1 shows obj's text in an alert, with no empty-text fallback; 2 finishes with a result; 3
 * shows a fixed upload-failure message.
 */
package cn.net.caldaria.salesamount.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;

class ReadyVideoHandler extends Handler {
	
	final ReadyVieoActivity activity;
	
	ReadyVideoHandler(ReadyVieoActivity activity,Looper looper){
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
				DialogUtil.showAlert(activity, text, null);
			}
			break;
		case 2:
			activity.finishWithResult();
			break;
		case 3:
			activity.showMessage("视频上传失败");
			break;
		default:
			break;
		}
	}
	
}
