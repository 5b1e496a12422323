package cn.net.caldaria.network;

import com.a.a.a.o;
import com.a.a.t;
import com.a.a.u;

import java.util.HashMap;
import java.util.Map;

class FormRequest extends o{
	
	final NetworkManager manager;
	final String body;
	
	FormRequest(NetworkManager manager, int method, String url, u listener, t errorListener, String body){
		super(method, url, listener, errorListener);
		this.manager = manager;
		this.body = body;
	}

	@Override
	protected Map a() {
		Map params = new HashMap();
		params.put("req", this.body);
		return params;
	}
}
