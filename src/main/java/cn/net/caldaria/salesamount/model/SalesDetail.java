package cn.net.caldaria.salesamount.model;

import java.io.Serializable;

public class SalesDetail implements Serializable{

	private String name;
	private String title;
	private String note;
	private String amount;
	private String code;
	private String mark;

	/**
	 * Only name, title and note start empty; amount, code and mark stay null until set.
	 */
	public SalesDetail() {
		name = "";
		title = "";
		note = "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Code and mark can be set but have no getters in this class.
	 */
	public void setCode(String code){
		this.code = code;
	}
	
	public void setMark(String mark){
		this.mark = mark;
	}
}
