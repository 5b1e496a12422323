/*
 * Volley error callback for the SMS code request from VerifyCodeActivity: closes the progress
 * dialog and shows a fixed network-failure message.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.util.DialogUtil;

/**
 * 获取手机验证码失败
 */
class SmsCodeErrorListener implements Response.ErrorListener {
	final VerifyCodeActivity host;

	SmsCodeErrorListener(VerifyCodeActivity host) {
		this.host = host;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
