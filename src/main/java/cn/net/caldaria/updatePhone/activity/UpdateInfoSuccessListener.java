/*
 * Volley success callback for SettingUpdatePhoneInput.requestAccountInfo, the status query sent as
 * the input screen opens.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息变更状态响应
 */
class UpdateInfoSuccessListener implements Response.Listener {
	final SettingUpdatePhoneInput host;

	UpdateInfoSuccessListener(SettingUpdatePhoneInput host) {
		this.host = host;
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((String) response);
	}

	public void handleResponse(String response) {
		DialogUtil.dismissProgressDialog();
		AppUtils.logDebug("接口_账户信息变更_查看状态: response = " + response);
		if (response != null) {
			try {
				JSONObject resObj = new JSONObject(response);
				if (resObj.has("结果")) {
					String result = resObj.getString("结果");
					if ("1".equals(result)) {
						String status = resObj.getString("状态");
						// Only status 0, -1 or 2 closes the input screen; any other status, such
						// as 1, leaves it open with no message, and a missing 状态 or 标识 throws and
						// shows the exception text.
						if ("0".equals(status) || "-1".equals(status)
								|| "2".equals(status)) {
							String taskFlag = resObj.getString("标识");
							host.onChangeTaskFound(taskFlag);
						}
					} else {
						host.showMessage(resObj.getString("结果描述"));
					}
				}

			} catch (JSONException e) {
				host.showMessage(e.toString());
			}
		}
	}
}
