/*
 * Forwards upload events to the activity's handler: failure posts 3, success posts 2, and info
 * events are ignored.
 */
package cn.net.caldaria.salesamount.activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.net.caldaria.photoupload.d.PhotoUploadListener;

class ReadyVideoUploadCallback implements PhotoUploadListener {

	final ReadyVieoActivity activity;
	
	ReadyVideoUploadCallback(ReadyVieoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onUploadFailure() {
		activity.handler.sendEmptyMessage(3);

	}

	@Override
	public void onUploadInfo(JSONObject obj) {

	}

	@Override
	public void onUploadSuccess(String message) {
		if (message != null && !"".equals(message)) {
			// 取 url 中 "|" 之前的部分
			try {
				JSONObject res = new JSONObject(message);
				String url = res.getString("url");
				// A url without "|" leaves uploadSucUrl unchanged; for "a|b|c" it becomes "a", the
				// text before the first bar.
				if (url != null && url.indexOf("|") != -1) {
					activity.uploadSucUrl = url.substring(0, url.indexOf("|"));
				}
			} catch (JSONException e) {
				// A reply that is not JSON or has no url is only logged, and message 2 is still
				// sent below.
				e.printStackTrace();
			}
		}

		activity.handler.sendEmptyMessage(2);
	}

}
