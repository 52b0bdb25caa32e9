/*
 * Base ad part: the ad type and subtype stored as raw id strings, an id, a base weight with
 * optional per-configuration overrides, an optional location filter, two integer bounds and two
 * parameters. The enum getters convert the stored strings on every call. getWeight resolves which
 * weight applies for a configuration key. AdBlock's lookups depend on both.
 */
package com.brirelin.common.ads.storage.v2;

import androidx.annotation.Nullable;

import com.brirelin.common.Constants;
import com.brirelin.common.IMarkerGsonSerializable;

import java.util.Map;

public class AdPart implements IMarkerGsonSerializable {
	public String adType;
	public String subType;
	public String id;
	public int weight;
	/**
	 * Per-configuration weight overrides keyed by configuration name; this may be null.
	 */
	public Map<String, Integer> weightC;
	public AdPartLoc loc;
	public int minSdk;
	public int maxSdk;
	private String param1;
	private String param2;


	@Nullable
	public Constants.AD_TYPE getAdType() {
		return Constants.AD_TYPE.getValueById(adType);
	}

	@Nullable
	public String getAdTypeId() {
		return adType;
	}

	@Nullable
	public Constants.AD_PART_SUBTYPE getSubtype() {
		return Constants.AD_PART_SUBTYPE.getValueById(subType);
	}

	@Nullable
	public String getSubTypeId() {
		return subType;
	}

	@Nullable
	public String getId() {
		return id;
	}

	public AdPartLoc getLoc() {
		return loc;
	}

	public int getMaxSdk() {
		return maxSdk;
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

	/**
	 * Tries the exact key first, then its lower-cased form, then falls back to the base weight.
	 * With weightC {"abc":5} and weight 1, "ABC" gives 5 through the second lookup, "x" gives 1,
	 * and a null key gives 1 without touching the map.
	 */
	public int getWeight(String weightConfig) {
		if (weightConfig != null) {
			if (weightC != null) {
				Integer returnedConfigWeight = weightC.get(weightConfig);
				if (returnedConfigWeight == null) {
					returnedConfigWeight = weightC.get(weightConfig.toLowerCase());
				}
				if (returnedConfigWeight != null) {
					return returnedConfigWeight;
				}
			}
		}
		return weight;
	}

	public Map<String, Integer> getWeightC() {
		return weightC;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	// default json constructor
	public AdPart() {
	}

	public AdPart(Constants.AD_TYPE adType, @Nullable String subType, @Nullable String id, int weight, AdPartLoc partLoc, String param1, String param2) {
		// Short form that sets no overrides and both bounds to 0.
		this(adType.getId(), subType, id, weight, null, partLoc, 0, 0, param1, param2);
	}

	public AdPart(Constants.AD_TYPE adType, @Nullable String subType, @Nullable String id, int weight, @Nullable Map<String, Integer> weightC, AdPartLoc partLoc, int minSdk, int maxSdk, String param1, String param2) {
		// adType must be non-null, since its id is read here.
		this(adType.getId(), subType, id, weight, weightC, partLoc, minSdk, maxSdk, param1, param2);
	}

	private AdPart(String adType, @Nullable String subType, @Nullable String id, int weight, @Nullable Map<String, Integer> weightC, AdPartLoc partLoc, int minSdk, int maxSdk, String param1, String param2) {
		this.adType = adType;
		this.subType = subType;
		this.id = id;
		this.weight = weight;
		this.weightC = weightC;
		this.loc  = partLoc;
		this.minSdk = minSdk;
		this.maxSdk = maxSdk;
		this.param1 = param1;
		this.param2 = param2;
	}
}
