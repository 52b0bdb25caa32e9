/*
 * Gson deserializer that builds an AdBlock from a JSON object. deserialize reads the block fields,
 * resolves the block type and passes each entry of the parts array to loadAdPart. loadAdPart first
 * reads the fields every part shares, then branches. Self-game parts become a self-promotion
 * subclass chosen by the block type, parts in rewarded-video blocks become AdRewardedVideoPart,
 * and everything else becomes a plain AdPart. Any entry for which loadAdPart returns null is left
 * out of the block's list.
 */
package com.brirelin.common.ads.storage.v2;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.brirelin.common.Constants;
import com.brirelin.common.IMarkerDoNotProguarded;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBlockDeserializer implements JsonDeserializer<AdBlock>, IMarkerDoNotProguarded {

	/**
	 * Copies a JSON object of name-to-number pairs into a HashMap and returns null for a null
	 * object. getAsInt throws on a value that is not a number, and the caller catches that.
	 */
	private Map<String, Integer> getIntegerMap(JsonObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		Map<String, Integer> data = new HashMap<>();

		for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
			String key   = entry.getKey();
			int    value = entry.getValue().getAsInt();
			data.put(key, value);
		}

		return data;
	}

	/**
	 * String version of the map reader. Here getAsString throws on a nested object or array. The
	 * calls in loadAdPart are not wrapped in try, so such an exception propagates out of
	 * deserialize.
	 */
	private Map<String, String> getStringMap(JsonObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		Map<String, String> data = new HashMap<>();

		for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
			String key   = entry.getKey();
			String value = entry.getValue().getAsString();
			data.put(key, value);
		}

		return data;
	}

	private AdPart loadAdPart(Constants.AD_BLOCK_TYPE blockType, JsonObject jsonObj) {
		// When getValueById yields null for a missing or unrecognised adType, the whole part is
		// skipped.
		String adTypeStr = jsonObj.get("adType") != null ? jsonObj.get("adType").getAsString() : null;
		Constants.AD_TYPE adType = Constants.AD_TYPE.getValueById(adTypeStr);
		if (adType == null) {
			return null;
		}

		// region load fields for all types
		String subType  = jsonObj.get("subType") != null ? jsonObj.get("subType").getAsString() : null;
		// A missing numeric field defaults to 0 and a missing string field to null.
		int    weight   = jsonObj.get("weight") != null ? jsonObj.get("weight").getAsInt() : 0;
		Map<String, Integer> weightC = null;
		// If weightC is absent, is not an object or holds a non-number, weightC stays null, and
		// getWeight then falls back to the plain weight.
		try {
			weightC = getIntegerMap(jsonObj.getAsJsonObject("weightC"));
		}
		catch (Exception ignored) {
		}
		String id       = jsonObj.get("id") != null ? jsonObj.get("id").getAsString() : null;
		int    minSdk   = jsonObj.get("minSdk") != null ? jsonObj.get("minSdk").getAsInt() : 0;
		int    maxSdk   = jsonObj.get("maxSdk") != null ? jsonObj.get("maxSdk").getAsInt() : 0;
		String param1   = jsonObj.get("param1") != null ? jsonObj.get("param1").getAsString() : null;
		String param2   = jsonObj.get("param2") != null ? jsonObj.get("param2").getAsString() : null;

		AdPartLoc partLoc = null;
		// A location filter is built only when loc has a non-empty locs array and a locType. The
		// type and every entry are lower-cased, so {"locType":"IN","locs":["US"]} gives locType
		// "in" and locs ["us"]. Any parse error leaves partLoc null.
		try {
			JsonObject jsonObjLocs = jsonObj.getAsJsonObject("loc");
			if (jsonObjLocs != null) {
				JsonArray jsonArray = jsonObjLocs.getAsJsonArray("locs");
				String locType = jsonObjLocs.get("locType") != null ? jsonObjLocs.get("locType").getAsString().toLowerCase() : null;
				if (jsonArray != null && jsonArray.size() > 0 && locType != null) {
					List<String> locsList = new ArrayList<>();
					for (JsonElement el : jsonArray) {
						locsList.add(el.getAsString().toLowerCase());
					}
					partLoc = new AdPartLoc(locsList, locType);
				}
			}
		}
		catch (Exception ignored) {
		}

		// endregion load fields for all types

		if (adType == Constants.AD_TYPE.SELF_GAME) {
			// region self promo
			String packageId  = jsonObj.get("packageId") != null ? jsonObj.get("packageId").getAsString() : null;
			String storeId    = jsonObj.get("storeId") != null ? jsonObj.get("storeId").getAsString() : packageId; // store id - maybe different from package
			String defLocale  = jsonObj.get("defLocale") != null ? jsonObj.get("defLocale").getAsString() : null;
			int    reward     = jsonObj.get("reward") != null ? jsonObj.get("reward").getAsInt() : 0;

			Map<String, String> icon, title, titleNR, body, bodyNR, name, port, portPc, land;
			// The block type decides which string maps are read. blockType is never null here
			// because deserialize returns early when it is.
			switch (blockType) {
				case LIST:
				{
					icon = getStringMap(jsonObj.getAsJsonObject("icon"));
					title = getStringMap(jsonObj.getAsJsonObject("title"));
					body = getStringMap(jsonObj.getAsJsonObject("body"));
					return new AdSelfPromoListPart(adType, subType, id, weight, weightC, packageId, storeId, reward, defLocale,
							icon, title, body,
							partLoc,
							minSdk, maxSdk, param1, param2
					);
				}
				case INTERSTITIAL:
				{
                    // Within an interstitial block, subtype "dialog" builds a part that carries
                    // only the common fields, with no package, reward or text maps.
                    if ("dialog".equals(subType)) { // dialog part
                        return new AdSelfPromoInterstitialToDialogPart(adType, subType, id, weight, weightC,
                                partLoc,
                                minSdk, maxSdk, param1, param2
                        );
                    }

					port = getStringMap(jsonObj.getAsJsonObject("port"));
					land = getStringMap(jsonObj.getAsJsonObject("land"));
					return new AdSelfPromoInterstitialPart(adType, subType, id, weight, weightC, packageId, storeId, reward, defLocale,
							port, land,
							partLoc,
							minSdk, maxSdk, param1, param2
					);
				}
				case DIALOG:
				{
					icon = getStringMap(jsonObj.getAsJsonObject("icon"));
					title = getStringMap(jsonObj.getAsJsonObject("title"));
					titleNR = getStringMap(jsonObj.getAsJsonObject("titleNR"));
					body = getStringMap(jsonObj.getAsJsonObject("body"));
					bodyNR = getStringMap(jsonObj.getAsJsonObject("bodyNR"));
					name = getStringMap(jsonObj.getAsJsonObject("name"));
					return new AdSelfPromoDialogPart(adType, subType, id, weight, weightC, packageId, storeId, reward, defLocale,
							icon, title, body, titleNR, bodyNR, name,
							partLoc,
							minSdk, maxSdk, param1, param2
					);
				}
				case BANNER:
				{
					port = getStringMap(jsonObj.getAsJsonObject("port"));
					portPc = getStringMap(jsonObj.getAsJsonObject("portPc"));
					land = getStringMap(jsonObj.getAsJsonObject("land"));
					return new AdSelfPromoBannerPart(adType, subType, id, weight, weightC, packageId, storeId, reward, defLocale,
							port, portPc, land,
							partLoc,
							minSdk, maxSdk, param1, param2
					);
				}
				// Any other block type falls through to the final return null, so a self-game part
				// in such a block is discarded.
				default:
					break;
			}
			// endregion self promo
		}
		else {
			// Reward is read for non-self-game parts only when the block is a rewarded-video
			// block.
			if (blockType == Constants.AD_BLOCK_TYPE.REWARDED_VIDEO) {
				int    reward     = jsonObj.get("reward") != null ? jsonObj.get("reward").getAsInt() : 0;
				return new AdRewardedVideoPart(adType, subType, id, weight, weightC, partLoc, minSdk, maxSdk, reward, param1, param2);
			}
			return new AdPart(adType, subType, id, weight, weightC, partLoc, minSdk, maxSdk, param1, param2);
		}
		return null;
	}

	@Override
	public AdBlock deserialize(JsonElement jsonEl, Type type, JsonDeserializationContext jsonDeserializationContext)
			throws JsonParseException {
		// getAsJsonObject throws if the element is not a JSON object.
		JsonObject jsonObject = jsonEl.getAsJsonObject();

		int probability   = jsonObject.get("probability") != null ? jsonObject.get("probability").getAsInt() : 0;
		String typeStr    = jsonObject.get("type") != null ? jsonObject.get("type").getAsString() : null;
		// A missing parts key leaves parts null, which is the state AdBlock.needResolveAlias looks
		// for, while an empty array gives an empty list.
		JsonArray partsArr = jsonObject.get("parts") != null ? jsonObject.get("parts").getAsJsonArray() : null;
		String alias = jsonObject.get("alias") != null ? jsonObject.get("alias").getAsString() : null;

		// An unknown or missing block type makes the whole block deserialize to null.
		Constants.AD_BLOCK_TYPE blockType = Constants.AD_BLOCK_TYPE.getValueById(typeStr);
		if (blockType == null) {
			return null;
		}

		List<AdPart> parts = null;
		if (partsArr != null) {
			parts = new ArrayList<>();
			for (int i = 0; i < partsArr.size(); ++i) {
				// Each array entry must be a JSON object. Entries that yield null are skipped, so
				// the list can be shorter than the array.
				AdPart part = loadAdPart(blockType, partsArr.get(i).getAsJsonObject());
				if (part != null) {
					parts.add(part);
				}
			}
		}

		return new AdBlock(probability, blockType, parts, alias);
	}
}
