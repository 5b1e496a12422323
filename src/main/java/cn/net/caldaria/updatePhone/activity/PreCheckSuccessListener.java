/*
 * Volley success callback for VerifyCodeActivity.requestPreCheck; when 结果 is "1" it continues
 * according to the host's actionFlag, otherwise it shows the server's 结果描述.
 */
package cn.net.caldaria.updatePhone.activity;

import com.android.volley.Response;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码预校验响应
 */
class PreCheckSuccessListener implements Response.Listener {
	final VerifyCodeActivity owner;
	/**
	 * The code the user submitted, kept from request time so the update-phone branch sends the
	 * same value that passed the pre-check.
	 */
	final String code;

	PreCheckSuccessListener(VerifyCodeActivity host, String code) {
		this.owner = host;
		this.code = code;
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((String) response);
	}

	public void handleResponse(String response) {
		AppUtils.logDebug("手机验证码预校验: " + "response = " + response);
		DialogUtil.dismissProgressDialog();
		if (response != null) {
			try {
				JSONObject resObj = new JSONObject(response);
				if (resObj.has("结果") && "1".equals(resObj.getString("结果"))) {
					// Withdrawal does nothing more, a bank card closes the host with RESULT_OK,
					// and a phone update creates the change task; a null or unknown flag also does
					// nothing.
					if ("action_withdraw".equals(owner.actionFlag)) {
						// nothing further for withdrawal
					} else if ("action_add_bankcard".equals(owner.actionFlag)) {
						owner.onCodeChecked();
					} else if ("action_update_phone"
							.equals(owner.actionFlag)) {
						owner.requestPhoneUpdateTask(owner.phoneNumber, code);
					}
				} else {
					owner.showMessage(resObj.getString("结果描述"));
				}
			} catch (JSONException e) {
				AppUtils.logDebug("e= " + e.toString());
				owner.showMessage(e.toString());
			}
		}
	}
}
