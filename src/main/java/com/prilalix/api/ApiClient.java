/*
 * Posts a JSON request to a fixed endpoint through HttpHelper and returns the parsed reply. The
 * one shared instance keeps the calling activity, which ResponseHandler reads together with
 * showErrors when a failure code reaches it on the main looper.
 */
package com.prilalix.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.api.http.JsonResponse;
import com.prilalix.api.http.PostRequest;
import com.prilalix.net.HttpHelper;
import com.prilalix.net.Response;
import com.prilalix.util.AppUtils;

import org.json.JSONObject;

public class ApiClient {
	private static ApiClient instance;
	Context context;
	boolean showErrors = true; 
	private Handler  handler = new ResponseHandler(this, Looper.getMainLooper());
	
	private ApiClient() {
		
	}
	
	public static ApiClient getInstance() {
		if(instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}
	
	public JSONObject postRequest(Activity activity, JSONObject req) {
		this.context = activity;
		JSONObject json = new JSONObject();
        PostRequest request = new PostRequest(activity);
		request.setUrl("https://pos.example/center/api/entry.php");
        AppUtils.logDebug("请求数据"+req.toString());
		request.addParam("req", req.toString());
		Response r = HttpHelper.getInstance().send(request);
		// Code 0 is success; otherwise the caller gets the empty object made above, and the code
		// travels to the handler as msg.what.
		if(r.getCode() == 0) {
			 json = ((JsonResponse)r).getJson();
			 AppUtils.logDebug("返回数据"+json.toString());
		}else {
			// errors are reported to the user on the main thread
			Message msg = new Message();
            msg.what = r.getCode();
            handler.sendMessage(msg);
		}
		
		return json;
	}
}
