/*
 * Self-promotion banner part that adds a package id, an optional store id, a default locale key, a
 * reward and three string maps. The deserializer fills the maps from the port, portPc and land
 * objects.
 */
package com.brirelin.common.ads.storage.v2;

import androidx.annotation.Nullable;

import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.data.IPackgeable;

import java.util.Map;

public class AdSelfPromoBannerPart extends AdPart implements IPackgeable {
	private String packageId;
	private String storeId;
	/**
	 * Filled from the JSON defLocale field.
	 */
	private String defaultLoc;
	private int reward;
	private Map<String, String> port;
	private Map<String, String> portPc;
	private Map<String, String> land;

	public String getDefaultLoc() {
		return defaultLoc;
	}

	public Map<String, String> getLand() {
		return land;
	}

	@Override
    public String getPackageId() {
		return packageId;
	}

	public Map<String, String> getPort() {
		return port;
	}

	public Map<String, String> getPortPc() {
		return portPc;
	}

	public int getReward() {
		return reward;
	}

	@Override
	public String getStoreId() {
		// Falls back to the package id when storeId is null, so packageId "a.b" with no storeId
		// returns "a.b".
		if (storeId == null) {
			return packageId;
		}
		return storeId;
	}

	public AdSelfPromoBannerPart(Constants.AD_TYPE adType, String subType, String id, int weight, @Nullable Map<String, Integer> weightC, String packageId, String storeId, int reward, String defaultLoc,
								 Map<String, String> port, Map<String, String> portPc, Map<String, String> land, AdPartLoc partLoc, int minSdk, int maxSdk, String param1, String param2) {
		super(adType, subType, id, weight, weightC, partLoc, minSdk, maxSdk, param1, param2);
		this.packageId = packageId;
		this.storeId = storeId;
		this.defaultLoc = defaultLoc;
		this.reward = reward;
		this.port = port;
		this.portPc = portPc;
		this.land = land;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
