/*
 * Holds one message row that SmsReader copies from the SMS provider. Only the body can be read
 * back; the other fields are set but have no getters.
 */
package com.prilalix.sms;

/**
 * 短信息 model
 */
public class SmsInfo {

	/**
	 * 联系人
	 */
	private String person;
	/**
	 * 短信地址
	 */
	private String address;
	/**
	 * 短信内容
	 */
	private String body;

	/**
	 * 短信日期
	 */
	private String date;
	/**
	 * 短信的类型 1是接收到的，2是已发出
	 */
	private String type;


	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public void setType(String type) {
		this.type = type;
	}

}
