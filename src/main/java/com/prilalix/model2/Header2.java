/*
 * Holds two private strings, first and second, that are read through getters only.
 */
package com.prilalix.model2;

public class Header2 {
	private String first;
	private String second;
	
	public String getSecond() {
		return second;
	}
	public String getFirst() {
		return first;
	}
}
