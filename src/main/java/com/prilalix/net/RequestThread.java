/*
 * Runs HttpHelper.send on its own thread and routes the Response to the callback by its code.
 */
package com.prilalix.net;

class RequestThread extends Thread{
	final HttpHelper helper;
	final BaseRequest request;
	final ResponseCallback callback;
	
	RequestThread(HttpHelper helper, BaseRequest request, ResponseCallback callback){
		super();
		this.helper=helper;
		this.request=request;
		this.callback=callback;
	}

	public void run() {
		Response r=helper.send(request);
		if(r.isError()){
			// Every nonzero code is reported, with unlisted codes reported as NETWORK_ERROR, and
			// onResponse is skipped.
			switch(r.getCode()){
			case HttpHelper.PROTOCOL_EXCEPTION:
				helper.reportError(r,HttpHelper.PROTOCOL_EXCEPTION);
				break;
			case HttpHelper.NETWORK_TIMEOUT_ERROR:
				helper.reportError(r,HttpHelper.NETWORK_TIMEOUT_ERROR);
				break;
			case HttpHelper.NETWORK_ERROR:
				helper.reportError(r,HttpHelper.NETWORK_ERROR);
				break;
			default:
			        helper.reportError(r,HttpHelper.NETWORK_ERROR);
			        break;
			}
		}else if(!r.isErrorReported()){
			// A success with no payload is reported as JSON_EXCEPTION unless the callback is an
			// ErrorCallback, which gets the null payload; the code stays 0, so onError is not
			// called.
			if(r.getPayload()==null && !(callback instanceof ErrorCallback)){
				helper.reportError(r, HttpHelper.JSON_EXCEPTION);
			}else{
				callback.onResponse(r);
			}
		}
		
		if(r.isError() && callback instanceof ErrorCallback){
			((ErrorCallback)callback).onError(r);
		}
	}

}
