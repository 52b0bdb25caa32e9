/*
 * Holds one self-promotion interstitial entry: AdPart keeps the shared ad settings, and this class
 * keeps the promoted package, store id, reward, default locale and the port and land string maps.
 * Through IPackgeable it hands out the package id and a store id.
 */
package com.brirelin.common.ads.storage.v2;

import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.data.IPackgeable;

import java.util.Map;

public class AdSelfPromoInterstitialPart extends AdPart implements IPackgeable {
	private String packageId;
	private String storeId;
	private int reward;
	private String defaultLoc;
	private Map<String, String> port;
	private Map<String, String> land;
	
	public AdSelfPromoInterstitialPart(Constants.AD_TYPE adType, String subType,
			String id, int weight, Map<String, Integer> weightC,
			String packageId, String storeId, int reward, String defaultLoc,
			Map<String, String> port, Map<String, String> land, AdPartLoc partLoc,
			int minSdk, int maxSdk,
			String param1,
			String param2) {
		super(adType, subType, id, weight, weightC, partLoc,
				minSdk, maxSdk,
				param1, param2);
		this.packageId = packageId;
		this.storeId = storeId;
		this.defaultLoc = defaultLoc;
		this.reward = reward;
		this.port = port;
		this.land = land;
	}
	
	
	@Override
	public String getPackageId() {
		return packageId;
	}

	@Override
	public String getStoreId() {
		// A null storeId falls back to packageId, so both ids match when no separate store id was
		// given.
		return (storeId == null) ? packageId : storeId;
	}

	@Override
	public String toString(){
		return super.toString();
	}
}
