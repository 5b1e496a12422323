/*
 * Both fields start as empty strings, so the getters return non-null until a setter is handed
 * null; the setters store values unchecked.
 */
package cn.net.caldaria.salesamount.model;

import java.io.Serializable;

/**
 * Serializable holder for a title and its display text.
 */
public class SalesInfo implements Serializable {
	private String title;
	private String displayText;

	public SalesInfo() {
		title = "";
		displayText = "";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

}
