/*
 * Data holder for a key, a second key, a type string, two integer bounds, two parameters, a
 * removed flag and a mediatedIn string. It can be filled through the empty constructor, which is
 * kept for JSON, or through the two constructors. The public fields can also be set directly,
 * while the private ones are only read back through getters.
 */
package com.brirelin.common.ads.storage.v2;

import com.brirelin.common.IMarkerGsonSerializable;

public class AdAppKey implements IMarkerGsonSerializable {
	private String key;
	private String key2;
	private String type;
	public int     minSdk;
	public int     maxSdk;
	private String param1;
	private String param2;
	public  boolean removed;
	public  String  mediatedIn;


	public String getKey() {
		return key;
	}

	public String getKey2() {
		return key2;
	}

	public int getMaxSdk() {
		return maxSdk;
	}

	public String getMediatedIn() {
		return mediatedIn;
	}

	public int getMinSdk() {
		return minSdk;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public String getType() {
		return type;
	}

	public boolean isRemoved() {
		return removed;
	}

	@Override
	public String toString() {
		// This defers to Object's identity string, so none of the field values appear in the text.
		return super.toString();
	}

	// default json constructor
	public AdAppKey() {
	}

	public AdAppKey(String key, String key2, String type, int minSdk, int maxSdk, String param1, String param2) {
		// The short form defaults removed to false and mediatedIn to null.
		this(key, key2, type, minSdk, maxSdk, param1, param2, false, null);
	}

	public AdAppKey(String key, String key2, String type, int minSdk, int maxSdk, String param1, String param2, boolean removed, String mediatedIn) {
		this.key         = key;
		this.key2        = key2;
		this.type        = type;
		this.minSdk      = minSdk;
		this.maxSdk      = maxSdk;
		this.param1      = param1;
		this.param2      = param2;
		this.removed     = removed;
		this.mediatedIn  = mediatedIn;
	}
}
