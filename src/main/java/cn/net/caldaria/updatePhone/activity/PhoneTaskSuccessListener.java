/*
 * Volley success callback for SettingUpdatePhoneInput.requestPhoneChangeTask: a 结果 of "1" moves on
 * to the verification-code screen, and any other 结果 shows the server's 结果描述.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号变更任务创建验证
 */

class PhoneTaskSuccessListener implements Response.Listener {
	final SettingUpdatePhoneInput host;

	PhoneTaskSuccessListener(SettingUpdatePhoneInput host) {
		this.host = host;
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((String) response);
	}

	public void handleResponse(String response) {
		DialogUtil.dismissProgressDialog();
		AppUtils.logDebug("接口_手机号变更任务创建验证: response = " + response);
		// A null body, or one without 结果, only closes the dialog; malformed JSON shows the
		// exception text instead.
		if (response != null) {
			try {
				JSONObject resObj = new JSONObject(response);
				if (resObj.has("结果")) {
					String result = resObj.getString("结果");
					if ("1".equals(result)) {
						host.openVerifyCodePage();
					}

					else {
						host.showMessage(resObj.getString("结果描述"));
					}
				}
			} catch (JSONException e) {
				host.showMessage(e.toString());
			}
		}
	}

}
