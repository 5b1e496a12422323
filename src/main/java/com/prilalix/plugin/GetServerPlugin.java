/*
 * Cordova plugin whose execute checks for the action getServer, but for that action and for every
 * other one it returns whatever the base CordovaPlugin.execute returns.
 */
package com.prilalix.plugin;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GetServerPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("getServer")) {

		}
		return super.execute(action, args, callbackContext);
	}
	
}
