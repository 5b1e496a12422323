/*
 * Page script passes a JSON object with content, url, title and img; the values land in the
 * activity's share fields and the share dialog then opens on the UI thread.
 */
package cn.net.caldaria.nanjing;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBridge {
	
	final NanJingWebViewActivity activity;

	public ShareBridge(NanJingWebViewActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void shareMessage(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			activity.shareContent = json.getString("content");
			activity.shareUrl = json.getString("url");
			activity.shareTitle = json.getString("title");
			activity.shareImage = json.getString("img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 页面在桥接线程调用，对话框要在主线程创建
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.shareDialog = activity.showShareDialog(activity);
			}
		});
	}

}
