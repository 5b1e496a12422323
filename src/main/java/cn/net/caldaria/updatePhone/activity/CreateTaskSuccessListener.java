/*
 * Volley success callback for VerifyCodeActivity.requestPhoneUpdateTask; a 结果 of "1" opens the
 * details page with the returned 标识.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建修改手机拍照任务响应
 */
class CreateTaskSuccessListener implements Response.Listener {
	final VerifyCodeActivity host;

	CreateTaskSuccessListener(VerifyCodeActivity host) {
		this.host = host;
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((String) response);
	}

	public void handleResponse(String response) {
		DialogUtil.dismissProgressDialog();
		AppUtils.logDebug("创建修改手机拍照任务: response = " + response);
		try {
			String taskFlag;
			if (response != null) {
				JSONObject resObj = new JSONObject(response);
				// A body without 结果 ends here with no message, after the dialog has already been
				// closed.
				if (resObj.has("结果")) {
					if ("1".equals(resObj.getString("结果"))) {
						taskFlag = resObj.getString("标识");
						host.openDetailsPage(taskFlag);
					} else {
						// Any result other than 1 reaches the 结果描述 message below; only -3 first
						// shows a fixed message and finishes the host, so that case shows two
						// messages, while -1, -2 and -4 go straight to the description.
						if (!"-1".equals(resObj.getString("结果"))
								&& !"-2".equals(resObj.getString("结果"))) {
							if ("-3".equals(resObj.getString("结果"))) {
								host.showMessage("不可以更改成已经注册过的号码");
								host.finish();
							} else if ("-4".equals(resObj.getString("结果"))) {
							}
						}
						host.showMessage(resObj.getString("结果描述"));
					}
				}
			}
		} catch (JSONException e) {
			host.showMessage(e.toString());
		}
	}
}
