package cn.net.caldaria.salesamount.model;

import java.io.Serializable;

public class SalesSummary implements Serializable {

	private String startDate;
	private String endDate;
	private String region;
	private String channel;

	/**
	 * All four fields start as empty strings; the dates are plain strings, with no parsing or
	 * format check here.
	 */
	public SalesSummary() {
		startDate = "";
		endDate = "";
		region = "";
		channel = "";
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

}
