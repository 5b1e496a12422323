package cn.net.caldaria.plugin;

import android.content.Intent;

import cn.net.caldaria.nanjing.NanJingWebViewActivity;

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
		if ("openFund".equalsIgnoreCase(action)) {
			// 基金页面，带上商户号和票据
			JSONObject jsonObject = args.getJSONObject(0);
			Intent intent = new Intent(cordova.getActivity(), NanJingWebViewActivity.class);
			intent.putExtra("agentno", jsonObject.getString("agentno"));
			intent.putExtra("userticket", jsonObject.getString("userticket"));
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			return true;
		} else {
			callbackContext.error("操作未知");
			return false;
		}
	}
}
