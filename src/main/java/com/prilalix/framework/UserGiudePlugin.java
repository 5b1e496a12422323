/*
 * For the showGiude action, opens the user-guide screen and reports back when it closes. execute
 * stores the callback and starts the activity with request code 1234. onActivityResult then
 * answers success on RESULT_OK and error otherwise.
 */
package com.prilalix.framework;

import android.app.Activity;
import android.content.Intent;

import com.prilalix.usergiude.UserGiudeActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGiudePlugin extends CordovaPlugin {
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if ("showGiude".equalsIgnoreCase(action)) {
			
			 JSONObject jsonObject = (JSONObject) args.get(0);
		     JSONArray jsonArray=jsonObject.getJSONArray("imgUrls");
		     String[] imgUrls=new String[jsonArray.length()];
		     // Each element is cast to String, so a non-string entry throws ClassCastException out
		     // of execute.
		     for(int i=0;i<jsonArray.length();i++){
		         imgUrls[i]=(String) jsonArray.get(i);

		     }
		     int[] drawableids={
		    		 DrawableIds.usergiude_1,
		    		 DrawableIds.usergiude_2,
		    		 DrawableIds.usergiude_3
		    		
		     };
			Intent intent = new Intent(cordova.getActivity(), UserGiudeActivity.class);
			// The guide receives the three bundled drawable ids under "imgpath".
			intent.putExtra("imgpath", drawableids);

			// 启动一个activity,开始使用户引导.并且通过回调函数捕捉它执行完的信息
			cordova.startActivityForResult(this, intent , 1234);
			return true;
		
		} else {
			callbackContext.error("操作未知");
			return false;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		/** 处理返回的数据 */
		if (Activity.RESULT_OK == resultCode) {
			callbackContext.success("点击了按钮");
		} else {
			// Any result other than RESULT_OK, including RESULT_CANCELED, is reported as an error
			// with an empty message.
			callbackContext.error("");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
