package com.prilalix.framework;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.prilalix.sms.SmsCodeListener;
import com.prilalix.sms.SmsObserver;
import com.prilalix.sms.SmsReceiver;
import com.prilalix.util.AppUtils;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些工具功能，清除数据，检查是否安装
 */
public class UtilPlugin extends CordovaPlugin implements SmsCodeListener {
	private CallbackContext callbackContext;
	private SmsReceiver smsReceiver;
	private SmsObserver smsObserver;

	private JSONObject createResult(int code, String message) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("_code", code);
			jObject.put("_message", message);
		} catch (JSONException e) {
		}
		return jObject;
	}

	/**
	 * A null or empty name is false without a lookup; this flag also matches apps uninstalled with
	 * their data kept.
	 */
	private boolean isPackageInstalled(String packagename) {
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			cordova.getActivity().getPackageManager()
					.getApplicationInfo(packagename,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Both the SMS receiver and the content observer report here; the first code unregisters both
	 * and nulls the fields, so onDestroy then skips them.
	 */
	@Override
	public void onCodeReceived(String code) {
		callbackContext.success(code);
		if (smsReceiver != null) {
			try {
				cordova.getActivity().unregisterReceiver(smsReceiver);
				smsReceiver = null;
			} catch (Throwable t) {
			}
		}
		if (smsObserver != null) {
			try {
				cordova.getActivity().getContentResolver()
						.unregisterContentObserver(smsObserver);
				smsObserver = null;
			} catch (Throwable t) {
			}
		}
	}

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		if ("checkapp".equalsIgnoreCase(action)) {
			// The first argument must be a JSON object; a missing key throws JSONException out of
			// execute.
			JSONObject jsdata = (JSONObject) data.get(0);
			String packageName = jsdata.getString("packageName");
			boolean installed = isPackageInstalled(packageName);
			JSONObject jObject = new JSONObject();
			if (installed)
				jObject.put("oninstall", true);
			else
				jObject.put("oninstall", false);
			callbackContext.success(jObject);
		} else if ("clearData".equalsIgnoreCase(action)) {
			try {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:"
						+ cordova.getActivity().getPackageName()));
				intent.putExtra("cmp",
						"com.android.settings/.applications.InstalledAppDetails");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				cordova.getActivity().startActivity(intent);
				callbackContext.success();
			} catch (Throwable t) {
				t.printStackTrace();
				callbackContext.error(createResult(-1, "清除缓存失败"));
			}
			return true;
		} else if ("verificationCode".equalsIgnoreCase(action)) {
			// Only this action sets the field, so onCodeReceived answers the verificationCode call.
			this.callbackContext = callbackContext;
			// Two sources listen for the code: the incoming SMS broadcast and changes under the
			// SMS content provider.
			smsReceiver = new SmsReceiver();
			smsReceiver.setListener(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			// The highest priority makes this receiver one of the first offered the ordered SMS
			// broadcast.
			filter.setPriority(Integer.MAX_VALUE);
			cordova.getActivity().registerReceiver(smsReceiver, filter);

			smsObserver = new SmsObserver(new Handler(), cordova.getActivity());
			smsObserver.setListener(this);
			cordova.getActivity().getContentResolver()
					.registerContentObserver(Uri.parse("content://sms/"), true,
							smsObserver);

		} else if ("autostart".equalsIgnoreCase(action)) {
			JSONObject jsdata = (JSONObject) data.get(0);

			boolean start = jsdata.getBoolean("autostart");
			AppUtils.setBooleanPref(cordova.getActivity(), "autostart", start);
			JSONObject result = new JSONObject();
			result.put("onautostart", start);
			callbackContext.success(result);
		} else if ("start_status".equalsIgnoreCase(action)) {
			boolean autostart = AppUtils.getBooleanPref(
					cordova.getActivity(), "autostart", false);
			JSONObject jObject = new JSONObject();
			jObject.put("onautostart", autostart);
			callbackContext.success(jObject);

		} else if ("openautostart".equalsIgnoreCase(action)) {
			JSONObject jsdata = (JSONObject) data.get(0);
			int openautostart = jsdata.getInt("openautostart");
			AppUtils.setIntPref(cordova.getActivity(), "openautostart",
					openautostart);
			// An openautostart of 0 also turns the autostart flag on; other values leave it as it
			// was.
			if (openautostart == 0) {
				AppUtils.setBooleanPref(cordova.getActivity(), "autostart",
						true);
			}

			callbackContext.success();
		} else {
			callbackContext.error("操作未知");
			return false;
		}
		return true;
	}

	/**
	 * Releases the SMS listeners if no code arrived; errors from unregistering are ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsReceiver != null) {
			try {
				cordova.getActivity().unregisterReceiver(smsReceiver);
				smsReceiver = null;
			} catch (Throwable t) {
			}
		}
		if (smsObserver != null) {
			try {
				cordova.getActivity().getContentResolver()
						.unregisterContentObserver(smsObserver);
				smsObserver = null;
			} catch (Throwable t) {
			}
		}
	}
}
