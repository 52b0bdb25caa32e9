/*
 * Self-promotion dialog part. Besides package, store, reward and a default locale key, it holds
 * string maps for icon, title, body, no-reward variants of title and body, and name. Each
 * getDefault method looks up defaultLoc in its map and returns null when the map or the entry is
 * missing. The other getters return the maps themselves.
 */
package com.brirelin.common.ads.storage.v2;

import androidx.annotation.Nullable;

import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.data.IPackgeable;

import java.util.Map;

public class AdSelfPromoDialogPart extends AdPart implements IPackgeable {
	private String packageId;
	private String storeId;
	private String defaultLoc;
	private int reward;

	private Map<String, String> icon;
	private Map<String, String> title;
	private Map<String, String> body;
	private Map<String, String> titleNR;
	private Map<String, String> bodyNR;
	private Map<String, String> name;

	public Map<String, String> getBodyLoc() {
		return body;
	}

	public Map<String, String> getBodyNR() {
		return bodyNR;
	}

	public String getDefaultBody() {
		// With body {"en":"Hi"} and defaultLoc "en", this returns "Hi"; with defaultLoc "fr", it
		// returns null.
		return body == null ? null : body.get(defaultLoc);
	}

	public String getDefaultBodyNoReward() {
		return bodyNR == null ? null : bodyNR.get(defaultLoc);
	}

	public String getDefaultLoc() {
		return defaultLoc;
	}

	public String getDefaultName() {
		return name == null ? null : name.get(defaultLoc);
	}

	public String getDefaultTitle() {
		return title == null ? null : title.get(defaultLoc);
	}

	public String getDefaultTitleNoReward() {
		return titleNR == null ? null : titleNR.get(defaultLoc);
	}

	public Map<String, String> getIcon() {
		return icon;
	}

	public Map<String, String> getNameLoc() {
		return name;
	}

	@Override
	public String getPackageId() {
		return packageId;
	}

	public int getReward() {
		return reward;
	}

	@Override
	public String getStoreId() {
		// Falls back to the package id when no store id was given.
		if (storeId == null) {
			return packageId;
		}
		return storeId;
	}

	public Map<String, String> getTitleLoc() {
		return title;
	}

	public Map<String, String> getTitleNR() {
		return titleNR;
	}

	/**
	 * Map arguments come in the order icon, title, body, titleNR, bodyNR, name, which is the order
	 * the deserializer passes them.
	 */
	public AdSelfPromoDialogPart(Constants.AD_TYPE adType, String subType, String id, int weight, @Nullable Map<String, Integer> weightC, String packageId, String storeId, int reward, String defaultLoc, Map<String, String> icon,
								 Map<String, String> title, Map<String, String> body, Map<String, String> titleNR, Map<String, String> bodyNR, Map<String, String> name, AdPartLoc partLoc, int minSdk, int maxSdk, String param1, String param2) {
		super(adType, subType, id, weight, weightC, partLoc, minSdk, maxSdk, param1, param2);
		this.packageId = packageId;
		this.storeId = storeId;
		this.defaultLoc = defaultLoc;
		this.reward = reward;

		this.icon = icon;
		this.title = title;
		this.body  = body;
		this.titleNR = titleNR;
		this.bodyNR  = bodyNR;
		this.name = name;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
