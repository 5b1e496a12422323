package com.prilalix.plugin;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.Response;

class ProxyTask extends Response{

	final ProxyRequest request2;
	
	/**
	 * request2 keeps the first argument; the base Response gets the second.
	 */
	ProxyTask(ProxyRequest request,BaseRequest request2){
		super( request2 );
		this.request2= request;
	}
}
