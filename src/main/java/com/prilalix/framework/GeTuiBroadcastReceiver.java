/*
 * Handles push broadcasts that carry an integer "action" extra. Code 10001 brings a byte payload,
 * which is parsed as JSON; a "LINK" command is re-broadcast inside the app. Code 10002 brings the
 * push client id, which is uploaded with device details when it differs from the one kept in
 * preferences. registerClient writes no preference itself; storing the id is left to the callback
 * of the asynchronous request.
 */
package com.prilalix.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.prilalix.callback.Callback;
import com.prilalix.net.BaseRequest;
import com.prilalix.net.HttpHelper;
import com.prilalix.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiBroadcastReceiver extends BroadcastReceiver {
	public static String clientId = null;
	
	// 发送网页推送广播
	private void sendLinkBroadcast(Context context, Intent infoIntent) {
		// The package name is appended to the action with no separator, so a receiver must
		// register for the same joined string. setPackage limits delivery to this app.
		infoIntent.setAction("com.prilalix.intent.action.GE_TUI_ACTION_LINK" + context.getPackageName());
		infoIntent.setPackage(context.getPackageName());
		context.sendBroadcast(infoIntent);
	}
	
	// 处理数据
	private void handlePayload(Context context, byte[] payload) {
		JSONObject object = null;
		Intent infoIntent = new Intent();
		String data = null;
		try {
			// If decoding fails, data stays null. If the text is not JSON, object stays null. In
			// either case nothing is broadcast.
			data = new String(payload, "utf-8");
			System.out.println(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data != null) {
			try {
				object = new JSONObject(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (object != null) {
				try {
					// Both keys are required: if either is missing, getString throws, the
					// exception is printed and no broadcast is sent. Commands other than LINK are
					// read and then ignored.
					String cmdName = object.getString("cmd");
					String contentData = object.getString("body");
					// 网页推送
					if ("LINK".equals(cmdName)) {
						infoIntent.putExtra("cmd_name", "LINK");
						infoIntent.putExtra("LINK", contentData);
						sendLinkBroadcast(context, infoIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	// 注册客户端
	void registerClient(String clientId, Context context) {

		String storedClientId = AppUtils.getStringPref(context, "client_id", "");
		// 保存KEY
		boolean saveClientId = false;
		// A request is sent when no id is stored or the stored id differs. For example, stored
		// "abc" with new "abc" sends nothing, while stored "abc" with new "xyz" uploads.
		if (storedClientId.equals("") || !storedClientId.equals(clientId)) {
			saveClientId = true;
		}
		if (saveClientId) {
			JSONObject object = new JSONObject();
			try {
				object.put("type", "注册推送");
				object.put("@设备唯一编号", AppUtils.getDeviceId(context));
				object.put("@系统", "Android");
				object.put("@系统版本", Build.VERSION.RELEASE);
				object.put("@型号", Build.MODEL);
				object.put("@应用标识", AppUtils.getMetaData("channels", context));
				object.put("@推送编号", clientId);
				object.put("@结果", "?");
				String strJson = object.toString();
				AppUtils.logDebug("*************strJson:" + strJson);
				HttpHelper httpHelper = HttpHelper.getInstance();
				// ClientIdJob receives this receiver and the context. The request is a POST with a
				// single "req" parameter holding the JSON built above.
				BaseRequest request = new ClientIdJob(this, context);
				request.setUrl("https://logcenter.example/center/api/entry.php");
				request.setMethod("POST");
				request.addParam("req", strJson);
				// The callback stores the id on success and uploads it again on failure.
				httpHelper.sendAsync(request, new ClientIdCallback(this,
						context, clientId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.logDebug("############GeTuiBroadcastReceiver");
		Bundle bundle = intent.getExtras();
		// Action codes other than 10001 and 10002 reach default and are ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			AppUtils.logDebug("############GET_MSG_DATA");
			byte[] payload = bundle.getByteArray("payload");
			handlePayload(context, payload);

			break;
		case 10002:
			AppUtils.logDebug("############GET_CLIENTID");
			String deviceClientId = bundle.getString("clientid");
			registerClient(deviceClientId, context);
			Log.d("GexinSdkDemo", "Got ClientID:" + deviceClientId);
			break;

		default:
			break;
		}
	}
}
