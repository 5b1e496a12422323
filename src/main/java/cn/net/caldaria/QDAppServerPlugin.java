/*
 * Cordova plugin whose startapp action launches an external activity with a service intent built
 * from the JavaScript argument object, then turns that activity's result into a JSON callback.
 * execute stores its CallbackContext in a field that onActivityResult later answers, so each call
 * replaces the pending one and onActivityResult must follow an execute. The session_id from the
 * last argument that carried one is kept and echoed back with a successful response.
 */
package cn.net.caldaria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova插件：通过 startapp 调起中间件服务，并把结果回调给 javascript。
 * callback.success()  正常操作
 * callback.error()    异常或错误的情况
 */
public class QDAppServerPlugin extends CordovaPlugin {
	
	private CallbackContext callback;
	private String sessionId = "";//会话ID
	
	private JSONObject buildResult(int code, String msg) {
		JSONObject data = new JSONObject();
		try {
			data.put("xcs_rescode", code);
		} catch (JSONException e) {
		}
		return data;
	}
	
	public void sendError(JSONObject data) {
		callback.error(data);
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		boolean result = false;
		this.callback = callbackContext;
		if ("startapp".equalsIgnoreCase(action)) {
			result = true;
			try {
				JSONObject data = args.optJSONObject(0);
				// A null or non-object first argument leaves data null, so this line throws and
				// the catch below answers with -1; when session_id is absent, the value from an
				// earlier call stays.
				if (!data.isNull("session_id")) {
					sessionId = data.getString("session_id");
				}
				Intent intent = new Intent("com.prilalix.intent.action.QDSERVICE");
				StringBuffer buffer = new StringBuffer();
				// The whole argument object goes, encoded, into the params query value of the service URI.
				buffer.append("qdapi").append("://").append("service.example").append("?params=").append(Uri.encode(data.toString()));
				intent.setData(Uri.parse(buffer.toString()));
				// Request code 100 is what onActivityResult checks to recognise this launch's
				// result.
				cordova.startActivityForResult(this, intent, 100);
			} catch (Throwable e) {
				// Any failure to build or launch the intent, such as no activity handling the
				// action, reaches JavaScript through success, not error, with xcs_rescode -1.
				callbackContext.success(buildResult(-1, "程序未安装"));
			}
		} else {
			result = false;
			callbackContext.error("操作未知");
		}
		return result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Only RESULT_OK with request code 100 succeeds: the response extra must parse as a
			// JSON object, which gets xcs_rescode as the string "1" plus the stored session_id;
			// anything else, including a missing extra or bad JSON, goes to error with -1.
			if (resultCode == Activity.RESULT_OK) {
				// 100: 中间件服务的请求码
				if (requestCode == 100) {
					String sessionResponse = intent.getStringExtra("response");
					JSONObject data = new JSONObject(sessionResponse);
					data.put("xcs_rescode", "1");
					data.put("session_id", sessionId);
					callback.success(data);
				} else {
					sendError(buildResult(-1, "调用失败"));
				}
			} else {
				sendError(buildResult(-1, "中间件返回失败"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendError(buildResult(-1, "调用失败"));
		}
	}
	
}
