/*
 * Cordova plugin that lets JavaScript send HTTP requests through the shared HttpHelper. execute
 * accepts the request action with a JSON object holding type, url, timeout and an optional data
 * string. sendRequest turns that object into a ProxyRequest that holds the caller's callback
 * context, then sends it asynchronously with this plugin as the callback. onResponse reads the
 * whole body as UTF-8, parses it as one JSON object and passes it to that context's success. Any
 * failure there falls through to onError, which reports the response message through the same
 * context.
 */
package com.prilalix.plugin;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.ErrorCallback;
import com.prilalix.net.HttpHelper;
import com.prilalix.net.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShellNetProxy extends CordovaPlugin implements ErrorCallback{

	/**
	 * type becomes the HTTP method and timeout goes to the request unchanged; a null data adds no
	 * parameters.
	 */
	private void sendRequest(String type,String data,String url,final int timeout,CallbackContext callbackContext)
	{
		HttpHelper httpHelper= HttpHelper.getInstance();
		BaseRequest request= new ProxyRequest( this,this.cordova.getActivity(),callbackContext );
		request.setTimeout(timeout);
		request.setUrl(url);
		request.setMethod(type);
		// Pairs like "a=1&b=x=y" split at the first '=', giving a=1 and b="x=y"; a pair without '='
		// is a name with an empty value, and empty pairs are skipped.
		if (data != null) {
			String[] pairs = data.split("&");
			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i].length() == 0)
					continue;
				if (pairs[i].indexOf('=') < 0)
					pairs[i] += "=";
				int index = pairs[i].indexOf('=');
				request.addParam(pairs[i].substring(0, index),pairs[i].substring(index + 1));
			}
		}
		// This returns at once; the reply comes later through onResponse or onError, which find
		// the callback context through the request.
		httpHelper.sendAsync(request, this);
	}

	@Override
	public void onResponse(Response response) {
		InputStream is = null;

		try {
			org.apache.http.HttpResponse httpResponse = response.getResponse();
			is = httpResponse.getEntity().getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		int length;
		byte buffer[] = new byte[1024];
		try {
			// If getting the entity failed above, is is still null and this read throws; the catch
			// below turns that into an onError reply.
			while ((length = is.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}

			byte[] resp = outputStream.toByteArray();

			String strResult = new String(resp, "UTF-8");

			// A body that is not a single JSON object, such as a JSON array or plain text, throws
			// here and is reported through onError.
			JSONObject jsonObject = new JSONObject(strResult);

			((ProxyRequest) response.getRequest()).getCallbackContext().success(
					jsonObject);

		} catch (Exception e) {
			e.printStackTrace();
			this.onError(response);
		}
	}

	@Override
	public void onError(Response response) {
		((ProxyRequest)response.getRequest()).getCallbackContext().error( response.getMessage() );
	}
	
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException 
	{
		boolean ret;
		
		// Any other action, or a request whose first argument is absent or null, goes to the base
		// execute.
		if( "request".equalsIgnoreCase( action ) && !args.isNull(0) )
		{
			try
			{
				JSONObject json= args.getJSONObject(0);
				String  type = json.getString("type");
				String  data = null;
				try
				{
					// A missing data key throws and is swallowed here, leaving data null so that
					// no parameters are sent.
					data = json.getString("data");
				}catch( Exception ex ){}
				
				sendRequest( type,data,json.getString("url"),json.getInt("timeout"),callbackContext);
			}catch( Exception ex ){ ex.printStackTrace(); callbackContext.error( ex.getMessage() ); }
			// True only means the action was accepted; the result, or at once the error of a bad
			// request, arrives through callbackContext.
			ret = true;
		}
		else 
			ret= super.execute(action, args, callbackContext);
		
		return ret;
	}
}
