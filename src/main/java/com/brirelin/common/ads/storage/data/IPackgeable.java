/*
 * Contract for objects that report a package id and a store id.
 */
package com.brirelin.common.ads.storage.data;

public interface IPackgeable {
	String getPackageId();

	String getStoreId();
}
