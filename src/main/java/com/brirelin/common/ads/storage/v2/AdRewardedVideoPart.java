/*
 * AdPart that also carries an integer reward. The deserializer creates it for non-self-game parts
 * inside rewarded-video blocks.
 */
package com.brirelin.common.ads.storage.v2;

import androidx.annotation.Nullable;

import com.brirelin.common.Constants;

import java.util.Map;

public class AdRewardedVideoPart extends AdPart {
	private int reward;

	public int getReward() {
		return reward;
	}

	/**
	 * Argument order differs from the base class: reward sits between maxSdk and param1.
	 */
	public AdRewardedVideoPart(Constants.AD_TYPE adType, String subType, String id, int weight, @Nullable Map<String, Integer> weightC, AdPartLoc partLoc, int minSdk, int maxSdk, int reward, String param1, String param2) {
		super(adType, subType, id, weight, weightC, partLoc, minSdk, maxSdk, param1, param2);
		this.reward = reward;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
