/*
 * Handles one action, shareText: it hands a title and body to Android's share chooser. Any other
 * action is rejected with an error and false.
 */
package com.prilalix.framework;

import android.content.Intent;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
	
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if ("shareText".equalsIgnoreCase(action)) {
			
			JSONObject jsonObject = (JSONObject) args.get(0);
		    String title = jsonObject.getString("title"); 
		    String text = jsonObject.getString("context"); 
		    
		    Intent intent = new Intent(Intent.ACTION_SEND); 
		    
		    // NEW_TASK lets the chooser start as its own task.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.putExtra(Intent.EXTRA_TEXT,text); 
		    intent.putExtra(Intent.EXTRA_SUBJECT,title); 
		    
		    intent.setType("text/plain"); 
		    cordova.getActivity().startActivity
		                      (Intent.createChooser(intent, "分享到"));
		    // Success is sent as soon as the chooser opens, so it does not confirm that anything
		    // was shared.
		    callbackContext.success();
		    
			return true;
		}  else {
			callbackContext.error("操作未知");
			return false;
		}
		
	}

	
	
}
