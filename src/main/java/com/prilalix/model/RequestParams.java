/*
 * Carries request fields as strings. Each field starts as an empty string, so the getters return
 * "" rather than null until a setter is called. The public json field starts as null, and no code
 * in this class assigns it.
 */
package com.prilalix.model;

import org.json.JSONObject;

import com.prilalix.model2.BaseModel;

/**
 * 请求参数模型
 * 
 */
public class RequestParams extends BaseModel {

	private String userId = "";
	private String token = "";
	private String memo = "";
	private String phone = "";
	private String amount = "";
	private String orderNo = "";
	private String sign = "";
	public JSONObject json = null;


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
