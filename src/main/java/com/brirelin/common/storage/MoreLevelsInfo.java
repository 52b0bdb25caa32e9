/*
 * Holds an optional package id and a map of string texts, readable only through getters.
 */
package com.brirelin.common.storage;

import java.util.Map;

public class MoreLevelsInfo {


	/**
	 * Null is allowed; toString then prints packageId='null'.
	 */
	private String/*nullable*/ packageId;

	private Map<String, String> text;

	//getters

	public String getPackageId() {
		return packageId;
	}
	public Map<String, String> getText() {
		return text;
	}

	//other

	@Override
	public String toString() {
		return "MoreLevelsInfo{" +
				"packageId='" + packageId + '\'' +
				"text='" + text + '\'' +
				'}';
	}
}
