/*
 * Holds one ad configuration: app id, version, server lists, per-type app keys, per-placement ad
 * blocks and tuning values for interstitials, banners and promo dialogs. The full constructor
 * turns enum-keyed maps of keys and blocks into maps keyed by each enum's string id, so lookups by
 * enum or by raw id reach the same entry. After building, a caller can run resolveAliases to give
 * aliased blocks the parts of their target block, and setLostValues to fill unset coefficients
 * from another instance.
 */
package com.brirelin.common.ads.storage.v2;

import android.util.Log;

import com.brirelin.common.Constants;
import com.brirelin.common.storage.ServerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdVarData {
	private String appId;
	private int version;
	private List<ServerInfo> adVarServers;
	private List<ServerInfo> adVarStatServers;
	/**
	 * Keyed by AD_TYPE ids; stays null when no key map was supplied, and getAppKey then returns
	 * null.
	 */
	private Map<String, AdAppKey> keys;
	/**
	 * Keyed by AD_WHERE ids; both getAdBlock overloads and resolveAliases read this map, and null
	 * means no blocks.
	 */
	private Map<String, AdBlock> blocks;
	
	private boolean prvtIntstInGp;
	private boolean preloadIntst;
	private boolean loadAnthrAdIfFail;
	private int pausePreloadMin;
	private int pausePreloadMax;
	private String blankBannerType;
	private String blankBannerUrl;
	private String appsForCoinsListType;
	private boolean usePcBanners;
	private String ingamePromoDlgType;
	private int ingamePromoDlgFrequency;
	private String interstitialMgrType;
	/**
	 * The -1 default marks a coefficient as unset; setLostValues treats any negative value as
	 * missing, while 0 counts as set.
	 */
	private float monetaryCoeffIfWasMonetary = -1;
	private float nonmonetaryCoeffIfWasMonetary = -1;
	private int showInterstFromLevelNum;

	/**
	 * Leaves keys and blocks null and both coefficients at -1, so every lookup returns null until
	 * fields are filled in some other way.
	 */
	public AdVarData() {}

	/**
	 * Returns null rather than an empty map for null input. If two AD_WHERE constants share an id,
	 * the one iterated last overwrites the earlier entry.
	 */
	private Map<String, AdBlock> makeBlocks(Map<Constants.AD_WHERE, AdBlock> blocks) {
		if(blocks == null) return null;
		
		Map<String, AdBlock> map = new HashMap<String, AdBlock>();
		for (Map.Entry<Constants.AD_WHERE, AdBlock> block : blocks.entrySet()) {
			map.put(block.getKey().getId(), block.getValue());
		}
		
		return map;
	}
	
	/**
	 * Same conversion as makeBlocks, keyed by AD_TYPE ids, with the same null and duplicate-id
	 * behaviour.
	 */
	private Map<String, AdAppKey> makeKeys(Map<Constants.AD_TYPE, AdAppKey> appKeys) {
		if(appKeys == null) return null;
		
		Map<String, AdAppKey> map = new HashMap<String, AdAppKey>();
		for (Map.Entry<Constants.AD_TYPE, AdAppKey> keyVal : appKeys.entrySet()) {
			map.put(keyVal.getKey().getId(), keyVal.getValue());
		}
		
		return map;
	}

	/**
	 * A null placement yields null; otherwise the lookup goes through the string overload, so both
	 * forms agree.
	 */
	public AdBlock getAdBlock(Constants.AD_WHERE where) {
		if(where == null) return null;
		return getAdBlock(where.getId());
	}
	
	public List<ServerInfo> getAdVarServers() {
		return adVarServers;
	}
	
	public List<ServerInfo> getAdVarStatServers() {
		return adVarStatServers;
	}
	
	public String getAppId() {
		return appId;
	}
	
	/**
	 * where must be non-null whenever keys exist, because getId is called on it before the lookup.
	 */
	public AdAppKey getAppKey(Constants.AD_TYPE where) {
		if (keys == null) return null;
		return keys.get(where.getId());
	}

	public String getAppsForCoinsListType() {
		return appsForCoinsListType;
	}

	public String getBlankBannerType() {
		return blankBannerType;
	}

	public String getBlankBannerUrl() {
		return blankBannerUrl;
	}

	public Map<String, AdBlock> getBlocks() {
		return blocks;
	}

	public int getIngamePromoDlgFrequency() {
		return ingamePromoDlgFrequency;
	}

	public String getIngamePromoDlgType() {
		return ingamePromoDlgType;
	}

	public String getInterstitialMgrType() {
		return interstitialMgrType;
	}
	
	public float getMonetaryCoeffIfWasMonetary() {
		return monetaryCoeffIfWasMonetary;
	}

	public float getNonmonetaryCoeffIfWasMonetary() {
		return nonmonetaryCoeffIfWasMonetary;
	}

	public int getPausePreloadMax() {
		return pausePreloadMax;
	}

	public int getPausePreloadMin() {
		return pausePreloadMin;
	}

	public int getShowInterstFromLevelNum() {
		return showInterstFromLevelNum;
	}
	
	public int getVersion() {
		return version;
	}

	public boolean isLoadAnthrAdIfFail() {
		return loadAnthrAdIfFail;
	}

	public boolean isPreloadIntst() {
		return preloadIntst;
	}

	public boolean isPrvtIntstInGp() {
		return prvtIntstInGp;
	}
	
	/**
	 * Single pass: each block flagged by needResolveAlias takes the parts of the block whose id
	 * equals its alias. An alias naming an unknown id leaves the block unchanged.
	 */
	public void resolveAliases() {
		if(blocks == null) return;
		for (Map.Entry<String, AdBlock> block : blocks.entrySet()) {
			AdBlock val = block.getValue();
			if(val.needResolveAlias()){
				AdBlock aliasBlock = getAdBlock(val.getAlias());
				if(aliasBlock != null) {
					// The aliased block receives whatever getParts returns at this moment, so if
					// the target is itself an alias not yet visited, it gets the target's
					// unresolved parts.
					val.setParts(aliasBlock.getParts());
				}
			}
		}
	}
	
	/**
	 * A null initialData only logs an error and changes nothing.
	 */
	public void setLostValues(AdVarData initialData){
		//coefficients that were not set keep their negative default, so take them from initialData
		
		if(initialData == null){
			Log.e("varrav_cmn", "AdVarData setLostValues initialData == null");
		} else {
			// Example: built with -1 and initialData holding 0.5, this field ends up 0.5; built
			// with 0.2, it stays 0.2.
			if(monetaryCoeffIfWasMonetary < 0){
				Log.e("varrav_cmn", "AdVarData setLostValues monetaryCoeffIfWasMonetary:" + monetaryCoeffIfWasMonetary + " initial : " + initialData.getMonetaryCoeffIfWasMonetary());
				monetaryCoeffIfWasMonetary = initialData.getMonetaryCoeffIfWasMonetary();
			}
			
			if(nonmonetaryCoeffIfWasMonetary < 0){
				Log.e("varrav_cmn", "AdVarData setLostValues nonmonetaryCoeffIfWasMonetary:" + nonmonetaryCoeffIfWasMonetary + " initial : " + initialData.getNonmonetaryCoeffIfWasMonetary());
				nonmonetaryCoeffIfWasMonetary = initialData.getNonmonetaryCoeffIfWasMonetary();
			}
		}
	}
	
	@Override
	public String toString() {
		// appsForCoinsListType, ingamePromoDlgType, ingamePromoDlgFrequency and usePcBanners are
		// not included in this text.
		return "AdVarData{" + "appId='" + appId + '\''
				+ ", version=" + version + ", adVarServers="
				+ adVarServers + ", adVarStatServers="+adVarStatServers+ ", keys=" + keys + ", blocks=" + blocks + ", prvtIntstInGp=" + prvtIntstInGp + ", preloadIntst="
				+ preloadIntst + ", loadAnthrAdIfFail=" + loadAnthrAdIfFail + ", pausePreloadMin=" + pausePreloadMin + ", pausePreloadMax=" + 
				pausePreloadMax + ", blankBannerType=" + blankBannerType + ", blankBannerUrl=" + blankBannerUrl + ", interstitialMgrType=" + interstitialMgrType
				+ ", monetaryCoeffIfWasMonetary=" + monetaryCoeffIfWasMonetary + ", nonmonetaryCoeffIfWasMonetary="
				+ nonmonetaryCoeffIfWasMonetary + ", showInterstFromLevelNum=" + showInterstFromLevelNum + '}';
	}

	public boolean usePcBanners() {
		return this.usePcBanners;
	}

	/**
	 * Returns null both when no blocks map exists and when the id is not present.
	 */
	public AdBlock getAdBlock(String id) {
		if(blocks == null) return null;
		return blocks.get(id);
	}

	/**
	 * The three enum settings are stored as their getId strings, so each must be non-null. Server
	 * lists are kept as passed.
	 */
	public AdVarData(String appId,
					 int version,
					 List<ServerInfo> adVarServers,
					 Map<Constants.AD_TYPE, AdAppKey> keys,
					 Map<Constants.AD_WHERE, AdBlock> blocks,
					 boolean prvtIntstInGp,
					 boolean preloadIntst,
					 boolean loadAnthrAdIfFail,
					 int pausePreloadMin,
					 int pausePreloadMax,
					 String blankBannerType,
					 String blankBannerUrl,
					 Constants.AppsForCoinsListType appsForCoinsListType,
					 Constants.IngamePromoDlgType ingamePromoDlgType,
					 int ingamePromoDlgFrequency,
					 boolean usePcBanners,
					 List<ServerInfo> adVarStatServers,
					 Constants.InterstitialManagerType interstitialMgrType,
					 float monetaryCoeffIfWasMonetary,
					 float nonmonetaryCoeffIfWasMonetary,
					 int showInterstFromLevelNum) {
		this.appId = appId;
		this.version = version;
		this.adVarServers = adVarServers;
		// Keys and blocks are rekeyed here by enum id so that string lookups work.
		this.keys = makeKeys(keys);
		this.blocks = makeBlocks(blocks);

		this.prvtIntstInGp = prvtIntstInGp;
		this.preloadIntst = preloadIntst;
		this.loadAnthrAdIfFail = loadAnthrAdIfFail;
		this.pausePreloadMin = pausePreloadMin;
		this.pausePreloadMax = pausePreloadMax;
		this.blankBannerType = blankBannerType;
		this.blankBannerUrl = blankBannerUrl;
		this.appsForCoinsListType = appsForCoinsListType.getId();
		this.ingamePromoDlgType = ingamePromoDlgType.getId();
		this.ingamePromoDlgFrequency = ingamePromoDlgFrequency;
		this.usePcBanners = usePcBanners;
		this.adVarStatServers = adVarStatServers;
		this.interstitialMgrType = interstitialMgrType.getId();
		this.monetaryCoeffIfWasMonetary = monetaryCoeffIfWasMonetary;
		this.nonmonetaryCoeffIfWasMonetary = nonmonetaryCoeffIfWasMonetary;
		this.showInterstFromLevelNum = showInterstFromLevelNum;
	}
}
