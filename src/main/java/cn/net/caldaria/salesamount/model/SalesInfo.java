package cn.net.caldaria.salesamount.model;

import java.io.Serializable;

/**
 * Serializable holder for a name and a code.
 */
public class SalesInfo implements Serializable {
	private String name;
	private String code;

	/**
	 * Both fields start as empty strings, not null; the setters store any value, null included.
	 */
	public SalesInfo() {
		name = "";
		code = "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
