/*
 * Holds one cache descriptor's type, request body and URL, each an empty string until a setter
 * replaces it.
 */
package com.prilalix.cache;

public class CacheItem {
	private String type = "";
	private String url = "";
	private String req = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReq() {
		return req;
	}

	public void setReq(String req) {
		this.req = req;
	}
}
