/*
 * Volley error callback for the account-change status query from SettingUpdatePhoneInput: closes
 * the progress dialog and shows a fixed network-failure message.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.util.DialogUtil;

/**
 * 账户信息变更请求失败
 */
class UpdateInfoErrorListener implements Response.ErrorListener {
	final SettingUpdatePhoneInput host;

	UpdateInfoErrorListener(SettingUpdatePhoneInput host) {
		this.host = host;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.dismissProgressDialog();
		host.showMessage("网络请求失败");
	}
}
