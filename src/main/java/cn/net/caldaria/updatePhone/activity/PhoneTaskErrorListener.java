/*
 * Volley error callback for the phone-change verify-task request from SettingUpdatePhoneInput:
 * closes the shared progress dialog and shows a fixed network-failure message.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.util.DialogUtil;

/**
 * 手机号变更任务创建请求失败
 */
class PhoneTaskErrorListener implements Response.ErrorListener {
	final SettingUpdatePhoneInput host;

	PhoneTaskErrorListener(SettingUpdatePhoneInput host) {
		this.host = host;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
