/*
 * Volley success callback for VerifyCodeActivity.requestSmsCode: a 结果 of "1" restarts the host's
 * countdown, and any other 结果 shows the server's 结果描述.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机验证码响应
 */
class SmsCodeSuccessListener implements Response.Listener {
	final VerifyCodeActivity host;

	SmsCodeSuccessListener(VerifyCodeActivity host) {
		this.host = host;
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((String) response);
	}

	public void handleResponse(String response) {
		DialogUtil.dismissProgressDialog();
		AppUtils.logDebug("获取手机验证码: response = " + response);
		if (response != null) {
			try {
				JSONObject resObj = new JSONObject(response);
				if (resObj.has("结果") && "1".equals(resObj.getString("结果"))) {
					// Restarts the countdown from full length even when the caller has already
					// started it, so the wait runs from the server's confirmation.
					host.startCountdown();
				} else {
					DialogUtil.dismissProgressDialog();
					host.showMessage(resObj.getString("结果描述"));
				}
			} catch (JSONException e) {
				host.showMessage(e.toString());
			}
		}
	}
}
