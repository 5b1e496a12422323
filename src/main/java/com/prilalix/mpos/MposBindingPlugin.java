/*
 * Cordova plugin that starts the binding flow. On the binding action it reads the agent number,
 * the ticket and an optional JSON list of devices, keeps the numbers of mpos devices as already
 * bound, and launches MposBindingActivity with them as extras. When that activity returns
 * RESULT_OK for request 1, it reports onBinding true to the stored callback; in any other case it
 * sends nothing.
 */
package com.prilalix.mpos;

import android.app.Activity;
import android.content.Intent;

import com.prilalix.util.AppUtils;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MposBindingPlugin extends CordovaPlugin{
	private String userTicket = "";
	private String agentNo = "";
	private ArrayList boundSns = null;
	private CallbackContext callbackContext;


	public void startBindingActivity(){
		AppUtils.logDebug("toBinding");
		Intent intent = new Intent(cordova.getActivity(),
				MposBindingActivity.class);

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putStringArrayListExtra("listsn", boundSns);
		cordova.startActivityForResult(this, intent, 1);
	
	}
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		this.callbackContext = callbackContext;
		AppUtils.logDebug("binding");
		if ("binding".equalsIgnoreCase(action)) {
			// Reset on each call so that a second binding does not carry over numbers from an
			// earlier one.
			boundSns = new ArrayList();
			JSONObject jobj = (JSONObject)args.get(0);
			// keep the access ticket out of the log
			JSONObject logObj = new JSONObject(jobj.toString());
			logObj.remove("userticket");
			AppUtils.logDebug("jobj"+logObj.toString());
			agentNo = jobj.getString("agentno");
			userTicket = jobj.getString("userticket");
			// listSn arrives as a string holding a JSON array; an empty string or the text null is
			// treated as no list.
			if (jobj.has("listSn") && !jobj.isNull("listSn")) {
				String jsonArrayStr = jobj.getString("listSn");
				if(!"".equals(jsonArrayStr)
						&& !"null".equals(jsonArrayStr)){
					JSONArray jsonArray = new JSONArray(jsonArrayStr);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject psDevice = jsonArray.getJSONObject(i);
						if("mpos".equals(psDevice.getString("设备类型"))){
							if(psDevice.has("小精灵编号") && !"".equals(psDevice.getString("小精灵编号"))){
								AppUtils.logDebug("已经绑定的设备"+psDevice.getString("小精灵编号"));
								boundSns.add(psDevice.getString("小精灵编号"));								
							}
						}
					}
				}
			}

			startBindingActivity();
		} else {
			// Any other action is passed to the base class.
			result = super.execute(action, args, callbackContext);
		}
		return result;
		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				JSONObject result = new JSONObject();
				try {
					result.put("onBinding", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// callbackContext is the one from the most recent execute call.
				callbackContext.success(result);
				break;
			default:
				break;
			}
		}
	}


	
}
