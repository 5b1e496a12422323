package com.prilalix.plugin;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.Response;

class ProxyTask extends Response{

	final ProxyRequest proxyRequest;
	
	/**
	 * proxyRequest keeps the first argument; the base Response gets the second.
	 */
	ProxyTask(ProxyRequest request,BaseRequest baseRequest){
		super( baseRequest );
		this.proxyRequest= request;
	}
}
