package cn.net.caldaria.salesamount.model;

import java.io.Serializable;

public class SalesDetail implements Serializable{

	private String photoNo;
	private String title;
	private String category;
	private String auditStatus;
	private String required;
	private String choiceType;

	/**
	 * Only photoNo, title and category start empty; auditStatus, required and choiceType stay null
	 * until set.
	 */
	public SalesDetail() {
		photoNo = "";
		title = "";
		category = "";
	}

	public String getPhotoNo() {
		return photoNo;
	}

	public void setPhotoNo(String photoNo) {
		this.photoNo = photoNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	/**
	 * required and choiceType can be set but have no getters in this class.
	 */
	public void setRequired(String required){
		this.required = required;
	}
	
	public void setChoiceType(String choiceType){
		this.choiceType = choiceType;
	}
}
