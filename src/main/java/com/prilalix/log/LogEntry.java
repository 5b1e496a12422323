/*
 * Holds one stored log record as plain strings. readPendingLogs fills it, with context already
 * Base64-decoded, and toXmlLog writes each field as an attribute of a log element.
 */
package com.prilalix.log;

import java.io.Serializable;

/**
 * Log对象实体
 *
 */
public class LogEntry implements Serializable {

	private String timestamp;
	private String type;
	private String context;
	private String userId;
	private String deviceId;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
