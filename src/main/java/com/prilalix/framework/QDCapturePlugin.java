package com.prilalix.framework;

import android.app.Activity;
import android.content.Intent;

import com.prilalix.captureVideo.MediaRecorderActivity;
import com.prilalix.util.AppUtils;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件：视频录制
 * 
 * */
public class QDCapturePlugin extends CordovaPlugin {

	/**
	 * Kept from the latest execute call because the result arrives later, in onActivityResult. A
	 * second call made before the first result returns replaces it.
	 */
	private CallbackContext callbackContext;
	private int requestCode = 1;

	private JSONObject buildErrorJson(int code, String message) {
		JSONObject error = new JSONObject();
		try {
			error.put("code", code);
			
		} catch (JSONException e) {

		}
		return error;
	}

	public void reportError(JSONObject error) {
		callbackContext.error(error);

	}
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

		this.callbackContext = callbackContext;
		boolean handled = true;
		
		if ("captureVideo".equalsIgnoreCase(action)) {			
				AppUtils.logDebug("captureVideo");
				Intent intent = new Intent(cordova.getActivity(), MediaRecorderActivity.class);
				// Passes 30 to the recorder activity under the "timemx" extra.
				intent.putExtra("timemx", 30);
				cordova.startActivityForResult(this, intent, requestCode);
		} else {
			callbackContext.error("操作未知");
			handled = false;
		}
		return handled;
	}

	// 处理录制结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == this.requestCode) {
				if (resultCode == Activity.RESULT_OK) {					
					String path = "file://" + data.getStringExtra("uploadPath");
					AppUtils.logDebug("path:" + path);
					callbackContext.success(path);
				} else {
					reportError(buildErrorJson(-1, ""));
				}
			}
		} catch (Exception e) {
			reportError(buildErrorJson(-1, e.getMessage()));
		}

	}
}
