/*
 * Callback with preparation, string-producing, result-receiving and cancel hooks; postExecute
 * takes a String result.
 */
package com.brirelin.common.rest;

public interface RestCallback {
	void preExecute();
	String inExecute();
	void postExecute(String result);
	void cancelExecute();
}
