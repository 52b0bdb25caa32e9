/*
 * Tracks reward entries by id in two maps: waitForReward files an entry as pending, then
 * moveToRewarded shifts it to rewarded or revertWait drops it. Getters return the live maps, so
 * caller edits change this state.
 */
package com.brirelin.coins;

import java.util.HashMap;
import java.util.Map;

public class RewardData {
	public static class RewardInfo {
		public int price;
		public String gameName;
		public String advertType;
		public RewardInfo(int price, String gameName, String advertType) {
			this.price = price;
			this.gameName = gameName;
			this.advertType = advertType;
		}
	}

	private Map<String, RewardInfo> rewarded = new HashMap<>();
	private Map<String, RewardInfo> waiting = new HashMap<>();

	public Map<String, RewardInfo> getRewarded() {
		return rewarded;
	}

	public Map<String, RewardInfo> getWaiting() {
		return waiting;
	}

	/**
	 * An id that is not waiting is ignored, leaving rewarded unchanged.
	 */
	public void moveToRewarded(String id) {
		RewardInfo rewardInfo = waiting.remove(id);
		if(rewardInfo != null) {
			rewarded.put(id, rewardInfo);
		}
	}

	public void revertWait(String id) {
		waiting.remove(id);
	}

	/**
	 * A repeated id replaces the earlier pending entry.
	 */
	public void waitForReward(String id, int price, String gameName, String advertType) {
		waiting.put(id, new RewardInfo(price, gameName, advertType));
	}
}
