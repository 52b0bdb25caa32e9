package com.brirelin.common.ads.storage.v2;

import com.brirelin.common.Constants;

import java.util.Map;

public class AdSelfPromoInterstitialToDialogPart extends AdPart {

	public AdSelfPromoInterstitialToDialogPart(Constants.AD_TYPE intserNotPart,
			String alias, String adId, int adPartIndex,
			Map<String, Integer> days, AdPartLoc partLoc, int otherAppMinVersionCode, int otherAppMaxVersionCode, 
			String commnRefAd, String rulesOfSame) {
		super(intserNotPart, alias, adId, adPartIndex, days, partLoc, otherAppMinVersionCode, otherAppMaxVersionCode,
				commnRefAd, rulesOfSame);
	}
	
	public Constants.AD_WHERE getWhere(){
		return Constants.AD_WHERE.getValueById(id);
	}
}
