/*
 * Holds the outcome of one send attempt: the raw HttpResponse, an int code where 0 means success,
 * a message and a parsed payload.
 */
package com.prilalix.net;

import org.apache.http.HttpResponse;

import com.prilalix.model2.BaseModel;

public class Response
{
private HttpResponse response;
/**
 * Starts at 0, so a new Response counts as a success until setError gives it a nonzero code.
 */
private int code;
private String message;
private BaseModel payload;
private boolean errorReported = false;
private BaseRequest request;

public Response(BaseRequest request) {
	this.request=request;
}

private String describeError(int code){
	return "error";
}

public HttpResponse getResponse(){
	return this.response;
}

/**
 * A null message is replaced by describeError's text for the code.
 */
public void setError(int code, String message){
	this.code = code;
	
	if(message != null){
		this.message = message;
	}else{
		this.message = describeError(code);
	}
}

public void setResultInfo(int check,String info,String subInfo){
	
}

public void setRequest(BaseRequest request){
	this.request=request;
}

public void setErrorReported(Boolean errorReported){
	this.errorReported=errorReported;
}

public void setResponse(HttpResponse response){
	this.response = response;
}

/**
 * Depends on code alone; errorReported does not change it.
 */
public boolean isError(){
	return this.code != 0;
}

public int getCode(){
	return this.code;
}

public String getMessage(){
	return this.message;
}

public void complete(){

}

public BaseModel getPayload(){
	return this.payload;
}

public Boolean isErrorReported(){
	return this.errorReported;
}

public BaseRequest getRequest(){
	return this.request;
}

}
