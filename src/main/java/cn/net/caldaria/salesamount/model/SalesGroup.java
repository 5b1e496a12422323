/*
 * Serializable bean of a title, starting empty, and an untyped item list that starts as an empty
 * ArrayList.
 */
package cn.net.caldaria.salesamount.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalesGroup implements Serializable {

	private String title;
	private List items;

	public SalesGroup() {
		title = "";
		items = new ArrayList();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the field itself; callers add items through it, as there is no setter.
	 */
	public List getItems() {
		return items;
	}

}
