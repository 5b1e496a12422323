/*
 * Opens native screens for the web page. openFund hands the merchant number and ticket to
 * NanJingWebViewActivity as intent extras. updatePhone writes phone number, merchant number and
 * ticket to preferences, then starts SettingUpdatePhoneNo with a bare intent.
 */
package cn.net.caldaria.plugin;

import android.content.Intent;

import cn.net.caldaria.nanjing.NanJingWebViewActivity;
import cn.net.caldaria.updatePhone.SettingUpdatePhoneNo;

import com.prilalix.util.AppUtils;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面调起原生界面
 */
public class NativePagePlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Actions match case-insensitively. A missing key in the first argument object makes
		// getString throw JSONException before success is sent.
		if ("openFund".equalsIgnoreCase(action)) {
			// 基金页面，带上商户号和票据
			JSONObject jsonObject = args.getJSONObject(0);
			Intent intent = new Intent(cordova.getActivity(), NanJingWebViewActivity.class);
			intent.putExtra("agentno", jsonObject.getString("agentno"));
			intent.putExtra("userticket", jsonObject.getString("userticket"));
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			return true;
		} else if ("updatePhone".equalsIgnoreCase(action)) {
			// 修改手机号，先保存手机号、商户号和票据
			JSONObject jsonObject = args.getJSONObject(0);
			// Stored as preferences rather than extras, so they are not tied to this intent.
			AppUtils.setStringPref(cordova.getActivity(), "phoneNumber", jsonObject.getString("phoneNumber"));
			AppUtils.setStringPref(cordova.getActivity(), "agentno", jsonObject.getString("agentno"));
			AppUtils.setStringPref(cordova.getActivity(), "userticket", jsonObject.getString("userticket"));
			cordova.getActivity().startActivity(new Intent(cordova.getActivity(), SettingUpdatePhoneNo.class));
			callbackContext.success();
			return true;
		} else {
			callbackContext.error("操作未知");
			return false;
		}
	}
}
