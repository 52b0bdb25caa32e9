/*
 * Callback with one method, versionLoaded, which takes nothing and returns nothing.
 */
package com.brirelin.common;

public interface IVersionListener{

	void versionLoaded();

}
