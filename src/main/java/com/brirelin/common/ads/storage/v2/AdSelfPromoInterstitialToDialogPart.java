/*
 * An ad part with no fields of its own beyond AdPart. getWhere turns the inherited id into a
 * Constants.AD_WHERE value through AD_WHERE.getValueById, and each call repeats the lookup.
 */
package com.brirelin.common.ads.storage.v2;

import com.brirelin.common.Constants;

import java.util.Map;

public class AdSelfPromoInterstitialToDialogPart extends AdPart {

	public AdSelfPromoInterstitialToDialogPart(Constants.AD_TYPE adType,
			String subType, String id, int weight,
			Map<String, Integer> weightC, AdPartLoc partLoc, int minSdk, int maxSdk, 
			String param1, String param2) {
		super(adType, subType, id, weight, weightC, partLoc, minSdk, maxSdk,
				param1, param2);
	}
	
	public Constants.AD_WHERE getWhere(){
		return Constants.AD_WHERE.getValueById(id);
	}
}
