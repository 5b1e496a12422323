/*
 * Volley error callback for the create-phone-change-task request: closes the shared progress
 * dialog and shows a fixed network-failure message on the VerifyCodeActivity host.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.util.DialogUtil;

/**
 * 创建修改手机拍照任务失败
 */
class CreateTaskErrorListener implements Response.ErrorListener {
	final VerifyCodeActivity host;

	CreateTaskErrorListener(VerifyCodeActivity host) {
		this.host = host;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
