/*
 * Request that carries the Cordova callback context of one proxied HTTP call. createResult builds
 * a ProxyTask and sets this request on it, and ShellNetProxy later casts that request back to
 * reach the caller's context.
 */
package com.prilalix.plugin;

import android.content.Context;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.Response;

import org.apache.cordova.api.CallbackContext;

class ProxyRequest extends BaseRequest{

	final ShellNetProxy proxy;
	private CallbackContext callbackContext;

	public CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public ProxyRequest(ShellNetProxy proxy, Context context, CallbackContext callbackContext) {
		super(context);
		this.proxy= proxy;
		this.callbackContext = callbackContext;
	}

	@Override
	public Response createResult() {
		Response result= new ProxyTask(this,this);
		result.setRequest(this);
		return result;
	}
}
