/*
 * Declares one operation that issues a request to a complete URL and hands progress to a
 * RestCallback.
 */
package com.brirelin.common.rest;

public interface IRestCallable {

	void callRestRequest(String completeUrl, RestCallback callback);
}
