/*
 * Holds one version snapshot: server, game and level-pack version numbers, an optional package id,
 * promo messages, a flag named di, and optional game data whose type GD is fixed by the caller.
 * Values arrive through setters, apart from promoMessages, which the shown code only reads. equals
 * and hashCode cover all seven fields, so isSame compares every field. info prints a short summary
 * that shows only whether the list and the game data are null, while toString prints their full
 * contents.
 */
package com.brirelin.common.storage;

import java.util.List;

public class GameVersion <GD extends IGameData> {


	/**
	 * Starts false and counts in equals and hashCode like the version numbers.
	 */
	private boolean di = false;

	private int serverVersion;
	private int gameVersion;
	private int levelPacksVersion;
	/**
	 * Null is a legal value; equals treats two nulls as matching.
	 */
	private String/* nullable */newPackageId = null;

	private List<PromoMessage> promoMessages;

	/**
	 * Compared through GD's own equals, so two snapshots match only if their game data match by
	 * that rule.
	 */
	private GD/*nullable*/ gameData;

	//getters

	public GD/*nullable*/ getGameData() {
		return gameData;
	}
	public int getGameVersion() {
		return gameVersion;
	}
	public int getLevelPacksVersion() {
		return levelPacksVersion;
	}
	public String/*nullable*/ getNewPackageId() {
		return newPackageId;
	}
	public List<PromoMessage> getPromoMessages() {
		return promoMessages;
	}
	public int getServerVersion() {
		return serverVersion;
	}

	//other

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass test means an instance of a subclass never equals a plain GameVersion, even
		// with identical fields.
		if (o == null || getClass() != o.getClass()) return false;

		// Raw cast: GD is erased at run time, so snapshots with different type arguments are
		// compared by field values alone.
		GameVersion that = (GameVersion) o;

		if (di != that.di)
			return false;
		if (gameVersion != that.gameVersion)
			return false;
		if (levelPacksVersion != that.levelPacksVersion)
			return false;
		if (serverVersion != that.serverVersion)
			return false;
		if (newPackageId != null ?
				!newPackageId.equals(that.newPackageId) : that.newPackageId != null)
			return false;
		if (promoMessages != null ?
				!promoMessages.equals(that.promoMessages) : that.promoMessages != null)
			return false;
		// A null on one side and a value on the other gives false; two nulls give true.
		return gameData != null ?
				gameData.equals(that.gameData) : that.gameData == null;
	}

	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds the next field, nulls adding 0: serverVersion 1 and
		// gameVersion 2 give 31*1+2 = 33 before the next field. Large values wrap silently in int
		// arithmetic.
		int result = serverVersion;
		result = 31 * result + gameVersion;
		result = 31 * result + levelPacksVersion;
		result = 31 * result + (newPackageId != null ? newPackageId.hashCode() : 0);
		result = 31 * result + (di ? 1 : 0);
		result = 31 * result + (promoMessages != null ? promoMessages.hashCode() : 0);
		result = 31 * result + (gameData != null ? gameData.hashCode() : 0);
		return result;
	}


	/**
	 * Does not print the contents of the list or the game data, only "null" or "!null", so the
	 * output stays short.
	 */
	public String info() {
		return "GameVersion_info{" +
				"serverVersion=" + serverVersion +
				", gameVersion=" + gameVersion +
				", levelPacksVersion=" + levelPacksVersion +
				", newPackageId='" + newPackageId + '\'' +
				", di=" + di +
				", promoMessages=" + (promoMessages == null ? "null" : "!null") +
				", gameData=" + (gameData != null ? "!null" : "null") +
				'}';
	}
	public boolean isDi() {
		return di;
	}
	/**
	 * Same result as equals; a null argument gives false.
	 */
	public boolean isSame(GameVersion gv) {
		return this.equals(gv);
	}

	//setters

	public void setDi(boolean di) {
		this.di = di;
	}
	public void setGameData(GD gameData) {
		this.gameData = gameData;
	}
	public void setGameVersion(int gameVersion) {
		this.gameVersion = gameVersion;
	}
	public void setLevelPacksVersion(int levelPacksVersion) {
		this.levelPacksVersion = levelPacksVersion;
	}
	public void setNewPackageId(String/*nullable*/ newPackageId) {
		this.newPackageId = newPackageId;
	}
	public void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}
	@Override
	public String toString() {
		return "GameVersion{" +
				"serverVersion=" + serverVersion +
				", gameVersion=" + gameVersion +
				", levelPacksVersion=" + levelPacksVersion +
				", newPackageId='" + newPackageId + '\'' +
				", di=" + di +
				", promoMessages=" + promoMessages +
				", gameData=" + gameData +
				'}';
	}
}
