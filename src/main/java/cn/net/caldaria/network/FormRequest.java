/*
 * Volley string request whose form parameters hold a single entry, req, set to the body string;
 * Volley form-encodes these parameters as the body of POST requests.
 */
package cn.net.caldaria.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class FormRequest extends StringRequest{
	
	final NetworkManager manager;
	final String body;
	
	FormRequest(NetworkManager manager, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String body){
		super(method, url, listener, errorListener);
		this.manager = manager;
		this.body = body;
	}

	@Override
	protected Map getParams() {
		Map params = new HashMap();
		params.put("req", this.body);
		return params;
	}
}
