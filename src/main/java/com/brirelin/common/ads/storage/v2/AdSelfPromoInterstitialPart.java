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
	
	public AdSelfPromoInterstitialPart(Constants.AD_TYPE intserNotPart, String alias,
			String adId, int adPartIndex, Map<String, Integer> days,
			String packageId, String storeId, int reward, String defaultLoc,
			Map<String, String> port, Map<String, String> land, AdPartLoc partLoc,
			int otherAppMinVersionCode, int otherAppMaxVersionCode,
			String mustRunOtherAppsCommn,
			String anotherAdPartProviderIdPartPeer) {
		super(intserNotPart, alias, adId, adPartIndex, days, partLoc,
				otherAppMinVersionCode, otherAppMaxVersionCode,
				mustRunOtherAppsCommn, anotherAdPartProviderIdPartPeer);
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
		return (storeId == null) ? packageId : storeId;
	}

	@Override
	public String toString(){
		return super.toString();
	}
}
