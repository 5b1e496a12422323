/*
 * Receives the code taken from a message body, or an empty string when no digits matched.
 */
package com.prilalix.sms;

/**
 * 
 * @description:短信接口回调
 */
public interface SmsCodeListener {

	public void onCodeReceived(String code);
}
