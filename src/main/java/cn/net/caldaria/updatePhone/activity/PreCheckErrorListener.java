/*
 * Volley error callback for the SMS code pre-check request from VerifyCodeActivity: closes the
 * progress dialog and shows a fixed network-failure message.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.util.DialogUtil;

/**
 * 验证码预校验失败
 */
class PreCheckErrorListener implements Response.ErrorListener {
	final VerifyCodeActivity host;

	PreCheckErrorListener(VerifyCodeActivity host) {
		this.host = host;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
