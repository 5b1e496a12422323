/*
 * Serializable bean of four independent string fields, each with a plain getter and setter;
 * nothing is validated or derived, so any value passed to a setter, null included, comes back
 * unchanged from its getter.
 */
package cn.net.caldaria.salesamount.model;

import java.io.Serializable;

public class SalesSummary implements Serializable {

	private String amountDisplay;
	private String requiredMaterials;
	private String remark;
	private String mark;

	/**
	 * All four fields start as empty strings.
	 */
	public SalesSummary() {
		amountDisplay = "";
		requiredMaterials = "";
		remark = "";
		mark = "";
	}

	public String getAmountDisplay() {
		return amountDisplay;
	}

	public void setAmountDisplay(String amountDisplay) {
		this.amountDisplay = amountDisplay;
	}

	public String getRequiredMaterials() {
		return requiredMaterials;
	}

	public void setRequiredMaterials(String requiredMaterials) {
		this.requiredMaterials = requiredMaterials;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

}
