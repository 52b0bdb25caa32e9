/*
 * Holds one ad block: a probability, a block type stored as its id string, an optional list of
 * parts and an optional alias. needResolveAlias is true only when the list is missing and an alias
 * is set, and setParts lets the list be supplied afterwards. The lookups filter the parts by ad
 * type and subtype, then by a weight floor resolved through a weight configuration key, and
 * optionally by a non-blank id. The single-part lookup takes the first match in list order.
 */
package com.brirelin.common.ads.storage.v2;

import androidx.annotation.Nullable;

import com.brirelin.common.Constants;
import com.brirelin.common.IMarkerGsonSerializable;

import java.util.ArrayList;
import java.util.List;

public class AdBlock implements IMarkerGsonSerializable {
	private int            probability;
	private String         type;
	private List<AdPart>   parts;
	@Nullable
	private String         alias;

	public AdBlock() {
	}

	public AdBlock(int probability, Constants.AD_BLOCK_TYPE type, List<AdPart> parts,
	               @Nullable String alias) {
		// Only the enum's id string is kept, so getTypeE converts it back on every call.
		this(probability, type.getId(), parts, alias);
	}

	private AdBlock(int probability, String type, List<AdPart> parts, @Nullable String alias) {
		this.probability = probability;
		this.type = type;
		this.parts = parts;
		this.alias = alias;
	}

	public boolean needResolveAlias() {
		return parts == null && alias != null;
	}

	/**
	 * Can be null! Must be checked!
	 */
	@Nullable
	public AdPart findAdPart(Constants.AD_TYPE type, String subType, boolean checkIdNotNullAndNotEmpty, String weightConf) {
		// Integer.MIN_VALUE as the floor lets every weight pass, so only the type, subtype and id
		// filters decide.
		return findAdPart(type, subType, Integer.MIN_VALUE, checkIdNotNullAndNotEmpty, weightConf);
	}

	/**
	 * Can be null! Must be checked!
	 */
	@Nullable
	public AdPart findAdPart(Constants.AD_TYPE type, String subType, int minWeight, boolean checkIdNotNullAndNotEmpty, String weightConf) {
		// A null result and an empty list both come back as null here, so callers have only one
		// case to check.
		List<AdPart> parts = findAdParts(type, subType, minWeight, checkIdNotNullAndNotEmpty, weightConf);
		if (parts == null || parts.isEmpty()) {
			return null;
		}
		try {
			return parts.get(0);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Can be null! Must be checked!
	 */
	@Nullable
	public List<AdPart> findAdParts(Constants.AD_TYPE type, String subType, int minWeight, boolean checkIdNotNullAndNotEmpty, String weightConf) {
		// A block whose parts are still missing yields null, the same as a block with no matches.
		// The result list is created on the first match, so an empty list is never returned.
		List<AdPart> parts = this.parts;
		if (parts == null) {
			return null;
		}
		List<AdPart> result = null;
		for (AdPart part : parts) {
			// The part's stored adType string is converted to the enum on each comparison.
			if (part.getAdType() == type) {
				String  partSubType = part.getSubTypeId();
				boolean cond        = true;
				// A null subType or the ANY id skips subtype filtering. The NULL_OR_EMPTY id
				// accepts parts whose subtype is null or whitespace only. Any other value must
				// equal the part's subtype exactly and case-sensitively, so "dialog" matches only
				// "dialog".
				if (subType != null && !subType.equals(Constants.AD_PART_SUBTYPE.ANY.getId())) {
					if (subType.equals(Constants.AD_PART_SUBTYPE.NULL_OR_EMPTY.getId())) {
						cond = partSubType == null || partSubType.trim().isEmpty();
					}
					else {
						cond = subType.equals(partSubType);
					}
				}
				if (cond) {
					// The weight is tested only after the subtype passes; AdPart.getWeight picks
					// the per-configuration weight for weightConf.
					cond = checkWeight(part, minWeight, weightConf);
				}
				if (cond && checkIdNotNullAndNotEmpty) {
					// This rejects ids that are null, empty or whitespace only, such as "  ".
					cond = part.getId() != null && !part.getId().trim().isEmpty();
				}
				if (cond) {
					if (result == null) {
						result = new ArrayList<>();
					}
					result.add(part);
				}
			}
		}
		return result;
	}

	private boolean checkWeight(AdPart adPart, int minWeight, String weightConf) {
		// The comparison is inclusive, so a part weighing exactly minWeight passes.
		return adPart.getWeight(weightConf) >= minWeight;
	}



//region getters


	@Nullable
	public String getAlias() {
		return alias;
	}

	public List<AdPart> getParts() {
		return parts;
	}

	public void setParts(List<AdPart> parts) {
		this.parts = parts;
	}

	public int getProbability() {
		return probability;
	}

	public String getType() {
		return type;
	}

	public Constants.AD_BLOCK_TYPE getTypeE() {
		return Constants.AD_BLOCK_TYPE.getValueById(type);
	}
//endregion


	@Override
	public String toString() {
		return super.toString();
	}
}
