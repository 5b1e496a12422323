package com.prilalix.callback;

/**
 * web请求回调函数
 * 
 */
public interface Callback {

	/**
	 * 请求成功
	 */
	public void onSuccess();
	
	/**
	 * 请求失败
	 */
	public void onFailure();
}
