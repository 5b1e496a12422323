/*
 * Holds the settings of one HTTP call, which HttpHelper.send reads through the getters; each
 * subclass supplies createResult, which send calls once per attempt to get a fresh Response.
 */
package com.prilalix.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseRequest
{
private Context context;
/**
 * Created by the first addParam call and null until then; send reads null as no query string for
 * GET and as a cue to use the raw body for POST.
 */
private List params;
private boolean stringBody;
private byte[] body;
private List headers;
private String method = "GET";
/**
 * In milliseconds; send applies it as both the connect and the read timeout.
 */
private int timeout = 60000;
private String url = "https://pos.example/PBCCenter/index.php";
private boolean enabled = true;

public BaseRequest(Context context) {
	this.context = context;
	
}

public abstract Response createResult();

public void setTimeout(int timeout){
	this.timeout = timeout;
}

public void setMethod(String method){
	if(!method.equals("GET") && !method.equals("POST")){
		throw new RuntimeException("request method exception");
	}
	this.method = method;
}

public void addParam(String key, String value){
	if(this.params == null){
		this.params = new ArrayList();
	}
	this.params.add(new BasicNameValuePair(key, value));
}

public String getMethod(){
	return this.method;
}

public void setUrl(String url){
	this.url = url;
}

public String getUrl(){
	return this.url;
}

public Context getContext(){
	return this.context;
}

public List getParams(){
	return params;
}

public List getHeaders(){
	return headers;
}

public boolean isStringBody(){
	return this.stringBody;
}

public byte[] getBody(){
	return this.body;
}

public int getTimeout(){
	return this.timeout;
}

}
