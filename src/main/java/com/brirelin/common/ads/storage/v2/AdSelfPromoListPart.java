/*
 * Holds one self-promotion list entry: AdPart keeps the shared ad settings, and this class keeps
 * the promoted package, store id, reward, a default locale, and icon, title and body maps keyed by
 * locale. The default title and body are read from their maps with the default locale as the key,
 * and IPackgeable exposes the package and store ids.
 */
package com.brirelin.common.ads.storage.v2;

import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.data.IPackgeable;

import java.util.Map;

public class AdSelfPromoListPart extends AdPart implements IPackgeable{
	private String packageId;
	private String storeId;
	private int reward;
	private String defaultLoc;
	private Map<String, String> icon;
	private Map<String, String> title;
	private Map<String, String> body;
	
	public AdSelfPromoListPart(Constants.AD_TYPE adType, String subType,
			String id, int weight, Map<String, Integer> weightC,
			String packageId, String storeId, int reward, String defaultLoc,
			Map<String, String> icon, Map<String, String> title,
			Map<String, String> body, 
			AdPartLoc partLoc,  int minSdk, int maxSdk, 
			String param1, String param2) {
		super(adType, subType, id, weight, weightC, partLoc, minSdk, maxSdk,
				param1, param2);
		this.packageId = packageId;
		this.storeId = storeId;
		this.reward = reward;
		this.defaultLoc = defaultLoc;
		this.icon = icon;
		this.title = title;
		this.body = body;
	}
	
	public Map<String, String> getBodyLoc() {
		return body;
	}
	
	/**
	 * Returns null when the body map is null or has no entry for defaultLoc.
	 */
	public String getDefaultBody() {
		if(body == null) return null;
		return body.get(defaultLoc);
	}

	public String getDefaultLoc() {
		return defaultLoc;
	}

	public String getDefaultTitle() {
		if(title == null) return null;
		return title.get(defaultLoc);
	}

	public Map<String, String> getIcon() {
		return icon;
	}
	
	@Override
	public String getPackageId() {
		return packageId;
	}

	public int getReward() {
		return reward;
	}
	
	@Override
	public String getStoreId(){
		// Falls back to packageId whenever no store id was given.
		return (storeId == null) ? packageId : storeId;
	}
	
	public Map<String, String> getTitleLoc() {
		return title;
	}

	@Override
	public String toString(){
		return super.toString();
	}
}
